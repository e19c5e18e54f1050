/*
 * Checked exception holding only a message, so callers must catch or declare it.
 */
package com.symetia.ecg.axd.lib.playback.exception;

/**
 * 心电文件的 MD5 与摘要不符
 */
public class DigestCheckException extends Exception {
    public DigestCheckException(String message) {
        super(message);
    }
}
