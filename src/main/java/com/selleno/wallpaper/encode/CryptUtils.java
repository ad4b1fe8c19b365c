/*
 * Static helpers that build encrypted request text. encryptAesString encrypts JSON with AES under
 * the given key and IV. It encrypts a second string with RSA through encryptRSAString and hands
 * both results to the native getFinalData to combine. getStringMd5 gives a lowercase hex MD5
 * digest of a string.
 */
package com.selleno.wallpaper.encode;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;

import com.selleno.wallpaper.encode.internal.RSAUtils;

import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

import app.crypto.AesCrypt;

@Keep
public class CryptUtils {
    public static String encryptAesString(String json, String aeskey, String iv, String rsaString, String rsaPublicKey) {
        byte[] aes = null;
        // The key and IV are the strings' bytes in the platform default charset.
        byte[] mykey = aeskey.getBytes();
        byte[] myiv = iv.getBytes();
        SecretKeySpec keySpec = new SecretKeySpec(mykey, "AES");
        try {
            aes = AesCrypt.encrypt(keySpec, myiv, json.getBytes());
        } catch (Exception e) {
            // aes stays null
        }
        String rsaStr = encryptRSAString(rsaString, rsaPublicKey);
        String finalData = JNIUtils.getFinalData(aes, rsaStr, aes.length);
        return finalData;
    }

    public static String getStringMd5(String value) {
        String re_md5 = null;
        // Null or empty input returns null, and so does a failed digest.
        if (!TextUtils.isEmpty(value)) {
            byte[] btInput = value.getBytes();
            try {
                MessageDigest mdInst = MessageDigest.getInstance("md5");
                byte[] md = mdInst.digest(btInput);
                StringBuilder sb = new StringBuilder(2 * md.length);
                for (byte aMd : md) {
                    // Each byte yields two hex digits, high nibble first. For example, 0x0A gives
                    // "0" then "a", keeping the leading zero that a single toHexString would drop.
                    sb.append(Integer.toHexString((aMd & 0xF0) >>> 4));
                    sb.append(Integer.toHexString(aMd & 0x0F));
                }
                re_md5 = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return re_md5;
    }

    public static String encryptRSAString(String json,String rsaPublicKey) {
        // The result stays empty if key decoding or encryption throws.
        String encryptBase64 = "";
        try {
            byte[] encryptclienttext = RSAUtils.encryptByPublicKeyForSpilt(json.getBytes(),Base64.decode(rsaPublicKey,Base64.DEFAULT));
            if (encryptclienttext == null) return "";
            encryptBase64 = Base64.encodeToString(encryptclienttext, Base64.DEFAULT);
            // Removes the line breaks that Base64.DEFAULT inserts, giving one-line text.
            encryptBase64 = encryptBase64.replace("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptBase64;
    }
}
