package com.symetia.ecg.axd.lib.binding.util;

/**
 * binding.storage.SharedPrefs under the name the body-condition screen imports
 */
public class SharedPrefs extends com.symetia.ecg.axd.lib.binding.storage.SharedPrefs {
}
