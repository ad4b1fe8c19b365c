package com.selleno.wallpaper;

import static org.junit.Assert.*;

import com.selleno.wallpaper.encode.CryptUtils;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtilsTest extends AppTestBase {
    static String rsaDecrypt(String line, Key key) throws Exception {
        byte[] data = Base64.getDecoder().decode(line);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < data.length; off += 128) out.write(c.doFinal(data, off, 128));
        return out.toString("UTF-8");
    }

    @Test
    public void cryptStringsOpenWithMatchingKeys() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptUtils.getStringMd5("abc"));
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        String pub = Base64.getEncoder().encodeToString(kp.getPublic().getEncoded());
        // longer than one 117-byte RSA block
        String json = "{\"device_id\":\"" + "d".repeat(200) + "\"}";
        String rsa = CryptUtils.encryptRSAString(json, pub);
        assertFalse(rsa.contains("\n"));
        assertEquals(json, rsaDecrypt(rsa, kp.getPrivate()));

        String fin = CryptUtils.encryptAesString(json, "0123456789abcdef", "fedcba9876543210", "aes-secret", pub);
        String[] parts = fin.split(":", 2);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(), "AES"),
                new IvParameterSpec("fedcba9876543210".getBytes()));
        assertEquals(json, new String(aes.doFinal(Base64.getDecoder().decode(parts[0])), "UTF-8"));
        assertEquals("aes-secret", rsaDecrypt(parts[1], kp.getPrivate()));
    }

    @Test
    public void emptyInputAndBadKey() {
        assertNull(CryptUtils.getStringMd5(""));
        assertNull(CryptUtils.getStringMd5(null));
        assertEquals("", CryptUtils.encryptRSAString("{}", "bm90IGEga2V5"));
    }
}
