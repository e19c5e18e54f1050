// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, a vendor download that no registry
// serves; the speech service is not rebuilt):
// told the text recognised, piece by piece, or why recognition failed.
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {

    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);
}
