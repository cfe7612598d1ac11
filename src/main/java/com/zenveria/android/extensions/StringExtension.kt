/*
 * Reduces any value's text to ASCII, so that "é" becomes "e" after NFD decomposition.
 */
package com.zenveria.android.extensions

import java.text.Normalizer

fun Any.toNormalString(): String {
    val nonAsciiStringNormalized = Normalizer.normalize(this.toString(), Normalizer.Form.NFD)
    return nonAsciiStringNormalized.replace("[^\\p{ASCII}]".toRegex(), "")
}
