// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, a vendor download that no registry
// serves; the speech service is not rebuilt):
// told whether the recogniser could start its engine.
package com.iflytek.cloud;

public interface InitListener {

    /** @param code 0 when ready, otherwise a SpeechError code */
    void onInit(int code);
}
