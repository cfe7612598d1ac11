/*
 * Stand-in for the app's native AMR library (libamr.so, loaded by
 * com.zenveria.android.encoder.videoprocessing.audio.AMRCodec for live and archived audio), which is
 * not in the tree. The coding itself is done by Debian's opencore-amrnb (package
 * libopencore-amrnb-dev): AMR-NB, 8 kHz 16-bit mono, 20 ms (160 samples, 320 bytes) per frame,
 * frames in the storage form of RFC 4867 section 5 (a header byte, then the bits), which is what
 * the 3gp writer and the viewer's decoder take.
 *
 * The encoder always uses mode 7 (MR122, 12.2 kbit/s, 32-byte frames): the callers' amr_mode is 7
 * (Settings.amr_mode) and the native init takes no mode. AMRCodec keeps no handle, so there is one
 * encoder per process, made by the first init and kept after that; a lock serialises every call.
 * AMRCodec is only ever made in Encode mode, so the decoder half is not provided.
 *
 * pkg-config: opencore-amrnb
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <opencore-amrnb/interf_enc.h>

#define FRAME_SAMPLES 160          /* 20 ms at 8 kHz */
#define FRAME_BYTES (FRAME_SAMPLES * 2)
#define MAX_FRAMES 50              /* one second a call at most */
#define ENCODER_MODE MR122

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static void *enc_state;

JNIEXPORT void JNICALL
Java_com_zenveria_android_encoder_videoprocessing_audio_AMRCodec_NativeAMREncoderInit(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    if (enc_state == NULL) enc_state = Encoder_Interface_init(0);
    pthread_mutex_unlock(&lock);
}

/*
 * Encodes pcm_len bytes of little-endian 16-bit PCM from pcm[offset]: one 32-byte frame for each
 * 320 bytes (a shorter tail is padded with silence to a frame), frames back to back.
 */
JNIEXPORT jbyteArray JNICALL
Java_com_zenveria_android_encoder_videoprocessing_audio_AMRCodec_NativeAMREncoderEncode(JNIEnv *env, jobject thiz,
        jbyteArray pcm, jint offset, jint pcm_len)
{
    if (pcm == NULL || offset < 0 || pcm_len < 0 || offset + pcm_len > (*env)->GetArrayLength(env, pcm))
        return (*env)->NewByteArray(env, 0);
    jbyte *data = (*env)->GetByteArrayElements(env, pcm, NULL);
    if (data == NULL) return NULL;
    int frames = (pcm_len + FRAME_BYTES - 1) / FRAME_BYTES;
    if (frames == 0) frames = 1;
    if (frames > MAX_FRAMES) frames = MAX_FRAMES;
    unsigned char out[32 * MAX_FRAMES];
    int out_len = 0;

    pthread_mutex_lock(&lock);
    if (enc_state != NULL) {
        for (int f = 0; f < frames; f++) {
            short samples[FRAME_SAMPLES];
            memset(samples, 0, sizeof samples);
            int off = f * FRAME_BYTES;
            for (int i = 0; i < FRAME_SAMPLES && off + 2 * i + 1 < pcm_len; i++) {
                const unsigned char *p = (const unsigned char *) data + offset + off + 2 * i;
                samples[i] = (short) (p[0] | (p[1] << 8));
            }
            int n = Encoder_Interface_Encode(enc_state, ENCODER_MODE, samples, out + out_len, 0);
            if (n > 0) out_len += n;
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, pcm, data, JNI_ABORT);

    jbyteArray result = (*env)->NewByteArray(env, out_len);
    if (result != NULL && out_len > 0)
        (*env)->SetByteArrayRegion(env, result, 0, out_len, (const jbyte *) out);
    return result;
}
