/*
 * Decrypts Base64 text with AES/CBC/PKCS5 padding, using the key and IV that NativeObject returns,
 * converted to UTF-8 bytes. Any failure, whether a bad key or IV length, bad input or bad padding,
 * is logged and returns null.
 */
package crypto

import android.util.Base64
import android.util.Log
import com.lanberia.app.wallpaper.api.NativeObject
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesDecryptor {

    fun decrypt(cipherText: String): String? {
        return try {
            val ivParameterSpec =
                IvParameterSpec(NativeObject.initVector().toByteArray(charset("UTF-8")))
            val keySpec =
                SecretKeySpec(NativeObject.key().toByteArray(charset("UTF-8")), "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec)
            // NO_PADDING lets the input omit trailing '=' characters.
            val decryptedValueBytes = cipher.doFinal(Base64.decode(cipherText, Base64.NO_PADDING or Base64.NO_WRAP))
            // The plaintext bytes are decoded with the platform default charset.
            String(decryptedValueBytes)
        } catch (e: Exception) {
            Log.e("AESEncryptor", "decrypt", e)
            null
        }
    }
}
