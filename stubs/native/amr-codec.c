/*
 * Native half of the stand-in for the io.kvh.media.amr AMR-NB decoder (stubs/java/io/kvh/media/amr/
 * AmrDecoder.java, which loads it as "amr-codec"), used by the viewer's AudioHelper to play live
 * audio. The decoding is done by Debian's opencore-amrnb (package libopencore-amrnb-dev): one frame
 * in storage form (RFC 4867 section 5: a header byte, then the bits; 32 bytes in mode 7) to 160
 * samples of 8 kHz 16-bit PCM. The state is the opencore decoder's pointer, held by the caller.
 *
 * pkg-config: opencore-amrnb
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>
#include <opencore-amrnb/interf_dec.h>

#define FRAME_SAMPLES 160
#define MAX_FRAME_BYTES 32         /* the largest storage-form frame (mode 7) */

JNIEXPORT jlong JNICALL
Java_io_kvh_media_amr_AmrDecoder_init(JNIEnv *env, jclass clazz)
{
    return (jlong) (intptr_t) Decoder_Interface_init();
}

/* Decodes the frame at the start of in into out (at most 160 samples are written). */
JNIEXPORT void JNICALL
Java_io_kvh_media_amr_AmrDecoder_decode(JNIEnv *env, jclass clazz, jlong state, jbyteArray in, jshortArray out)
{
    if (state == 0 || in == NULL || out == NULL) return;
    /* The decoder reads as many bytes as the header byte's mode says: pad a short array with zeros. */
    unsigned char frame[MAX_FRAME_BYTES];
    memset(frame, 0, sizeof frame);
    jsize in_len = (*env)->GetArrayLength(env, in);
    (*env)->GetByteArrayRegion(env, in, 0, in_len < MAX_FRAME_BYTES ? in_len : MAX_FRAME_BYTES, (jbyte *) frame);
    short samples[FRAME_SAMPLES];
    Decoder_Interface_Decode((void *) (intptr_t) state, frame, samples, 0);
    jsize out_len = (*env)->GetArrayLength(env, out);
    (*env)->SetShortArrayRegion(env, out, 0, out_len < FRAME_SAMPLES ? out_len : FRAME_SAMPLES, samples);
}

JNIEXPORT void JNICALL
Java_io_kvh_media_amr_AmrDecoder_exit(JNIEnv *env, jclass clazz, jlong state)
{
    if (state != 0) Decoder_Interface_exit((void *) (intptr_t) state);
}
