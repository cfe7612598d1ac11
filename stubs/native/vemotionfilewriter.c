/*
 * Stand-in for the app's native recording writer (libvemotionfilewriter.so, loaded by
 * com.zenveria.android.encoder.videoprocessing.FileWriter for local recordings), which is not in
 * the tree. The muxing is done by Debian's libavformat (packages libavformat-dev, libavcodec-dev,
 * libavutil-dev): a .3gp file (ISO base media, "3gp" muxer) with one H.264 video track and one
 * AMR-NB audio track, both stream-copied as they come (no re-encoding).
 *
 * One file at a time, process-wide, as FileWriter is a singleton: Open writes to filename_tmp,
 * Close writes the index and closes the file; FileWriter renames it to its final name afterwards.
 * Video comes as the encoder's NAL32 form (each NAL after its 4-byte big-endian length); SPS and PPS
 * come once, at Open, in the same form. Audio comes as AMR-NB frames in storage form (a header
 * byte, then the bits), one or more.
 * Timestamps are microseconds on one clock for both tracks; the file starts at the first one seen.
 *
 * pkg-config: libavformat libavcodec libavutil
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libavutil/mathematics.h>
#include <libavutil/mem.h>
#include <libavutil/channel_layout.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static AVFormatContext *oc;
static AVStream *video_st;
static AVStream *audio_st;
static char *tmp_path;
static int64_t base_us;            /* first timestamp written, AV_NOPTS_VALUE before */
static int64_t last_video_pts;     /* in video_st->time_base, -1 before the first */
static int64_t next_audio_pts;     /* end of the last audio written, in audio_st->time_base */
static int video_fps;

static const AVRational us_base = { 1, 1000000 };
/* Storage-form AMR-NB frame size (header byte included) for each frame type. */
static const int amr_frame_size[16] = { 13, 14, 16, 18, 20, 21, 27, 32, 6, 0, 0, 0, 0, 0, 0, 1 };

/* True when data is wholly a run of NALs each after a 4-byte big-endian length. */
static int is_nal32(const uint8_t *data, int len)
{
    int i = 0;
    while (i + 4 <= len) {
        uint32_t n = ((uint32_t) data[i] << 24) | (data[i + 1] << 16) | (data[i + 2] << 8) | data[i + 3];
        if (n == 0 || n > (uint32_t) (len - i - 4)) return 0;
        i += 4 + (int) n;
    }
    return i == len && len > 0;
}

/*
 * Writes NAL32 data into out in Annex B form (00 00 00 01 in place of each length) and returns the
 * length, which is len: data that is not wholly NAL32 is copied unchanged. out has room for len.
 */
static int to_annexb(const uint8_t *data, int len, uint8_t *out)
{
    if (len <= 0) return 0;
    memcpy(out, data, len);
    if (is_nal32(data, len)) {
        for (int i = 0; i < len;) {
            uint32_t n = ((uint32_t) data[i] << 24) | (data[i + 1] << 16) | (data[i + 2] << 8) | data[i + 3];
            out[i] = 0; out[i + 1] = 0; out[i + 2] = 0; out[i + 3] = 1;
            i += 4 + (int) n;
        }
    }
    return len;
}

static jbyte *array_bytes(JNIEnv *env, jbyteArray a, int *len)
{
    *len = 0;
    if (a == NULL) return NULL;
    *len = (*env)->GetArrayLength(env, a);
    return (*env)->GetByteArrayElements(env, a, NULL);
}

/* Ends the open file (index written, file closed); lock held. */
static int close_file(void)
{
    if (oc == NULL) return 0;
    int ok = av_write_trailer(oc) == 0;
    if (avio_closep(&oc->pb) < 0) ok = 0;
    avformat_free_context(oc);
    oc = NULL;
    video_st = audio_st = NULL;
    free(tmp_path);
    tmp_path = NULL;
    return ok;
}

/* Converts a caller timestamp to a stream's time base, counted from the file's first timestamp. */
static int64_t stream_ts(int64_t ts_us, AVStream *st)
{
    if (base_us == AV_NOPTS_VALUE) base_us = ts_us;
    int64_t rel = ts_us - base_us;
    if (rel < 0) rel = 0;
    return av_rescale_q(rel, us_base, st->time_base);
}

JNIEXPORT jboolean JNICALL
Java_com_zenveria_android_encoder_videoprocessing_FileWriter_NativeFileWriterOpen(JNIEnv *env, jobject thiz,
        jstring filename_tmp, jstring filename, jint width, jint height, jint bit_rate, jint fps, jint gop_size,
        jbyteArray sps, jbyteArray pps)
{
    if (filename_tmp == NULL || filename == NULL) return JNI_FALSE;
    const char *tmp = (*env)->GetStringUTFChars(env, filename_tmp, NULL);
    int sps_len, pps_len;
    jbyte *sps_b = array_bytes(env, sps, &sps_len);
    jbyte *pps_b = array_bytes(env, pps, &pps_len);
    int ok = 0;

    pthread_mutex_lock(&lock);
    close_file();
    tmp_path = strdup(tmp);
    base_us = AV_NOPTS_VALUE;
    last_video_pts = -1;
    next_audio_pts = 0;
    video_fps = fps > 0 ? fps : 25;

    if (avformat_alloc_output_context2(&oc, NULL, "3gp", tmp_path) >= 0 && oc != NULL) {
        video_st = avformat_new_stream(oc, NULL);
        audio_st = avformat_new_stream(oc, NULL);
    }
    if (video_st != NULL && audio_st != NULL) {
        AVCodecParameters *v = video_st->codecpar;
        v->codec_type = AVMEDIA_TYPE_VIDEO;
        v->codec_id = AV_CODEC_ID_H264;
        v->width = width;
        v->height = height;
        v->bit_rate = (int64_t) bit_rate * 1000;   /* FileWriter's callers pass kbit/s */
        video_st->time_base = (AVRational) { 1, 90000 };
        video_st->avg_frame_rate = (AVRational) { video_fps, 1 };
        /* gop_size needs no field in the file: key frames are marked packet by packet. */
        /* SPS and PPS as Annex B extradata: the muxer builds the avcC box from them and turns
         * every packet's start codes into the lengths the file format wants. */
        int cap = sps_len + pps_len;
        v->extradata = av_mallocz(cap + AV_INPUT_BUFFER_PADDING_SIZE);
        if (v->extradata != NULL) {
            int n = to_annexb((const uint8_t *) sps_b, sps_len, v->extradata);
            n += to_annexb((const uint8_t *) pps_b, pps_len, v->extradata + n);
            v->extradata_size = n;
        }

        AVCodecParameters *a = audio_st->codecpar;
        a->codec_type = AVMEDIA_TYPE_AUDIO;
        a->codec_id = AV_CODEC_ID_AMR_NB;
        a->sample_rate = 8000;
        av_channel_layout_default(&a->ch_layout, 1);
        a->frame_size = 160;
        a->bit_rate = 12200;
        audio_st->time_base = (AVRational) { 1, 8000 };

        if (avio_open(&oc->pb, tmp_path, AVIO_FLAG_WRITE) >= 0) {
            if (avformat_write_header(oc, NULL) >= 0) ok = 1;
            else avio_closep(&oc->pb);
        }
    }
    if (!ok) {
        if (oc != NULL) avformat_free_context(oc);
        oc = NULL;
        video_st = audio_st = NULL;
        free(tmp_path);
        tmp_path = NULL;
    }
    pthread_mutex_unlock(&lock);

    if (sps_b != NULL) (*env)->ReleaseByteArrayElements(env, sps, sps_b, JNI_ABORT);
    if (pps_b != NULL) (*env)->ReleaseByteArrayElements(env, pps, pps_b, JNI_ABORT);
    (*env)->ReleaseStringUTFChars(env, filename_tmp, tmp);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_zenveria_android_encoder_videoprocessing_FileWriter_NativeFileWriterWriteAudio(JNIEnv *env, jobject thiz,
        jbyteArray amr_data, jlong timestamp_US)
{
    int len;
    jbyte *data = array_bytes(env, amr_data, &len);
    if (data == NULL) return JNI_FALSE;
    int ok = 0;

    pthread_mutex_lock(&lock);
    /* Count the frames the packet holds, for its duration; stop at a frame cut short. */
    int frames = 0, pos = 0;
    while (pos < len) {
        int size = amr_frame_size[((uint8_t) data[pos] >> 3) & 0x0f];
        if (size == 0 || pos + size > len) break;
        pos += size;
        frames++;
    }
    if (oc != NULL && frames > 0) {
        AVPacket *pkt = av_packet_alloc();
        if (pkt != NULL && av_new_packet(pkt, pos) == 0) {
            memcpy(pkt->data, data, pos);
            int64_t pts = stream_ts(timestamp_US, audio_st);
            if (pts < next_audio_pts) pts = next_audio_pts;   /* no overlap with the last frame */
            pkt->pts = pkt->dts = pts;
            pkt->duration = 160 * frames;
            pkt->stream_index = audio_st->index;
            pkt->flags |= AV_PKT_FLAG_KEY;
            next_audio_pts = pts + pkt->duration;
            ok = av_write_frame(oc, pkt) >= 0;
        }
        av_packet_free(&pkt);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, amr_data, data, JNI_ABORT);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_zenveria_android_encoder_videoprocessing_FileWriter_NativeFileWriterWriteVideo(JNIEnv *env, jobject thiz,
        jbyteArray h264_data, jboolean i_frame, jlong timestamp_US)
{
    int len;
    jbyte *data = array_bytes(env, h264_data, &len);
    if (data == NULL) return JNI_FALSE;
    int ok = 0;

    pthread_mutex_lock(&lock);
    if (oc != NULL && len > 0) {
        AVPacket *pkt = av_packet_alloc();
        if (pkt != NULL && av_new_packet(pkt, len) == 0) {
            to_annexb((const uint8_t *) data, len, pkt->data);
            int64_t pts = stream_ts(timestamp_US, video_st);
            if (pts <= last_video_pts) pts = last_video_pts + 1;   /* the file needs rising times */
            last_video_pts = pts;
            pkt->pts = pkt->dts = pts;
            pkt->duration = av_rescale_q(1, (AVRational) { 1, video_fps }, video_st->time_base);
            pkt->stream_index = video_st->index;
            if (i_frame) pkt->flags |= AV_PKT_FLAG_KEY;
            ok = av_write_frame(oc, pkt) >= 0;
        }
        av_packet_free(&pkt);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, h264_data, data, JNI_ABORT);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_zenveria_android_encoder_videoprocessing_FileWriter_NativeFileWriterClose(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    int ok = close_file();
    pthread_mutex_unlock(&lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}
