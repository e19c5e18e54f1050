package com.pelmevia.kfgj.utils;

import android.os.Environment;

import java.io.File;
import java.util.List;

/**
 * The external storage folder and clean-up of the temporary files made for uploads.
 */
public class SdCardUtils {

    public static String getSDCardBaseDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static void deleteFiles(List<File> files) {
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }
}
