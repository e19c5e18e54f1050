package com.symetia.ecg.axd.lib.binding.prefs;

/**
 * binding.storage.SharedPrefs under the name the upload screen imports
 */
public class SharedPrefs extends com.symetia.ecg.axd.lib.binding.storage.SharedPrefs {
}
