/*
 * Checks AesDecryptor by encrypting text here with the JDK's AES/CBC/PKCS5Padding under a fixed
 * 16-byte key and IV, which each test also sets on NativeObject for the decryptor to read. A round
 * trip must give the plain text back. Text that is not Base64, five bytes that are not a whole AES
 * block, or a key of the wrong length must each give null rather than throw.
 */
package crypto

import com.lanberia.app.wallpaper.api.NativeObject
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AesDecryptorTest {
    @After
    fun reset() {
        // NativeObject's fields are process-wide, so they are emptied after every test to keep one
        // test's key from reaching the next.
        NativeObject.key = ""
        NativeObject.initVector = ""
    }

    private fun encrypt(plain: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec("test-key-16bytes".toByteArray(), "AES"),
            IvParameterSpec("test-iv-16-bytes".toByteArray()))
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.toByteArray()))
    }

    @Test
    fun decryptsUnderTheSetKeyAndIv() {
        NativeObject.key = "test-key-16bytes"
        NativeObject.initVector = "test-iv-16-bytes"
        assertEquals("Happy new year", AesDecryptor.decrypt(encrypt("Happy new year")))
    }

    @Test
    fun badInputGivesNull() {
        NativeObject.key = "test-key-16bytes"
        NativeObject.initVector = "test-iv-16-bytes"
        assertNull(AesDecryptor.decrypt("not*base64"))
        assertNull(AesDecryptor.decrypt(Base64.getEncoder().encodeToString(ByteArray(5))))
        NativeObject.key = "short"
        // Five bytes is not an AES key length of 16, 24 or 32, so decryption cannot even start.
        assertNull(AesDecryptor.decrypt(encrypt("x")))
    }
}
