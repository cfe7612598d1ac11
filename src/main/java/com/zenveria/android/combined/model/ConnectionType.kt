/*
 * Encryption mode of a connection, each mode carrying a fixed integer code.
 */
package com.zenveria.android.combined.model

enum class ConnectionType(val value: Int) {
    NoEncryption(0), Encryption(1), EncryptionWithCertCheck(2);
    companion object {
        /**
         * Any code other than 1 or 2, for example 7 or -1, falls back to NoEncryption.
         */
        fun get(encryption: Int): ConnectionType {
            return when(encryption) {
                0 -> NoEncryption
                1 -> Encryption
                2 -> EncryptionWithCertCheck
                else -> NoEncryption
            }
        }
    }
}
