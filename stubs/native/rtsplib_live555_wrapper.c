/*
 * Stand-in for the app's live555-based RTSP client (librtsplib_live555_wrapper.so, loaded by
 * uk.org.zenveria.rtsplib.Live555Wrapper for the encoder's RTSP cameras), which is not in the tree;
 * Debian serves no live555. The RTSP session, RTP depacketising and H.264 demuxing are done by
 * Debian's libavformat (packages libavformat-dev, libavcodec-dev, libavutil-dev).
 *
 * Contract with Live555Wrapper.kt:
 * - NativeStart(url, type, http_tunnel_port, auto_reconnect, abs_start_time) runs on the caller's
 *   thread (RTSPThread) until NativeStop, and makes every callback on that same thread, through the
 *   JNIEnv and object of that call: JNI_SIZECallback(width, height, fps) once the stream is known,
 *   then JNI_NALCallback(nal, sec, usec, replay_secs, replay_usec, sws_scale) for the SPS and the PPS
 *   with sec = usec = 0, then for every NAL of the video. NALs are bare (no start code, no length):
 *   the Kotlin side adds 00 00 00 01 itself and groups NALs of equal (sec, usec) into a frame.
 *   sec/usec is the presentation time on the wall clock (time of the first frame plus stream time;
 *   never 0, which the Kotlin side reads as "no timestamp"); replay_secs/replay_usec is the time
 *   since the stream's first frame. sws_scale is SWS_BILINEAR (2), the app's default scaler.
 *   It returns 0 after NativeStop, a negative libavformat error when the stream could not be
 *   opened, was not H.264, or ended. Live555Wrapper passes http_tunnel_port 0; it and
 *   auto_reconnect are ignored: one connection, no reconnecting, no HTTP tunnel.
 * - type is 1 + the transport index of the settings (UDP, TCP, Multicast): 1 udp, 2 tcp,
 *   3 udp_multicast; anything else lets libavformat choose.
 * - NativePause / NativePlay(scale) have no callers in the app and just return 0. abs_start_time
 *   (a clock= range for recordings) cannot be sent through libavformat and is ignored.
 * - NativeStop may come from any thread, before, during or after NativeStart; a stop that comes
 *   first makes that object's NativeStart return at once. Sessions are matched by object (weak
 *   global references), so several Live555Wrapper objects can stream at the same time.
 *
 * pkg-config: libavformat libavcodec libavutil
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <time.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libavutil/mathematics.h>
#include <libavutil/time.h>

#define SWS_BILINEAR_FLAG 2
#define SOCKET_TIMEOUT_US "5000000"     /* 5 s: a silent link ends the stream in about 10 s */

struct session {
    jweak owner;
    volatile int stop;
    volatile int running;
    volatile int closing;          /* set while the input closes: TEARDOWN is not interrupted */
    struct session *next;
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct session *sessions;
static pthread_once_t network_once = PTHREAD_ONCE_INIT;

static void network_init(void)
{
    avformat_network_init();
}

/* Finds the session of obj, making one when create is set; drops those whose object is gone. */
static struct session *session_for(JNIEnv *env, jobject obj, int create)
{
    struct session *found = NULL;
    pthread_mutex_lock(&lock);
    for (struct session **p = &sessions; *p != NULL;) {
        struct session *s = *p;
        if (!s->running && (*env)->IsSameObject(env, s->owner, NULL)) {
            *p = s->next;
            (*env)->DeleteWeakGlobalRef(env, s->owner);
            free(s);
            continue;
        }
        if (found == NULL && (*env)->IsSameObject(env, s->owner, obj)) found = s;
        p = &s->next;
    }
    if (found == NULL && create) {
        found = calloc(1, sizeof *found);
        if (found != NULL) {
            found->owner = (*env)->NewWeakGlobalRef(env, obj);
            found->next = sessions;
            sessions = found;
        }
    }
    pthread_mutex_unlock(&lock);
    return found;
}

static int interrupted(void *opaque)
{
    struct session *s = opaque;
    return s->stop && !s->closing;
}

static void sleep_ms(int ms)
{
    struct timespec ts = { ms / 1000, (ms % 1000) * 1000000L };
    nanosleep(&ts, NULL);
}

struct callbacks {
    JNIEnv *env;
    jobject obj;
    jmethodID size_cb;
    jmethodID nal_cb;
};

/* Clears (after printing) an exception a callback threw, so the stream carries on. */
static void clear_exception(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void send_nal(struct callbacks *cb, const uint8_t *nal, int len, int64_t sec, int64_t usec,
                     int64_t replay_sec, int64_t replay_usec)
{
    if (len <= 0) return;
    JNIEnv *env = cb->env;
    jbyteArray a = (*env)->NewByteArray(env, len);
    if (a == NULL) {
        clear_exception(env);
        return;
    }
    (*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *) nal);
    (*env)->CallVoidMethod(env, cb->obj, cb->nal_cb, a, (jlong) sec, (jlong) usec, (jlong) replay_sec,
                           (jlong) replay_usec, (jint) SWS_BILINEAR_FLAG);
    clear_exception(env);
    (*env)->DeleteLocalRef(env, a);
}

static int start_code_len(const uint8_t *p, int left)
{
    if (left >= 4 && p[0] == 0 && p[1] == 0 && p[2] == 0 && p[3] == 1) return 4;
    if (left >= 3 && p[0] == 0 && p[1] == 0 && p[2] == 1) return 3;
    return 0;
}

/*
 * Splits buf into NALs: Annex B (start codes), else 4-byte big-endian lengths when they add up,
 * else the whole buffer is one NAL. Calls fn(ctx, nal, len) for each; stops when fn returns non-0.
 */
typedef int (*nal_fn)(void *ctx, const uint8_t *nal, int len);

static void for_each_nal(const uint8_t *buf, int len, nal_fn fn, void *ctx)
{
    if (len <= 0) return;
    if (start_code_len(buf, len)) {
        int i = start_code_len(buf, len);
        while (i < len) {
            int j = i;
            while (j < len && !start_code_len(buf + j, len - j)) j++;
            int end = j;
            /* zeros before the next start code (or at the end) are padding: a NAL never ends in 00 */
            while (end > i && buf[end - 1] == 0) end--;
            if (end > i && fn(ctx, buf + i, end - i)) return;
            if (j >= len) break;
            i = j + start_code_len(buf + j, len - j);
        }
        return;
    }
    int i = 0;
    while (i + 4 <= len) {
        uint32_t n = ((uint32_t) buf[i] << 24) | (buf[i + 1] << 16) | (buf[i + 2] << 8) | buf[i + 3];
        if (n == 0 || n > (uint32_t) (len - i - 4)) break;
        i += 4 + (int) n;
    }
    if (i == len) {
        for (i = 0; i < len;) {
            int n = (int) (((uint32_t) buf[i] << 24) | (buf[i + 1] << 16) | (buf[i + 2] << 8) | buf[i + 3]);
            if (fn(ctx, buf + i + 4, n)) return;
            i += 4 + n;
        }
        return;
    }
    fn(ctx, buf, len);
}

/* Parameter sets gathered before the first frame goes up. */
struct headers {
    uint8_t *sps;
    int sps_len;
    uint8_t *pps;
    int pps_len;
};

static void keep(uint8_t **dst, int *dst_len, const uint8_t *nal, int len)
{
    uint8_t *p = realloc(*dst, len);
    if (p == NULL) return;
    memcpy(p, nal, len);
    *dst = p;
    *dst_len = len;
}

static int collect_header(void *ctx, const uint8_t *nal, int len)
{
    struct headers *h = ctx;
    int type = nal[0] & 0x1f;
    if (type == 7 && h->sps == NULL) keep(&h->sps, &h->sps_len, nal, len);
    if (type == 8 && h->pps == NULL) keep(&h->pps, &h->pps_len, nal, len);
    return 0;
}

/* avcC extradata (as from an MP4 source): pick out the SPS and PPS. */
static void collect_avcc(struct headers *h, const uint8_t *p, int len)
{
    if (len < 7) return;
    int i = 6, count = p[5] & 0x1f;
    for (int pass = 0; pass < 2; pass++) {
        for (int k = 0; k < count && i + 2 <= len; k++) {
            int n = (p[i] << 8) | p[i + 1];
            if (i + 2 + n > len) return;
            collect_header(h, p + i + 2, n);
            i += 2 + n;
        }
        if (pass == 0) {
            if (i >= len) return;
            count = p[i++];
        }
    }
}

struct frame_ctx {
    struct callbacks *cb;
    int64_t sec, usec, replay_sec, replay_usec;
};

static int send_frame_nal(void *ctx, const uint8_t *nal, int len)
{
    struct frame_ctx *f = ctx;
    send_nal(f->cb, nal, len, f->sec, f->usec, f->replay_sec, f->replay_usec);
    return 0;
}

/* One connection: open, announce size and parameter sets, pass NALs up until stop or failure. */
static int run_stream(struct session *s, struct callbacks *cb, const char *url, int type)
{
    AVFormatContext *ctx = avformat_alloc_context();
    if (ctx == NULL) return AVERROR(ENOMEM);
    ctx->interrupt_callback.callback = interrupted;
    ctx->interrupt_callback.opaque = s;

    AVDictionary *opts = NULL;
    if (type == 1) {
        av_dict_set(&opts, "rtsp_transport", "udp", 0);
    } else if (type == 2) {
        av_dict_set(&opts, "rtsp_transport", "tcp", 0);
    } else if (type == 3) {
        av_dict_set(&opts, "rtsp_transport", "udp_multicast", 0);
    }
    av_dict_set(&opts, "allowed_media_types", "video", 0);
    av_dict_set(&opts, "timeout", SOCKET_TIMEOUT_US, 0);

    int ret = avformat_open_input(&ctx, url, NULL, &opts);
    av_dict_free(&opts);
    if (ret < 0) return ret;   /* ctx is freed by a failed open */

    struct headers h = { 0 };
    AVPacket *pkt = NULL;
    int vidx = -1;
    if ((ret = avformat_find_stream_info(ctx, NULL)) < 0) goto done;
    vidx = av_find_best_stream(ctx, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
    if (vidx < 0 || ctx->streams[vidx]->codecpar->codec_id != AV_CODEC_ID_H264) {
        ret = vidx < 0 ? vidx : AVERROR_DECODER_NOT_FOUND;
        goto done;
    }
    for (unsigned i = 0; i < ctx->nb_streams; i++)
        if ((int) i != vidx) ctx->streams[i]->discard = AVDISCARD_ALL;

    AVStream *st = ctx->streams[vidx];
    AVCodecParameters *par = st->codecpar;
    AVRational rate = st->avg_frame_rate.num > 0 ? st->avg_frame_rate : st->r_frame_rate;
    int fps = rate.num > 0 && rate.den > 0 ? (int) ((rate.num + rate.den / 2) / rate.den) : 0;
    (*cb->env)->CallVoidMethod(cb->env, cb->obj, cb->size_cb, (jint) par->width, (jint) par->height, (jint) fps);
    clear_exception(cb->env);

    if (par->extradata_size > 0) {
        if (par->extradata[0] == 1) collect_avcc(&h, par->extradata, par->extradata_size);
        else for_each_nal(par->extradata, par->extradata_size, collect_header, &h);
    }
    int headers_sent = 0;
    if (h.sps != NULL && h.pps != NULL) {
        send_nal(cb, h.sps, h.sps_len, 0, 0, 0, 0);
        send_nal(cb, h.pps, h.pps_len, 0, 0, 0, 0);
        headers_sent = 1;
    }

    pkt = av_packet_alloc();
    if (pkt == NULL) {
        ret = AVERROR(ENOMEM);
        goto done;
    }
    int64_t first_pts = AV_NOPTS_VALUE, last_pts = AV_NOPTS_VALUE, wall_start_us = 0;
    ret = 0;
    while (!s->stop) {
        ret = av_read_frame(ctx, pkt);
        if (ret == AVERROR(EAGAIN)) {
            sleep_ms(5);
            ret = 0;
            continue;
        }
        if (ret < 0) break;
        if (pkt->stream_index != vidx || pkt->size <= 0) {
            av_packet_unref(pkt);
            continue;
        }
        if (!headers_sent) {
            /* no parameter sets in the SDP: wait for them in the stream, dropping what comes first */
            for_each_nal(pkt->data, pkt->size, collect_header, &h);
            if (h.sps == NULL || h.pps == NULL) {
                av_packet_unref(pkt);
                continue;
            }
            send_nal(cb, h.sps, h.sps_len, 0, 0, 0, 0);
            send_nal(cb, h.pps, h.pps_len, 0, 0, 0, 0);
            headers_sent = 1;
        }
        int64_t pts = pkt->pts != AV_NOPTS_VALUE ? pkt->pts : pkt->dts;
        if (pts == AV_NOPTS_VALUE) pts = last_pts != AV_NOPTS_VALUE ? last_pts : 0;
        if (first_pts == AV_NOPTS_VALUE) {
            first_pts = pts;
            wall_start_us = av_gettime();
        }
        last_pts = pts;
        int64_t rel_us = av_rescale_q(pts - first_pts, st->time_base, (AVRational) { 1, 1000000 });
        if (rel_us < 0) rel_us = 0;
        int64_t abs_us = wall_start_us + rel_us;
        struct frame_ctx f = { cb, abs_us / 1000000, abs_us % 1000000, rel_us / 1000000, rel_us % 1000000 };
        if (f.usec == 0) f.usec = 1;   /* 0 means "no timestamp" to the Kotlin side */
        for_each_nal(pkt->data, pkt->size, send_frame_nal, &f);
        av_packet_unref(pkt);
    }
    if (s->stop) ret = 0;

done:
    av_packet_free(&pkt);
    free(h.sps);
    free(h.pps);
    s->closing = 1;
    avformat_close_input(&ctx);
    s->closing = 0;
    return ret;
}

JNIEXPORT jint JNICALL
Java_uk_org_zenveria_rtsplib_Live555Wrapper_NativeStart(JNIEnv *env, jobject thiz, jstring rtsp_string,
        jint rtsp_type, jint http_tunnel_port, jboolean auto_reconnect, jstring abs_start_time)
{
    if (rtsp_string == NULL) return AVERROR(EINVAL);
    pthread_once(&network_once, network_init);
    struct session *s = session_for(env, thiz, 1);
    if (s == NULL) return AVERROR(ENOMEM);
    pthread_mutex_lock(&lock);
    int stopped = s->stop;
    if (!stopped) s->running = 1;
    pthread_mutex_unlock(&lock);
    if (stopped) return 0;

    jclass cls = (*env)->GetObjectClass(env, thiz);
    struct callbacks cb = {
        env, thiz,
        (*env)->GetMethodID(env, cls, "JNI_SIZECallback", "(III)V"),
        (*env)->GetMethodID(env, cls, "JNI_NALCallback", "([BJJJJI)V"),
    };
    (*env)->DeleteLocalRef(env, cls);
    int ret;
    if (cb.size_cb == NULL || cb.nal_cb == NULL) {
        ret = AVERROR(ENOSYS);   /* NoSuchMethodError stays pending for the caller */
    } else {
        const char *url = (*env)->GetStringUTFChars(env, rtsp_string, NULL);
        ret = run_stream(s, &cb, url, rtsp_type);
        if (s->stop) ret = 0;
        (*env)->ReleaseStringUTFChars(env, rtsp_string, url);
    }
    pthread_mutex_lock(&lock);
    s->running = 0;
    s->stop = 1;   /* this object's stream is over: a later NativeStart returns at once */
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL
Java_uk_org_zenveria_rtsplib_Live555Wrapper_NativePause(JNIEnv *env, jobject thiz)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_uk_org_zenveria_rtsplib_Live555Wrapper_NativePlay(JNIEnv *env, jobject thiz, jfloat new_scale)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_uk_org_zenveria_rtsplib_Live555Wrapper_NativeStop(JNIEnv *env, jobject thiz)
{
    struct session *s = session_for(env, thiz, 1);
    if (s == NULL) return -1;
    s->stop = 1;
    return 0;
}
