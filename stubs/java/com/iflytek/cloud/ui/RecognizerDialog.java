// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, a vendor download that no registry
// serves; the speech service is not rebuilt):
// the listening dialog. The service can't be reached from here, so when shown it says so and
// reports ERROR_NO_NETWORK to the listener, as the real one does without a connection.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

public class RecognizerDialog extends Dialog {

    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        TextView message = new TextView(context);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        message.setPadding(pad, pad, pad, pad);
        message.setGravity(Gravity.CENTER);
        message.setText("语音服务连接失败 (" + SpeechError.ERROR_NO_NETWORK + ")");
        setContentView(message);
        if (initListener != null) {
            initListener.onInit(SpeechError.ERROR_NO_NETWORK);
        }
    }

    /** Language, accent, encoding, ...: settings of the service, which isn't here to take them. */
    public void setParameter(String key, String value) {
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onError(new SpeechError(SpeechError.ERROR_NO_NETWORK, "speech service not reachable"));
            }
        });
    }
}
