// Stand-in for the AMR-NB decoder library (io.kvh.media.amr), which no registry serves: the calls the viewer's
// AudioHelper makes (init, decode one 32-byte frame into 160 samples, exit). The decoding itself is native
// (library "amr-codec", JNI names Java_io_kvh_media_amr_AmrDecoder_native*), loaded on first use; while that
// library is absent, init gives state 0 and decode gives silence, so a viewer without it still runs.
package io.kvh.media.amr;

import java.util.Arrays;

public class AmrDecoder {
    private static Boolean loaded = null;

    private static synchronized boolean loaded() {
        if (loaded == null) {
            try {
                System.loadLibrary("amr-codec");
                loaded = true;
            } catch (Throwable e) {
                loaded = false;
            }
        }
        return loaded;
    }

    private static native long nativeInit();

    private static native void nativeDecode(long state, byte[] in, short[] out);

    private static native void nativeExit(long state);

    /** Creates a decoder state; 0 when the native library is missing. */
    public static long init() {
        return loaded() ? nativeInit() : 0L;
    }

    /** Decodes one AMR frame into out (160 samples of 8 kHz PCM). */
    public static void decode(long state, byte[] in, short[] out) {
        if (state != 0L && loaded()) {
            nativeDecode(state, in, out);
        } else {
            Arrays.fill(out, (short) 0);
        }
    }

    /** Frees a state made by init. */
    public static void exit(long state) {
        if (state != 0L && loaded()) nativeExit(state);
    }
}
