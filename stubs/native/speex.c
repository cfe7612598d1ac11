/*
 * Stand-in for the app's native Speex library (libspeex.so, loaded by
 * com.zenveria.android.encoder.videoprocessing.audio.SpeexCodec for push-to-talk audio), which is not
 * in the tree. The coding itself is done by Debian's libspeex (package libspeex-dev): narrowband
 * mode, 8 kHz 16-bit mono, 20 ms (160 samples, 320 bytes) per frame.
 *
 * SpeexCodec keeps no handle, so there is one encoder and one decoder per process, made by the
 * first init and kept after that (a later SpeexCodec shares them); a lock serialises every call,
 * since encoding and decoding run on different threads.
 *
 * pkg-config: speex
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <speex/speex.h>

#define FRAME_SAMPLES 160          /* 20 ms at 8 kHz */
#define FRAME_BYTES (FRAME_SAMPLES * 2)
#define MAX_FRAMES 16              /* frames decoded from one packet at most */
#define ENCODER_QUALITY 8          /* 15 kbit/s, 38 bytes a frame */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static void *enc_state;
static SpeexBits enc_bits;
static void *dec_state;
static SpeexBits dec_bits;

JNIEXPORT void JNICALL
Java_com_zenveria_android_encoder_videoprocessing_audio_SpeexCodec_NativeSpeexEncoderInit(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    if (enc_state == NULL) {
        int quality = ENCODER_QUALITY;
        enc_state = speex_encoder_init(&speex_nb_mode);
        speex_encoder_ctl(enc_state, SPEEX_SET_QUALITY, &quality);
        speex_bits_init(&enc_bits);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_zenveria_android_encoder_videoprocessing_audio_SpeexCodec_NativeSpeexDecoderInit(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    if (dec_state == NULL) {
        int enhance = 1;
        dec_state = speex_decoder_init(&speex_nb_mode);
        speex_decoder_ctl(dec_state, SPEEX_SET_ENH, &enhance);
        speex_bits_init(&dec_bits);
    }
    pthread_mutex_unlock(&lock);
}

/*
 * Encodes len bytes of little-endian 16-bit PCM from input[start]: every whole 320-byte frame goes
 * into one Speex packet (a shorter tail is padded with silence to a frame), which is returned.
 */
JNIEXPORT jbyteArray JNICALL
Java_com_zenveria_android_encoder_videoprocessing_audio_SpeexCodec_NativeSpeexEncoderEncode(JNIEnv *env, jobject thiz,
        jbyteArray input, jint start, jint len)
{
    if (input == NULL || start < 0 || len < 0 || start + len > (*env)->GetArrayLength(env, input))
        return (*env)->NewByteArray(env, 0);
    jbyte *pcm = (*env)->GetByteArrayElements(env, input, NULL);
    if (pcm == NULL) return NULL;
    int frames = (len + FRAME_BYTES - 1) / FRAME_BYTES;
    if (frames == 0) frames = 1;
    char out[200 * MAX_FRAMES];
    int out_len = 0;

    pthread_mutex_lock(&lock);
    if (enc_state != NULL) {
        speex_bits_reset(&enc_bits);
        for (int f = 0; f < frames && f < MAX_FRAMES; f++) {
            spx_int16_t samples[FRAME_SAMPLES];
            memset(samples, 0, sizeof samples);
            int off = f * FRAME_BYTES;
            for (int i = 0; i < FRAME_SAMPLES && off + 2 * i + 1 < len; i++) {
                const unsigned char *p = (const unsigned char *) pcm + start + off + 2 * i;
                samples[i] = (spx_int16_t) (p[0] | (p[1] << 8));
            }
            speex_encode_int(enc_state, samples, &enc_bits);
        }
        out_len = speex_bits_write(&enc_bits, out, sizeof out);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, input, pcm, JNI_ABORT);

    jbyteArray result = (*env)->NewByteArray(env, out_len);
    if (result != NULL && out_len > 0)
        (*env)->SetByteArrayRegion(env, result, 0, out_len, (const jbyte *) out);
    return result;
}

/*
 * Decodes the Speex packet in input[start, start+len) to little-endian 16-bit PCM: 320 bytes for
 * each frame in it. A packet that yields no frame (empty or damaged) gives one frame of the
 * decoder's loss concealment, so callers always get at least 320 bytes.
 */
JNIEXPORT jbyteArray JNICALL
Java_com_zenveria_android_encoder_videoprocessing_audio_SpeexCodec_NativeSpeexDecoderDecode(JNIEnv *env, jobject thiz,
        jbyteArray input, jint start, jint len)
{
    jbyte *data = NULL;
    if (input != NULL && start >= 0 && len > 0 && start + len <= (*env)->GetArrayLength(env, input)) {
        data = (*env)->GetByteArrayElements(env, input, NULL);
        if (data == NULL) return NULL;
    }
    spx_int16_t samples[FRAME_SAMPLES * MAX_FRAMES];
    int frames = 0;

    pthread_mutex_lock(&lock);
    if (dec_state != NULL) {
        if (data != NULL) {
            speex_bits_read_from(&dec_bits, (char *) data + start, len);
            while (frames < MAX_FRAMES && speex_bits_remaining(&dec_bits) > 0) {
                if (speex_decode_int(dec_state, &dec_bits, samples + frames * FRAME_SAMPLES) != 0) break;
                frames++;
            }
        }
        if (frames == 0) {
            speex_decode_int(dec_state, NULL, samples);
            frames = 1;
        }
    } else {
        memset(samples, 0, FRAME_BYTES);
        frames = 1;
    }
    pthread_mutex_unlock(&lock);
    if (data != NULL) (*env)->ReleaseByteArrayElements(env, input, data, JNI_ABORT);

    int n = frames * FRAME_SAMPLES;
    unsigned char out[FRAME_BYTES * MAX_FRAMES];
    for (int i = 0; i < n; i++) {
        out[2 * i] = (unsigned char) (samples[i] & 0xff);
        out[2 * i + 1] = (unsigned char) ((samples[i] >> 8) & 0xff);
    }
    jbyteArray result = (*env)->NewByteArray(env, 2 * n);
    if (result != NULL)
        (*env)->SetByteArrayRegion(env, result, 0, 2 * n, (const jbyte *) out);
    return result;
}
