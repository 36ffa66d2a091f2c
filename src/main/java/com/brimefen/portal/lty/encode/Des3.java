/*
 * Encrypts and decrypts text with Triple DES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. Both directions build the same key and IV from the fixed strings as
 * UTF-8 bytes, so decode only recovers text that encode produced with these same constants.
 */
package com.brimefen.portal.lty.encode;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES（DESede/CBC/PKCS5Padding）加解密，密文以Base64表示
 */
public class Des3 {

    // 密钥（24字节）与向量（8字节）
    private static final String SECRET_KEY = "lty@brimefen#portal$2016";
    private static final String IV = "01234567";
    private static final String ENCODING = "UTF-8";

    public static String encode(String plainText) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(IV.getBytes(ENCODING)));
        return Base64.encode(cipher.doFinal(plainText.getBytes(ENCODING)));
    }

    public static String decode(String encryptText) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(IV.getBytes(ENCODING)));
        // Input that was not produced by encode usually fails inside doFinal with an exception
        // instead of returning text.
        return new String(cipher.doFinal(Base64.decode(encryptText)), ENCODING);
    }

    private static Key key() throws Exception {
        // DESedeKeySpec uses the first 24 bytes of the UTF-8 key string, and the key is rebuilt on
        // every call rather than cached.
        return SecretKeyFactory.getInstance("desede").generateSecret(new DESedeKeySpec(SECRET_KEY.getBytes(ENCODING)));
    }
}
