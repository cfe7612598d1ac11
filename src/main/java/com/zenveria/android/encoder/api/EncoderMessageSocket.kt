package com.zenveria.android.encoder.api

import com.zenveria.android.combined.api.MessageSocket

/**
 * Encoder-side socket type that adds nothing to MessageSocket.
 */
class EncoderMessageSocket : MessageSocket()
