// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, a vendor download that no registry
// serves; the speech service is not rebuilt):
// one piece of recognised text, as the service's JSON.
package com.iflytek.cloud;

public class RecognizerResult {

    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
