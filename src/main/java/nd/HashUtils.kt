/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex characters, two per byte.
 */
package nd

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/** 摘要工具 */
object HashUtils {
    /** 十六进制的 MD5 */
    @Throws(NoSuchAlgorithmException::class)
    fun md5(text: String): String {
        return MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
