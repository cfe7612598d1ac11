// Stand-in for the AMR-NB decoder library (io.kvh.media.amr), which no registry serves: the calls the viewer's
// AudioHelper makes (init, decode one 32-byte frame into 160 samples, exit). The decoding itself is native
// (library "amr-codec", built by build/natives.sh from stubs/native/amr-codec.c), loaded with the class.
package io.kvh.media.amr;

public class AmrDecoder {
    static { System.loadLibrary("amr-codec"); }

    /** Creates a decoder state. */
    public static native long init();

    /** Decodes one AMR frame into out (160 samples of 8 kHz PCM). */
    public static native void decode(long state, byte[] in, short[] out);

    /** Frees a state made by init. */
    public static native void exit(long state);
}
