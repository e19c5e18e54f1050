/*
 * Returns the MD5 of the text's UTF-8 bytes as 32 lowercase hex digits. It uses Encrypt.toHex,
 * which is package-private, so both classes must stay in this package.
 */
package com.pelmevia.kfgj.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    //字符串的MD5，小写十六进制
    public static String getStringMD5(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return Encrypt.toHex(md5.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
