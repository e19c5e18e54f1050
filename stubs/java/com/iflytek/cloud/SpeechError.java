// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, a vendor download that no registry
// serves; the speech service is not rebuilt):
// why recognition failed, as the service's error code.
package com.iflytek.cloud;

public class SpeechError extends Exception {

    /** no connection to the speech service */
    public static final int ERROR_NO_NETWORK = 20001;

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
