/*
 * Wraps a native AMR library for encoding PCM to AMR and decoding AMR packets. The constructor
 * loads the "amr" library and sets up either the encoder or the decoder, based on mode. Any
 * failure clears native_library_initialised, and every call then returns an empty array. encode44k
 * reduces a 20 ms 44.1 kHz block to 160 samples and passes it to encode8k.
 */
package com.zenveria.android.encoder.videoprocessing.audio

class AMRCodec(private val amr_mode: Int, mode: AMRCodec.MODE) {
    /**
     * kBitRates holds the eight AMR-NB mode bit rates, indexed like amr_size.
     */
    val kBitRates: IntArray = intArrayOf(4750, 5150, 5900, 6700, 7400, 7950, 10200, 12200)
    /**
     * Indexed by amr_mode to size the first encoder output buffer.
     */
    val amr_size: IntArray = intArrayOf(13, 14, 16, 18, 20, 21, 27, 32)
    var amr_data: ByteArray? = null
    var native_library_initialised: Boolean = false

    init {
        // An amr_mode outside 0..7 throws here and is caught, leaving native_library_initialised
        // false.
        try {
            System.loadLibrary("amr")
            if (mode == MODE.Encode) {
                NativeAMREncoderInit()
                amr_data = ByteArray(amr_size[amr_mode])
            }

            if (mode == MODE.Decode)
                NativeAMRDecoderInit()

            native_library_initialised = true
        }catch (e:Throwable)
        {
            // A missing library (UnsatisfiedLinkError) is caught as well, so construction never
            // throws.
            native_library_initialised = false
        }
    }

    fun DecodePacket(data: ByteArray, data_offset: Int, data_len: Int) : ByteArray {
        if (native_library_initialised)
            return NativeAMRDecoderDecode(data, data_offset, data_len)
        else
            return ByteArray(0)//native library not available, no voice
    }
    //Input 44.1k Output -ENCODED AMR
    fun encode44k(audioData44k: ByteArray): ByteArray
    {
        //resample audio44k to 8000 and we will encode to 8k anyway
        if (audioData44k.size != 1764)//only 20ms size will resample
        {
            // Any block other than 1764 bytes (882 16-bit samples) yields an empty result.
            return ByteArray(0);
        }
        //calculate 320 byte 16 bit mono = 160 samples
        var audio8k : ByteArray = ByteArray(320);
        // Takes every output sample from the lower-index input sample at the same position,
        // without filtering.
        for (i in 0 until 320 step 2){
            // Example: output sample 1 maps to 5.5125, so input sample 5, bytes 10 and 11; sample
            // 159 maps to input sample 876, within the 1764 bytes.
            val belongToIndex = (i/2).toFloat() / 160.0 * 882.0; //calculate input index
            val belongToIndexI = belongToIndex.toInt() * 2; //as 16 bit*2
            audio8k[i] = audioData44k[belongToIndexI];
            audio8k[i+1] = audioData44k[belongToIndexI+1];
        }
        return encode8k(audio8k, 0, audio8k.size);
    }
    fun encode8k(data: ByteArray, data_offset: Int, data_len: Int): ByteArray {

        if (native_library_initialised) {
            // The latest encoded packet is also kept in amr_data.
            amr_data = NativeAMREncoderEncode(data, data_offset, data_len)
            return amr_data!!
        }
        else
        {
            amr_data = ByteArray(0)
            return amr_data!!
        }
    }

    private external fun NativeAMREncoderInit(): Unit

    private external fun NativeAMREncoderEncode(pcm: ByteArray, pcm_offset: Int, pcm_data: Int): ByteArray

    private external fun NativeAMRDecoderInit(): Unit

    private external fun NativeAMRDecoderDecode(amr: ByteArray, amr_offset: Int, amr_data: Int): ByteArray


    enum class MODE {

        Encode,
        Decode
    }
}
