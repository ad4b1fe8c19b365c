/*
 * Encrypts a byte array with AES in CBC mode with PKCS7 padding. When the static DEBUG flag is
 * set, it also logs the ciphertext length and its uppercase hex form.
 */
package app.crypto;

import android.util.Log;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.util.DebugLog;

public final class AesCrypt {
    private static final String TAG = "AESCrypt";
    public static boolean DEBUG = false;

    public static byte[] encrypt(SecretKeySpec key, byte[] iv, byte[] plaintext) throws GeneralSecurityException {
        byte[] ciphertext;

        Cipher encrypter = Cipher.getInstance("AES/CBC/PKCS7Padding");

        // CBC needs a 16-byte IV, the AES block size, or init throws. PKCS7 always adds padding,
        // so 16 bytes of plaintext give 32 bytes of ciphertext.
        encrypter.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

        ciphertext = encrypter.doFinal(plaintext);

        if (DEBUG) {
            StringBuilder builder = DebugLog.concatBuilder("cipherText", "[").append(ciphertext.length)
                    .append("] [");
            // 密文转为十六进制字符串
            char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
            char str[] = new char[ciphertext.length * 2];
            for (int i = 0; i < ciphertext.length; i++) {
                // The 0xff mask turns the signed byte into 0..255. For byte -1 this gives 255,
                // which becomes "FF"; without the mask, -1 >>> 4 would index far past the 16-entry
                // table.
                int b = ciphertext[i] & 0xff;
                str[2 * i] = digits[b >>> 4];
                str[2 * i + 1] = digits[b & 0xf];
            }
            Log.d(TAG, builder.append(new String(str)).append("]").toString());
        }

        return ciphertext;
    }
}
