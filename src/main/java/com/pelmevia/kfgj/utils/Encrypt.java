/*
 * Hashes text with SHA-256 over its UTF-8 bytes and returns lowercase hex; toHex is shared with
 * Md5Utils.
 */
package com.pelmevia.kfgj.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encrypt {
    //SHA-256，小写十六进制
    public String SHA256(String text) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            return toHex(sha.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this isn't expected; the wrap keeps the
            // method free of checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte into 0–255: byte -1 prints as "ff" instead
            // of "ffffffff", and %02x pads 5 to "05".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
