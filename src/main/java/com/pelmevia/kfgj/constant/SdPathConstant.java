/*
 * Builds the app's directory path once, when the class loads, by appending "kfgj" to the SD card
 * base directory.
 */
package com.pelmevia.kfgj.constant;

import com.pelmevia.kfgj.utils.SdCardUtils;

import java.io.File;

/**
 * sd卡路径的常量
 */
public class SdPathConstant {
    public static final String PATH_APP = SdCardUtils.getSDCardBaseDir() + File.separator + "kfgj";

}
