/*
 * Shows a dialog with a fixed layout and one text view. The text is stored by setNoticeText and
 * copied into the view only when onCreate runs, so it must be set before the dialog is first
 * shown.
 */
package com.symetia.ecg.axd.lib.collect.controls;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.symetia.ecg.axd.lib.R;

public class NoticeDialog extends Dialog {
    private TextView noticeContentView;
    private String noticeText;

    /**
     * constructor
     * @param context
     */
    public NoticeDialog(Context context) {
        super(context);
    }

    /**
     * bind click listeners
     */
    private void bindListeners() {

    }

    /**
     * apply texts
     */
    private void applyText() {
        // A null text leaves whatever text the layout defines.
        if(noticeText != null){
            noticeContentView.setText(noticeText);
        }
    }

    /**
     * bind views
     */
    private void bindViews() {
        // findViewById on a dialog finds views only after setContentView, which is why this runs
        // from onCreate after the layout is set.
        noticeContentView = findViewById(R.id.notice_content_blb);
    }

    /**
     * set notice text
     * @param text
     */
    public void setNoticeText(String text) {
        this.noticeText = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blb_notice_no_bt);

        // Touching outside does not close the dialog, but the back key still does because
        // onKeyDown is not overridden here.
        setCanceledOnTouchOutside(false);

        bindViews();

        applyText();

        bindListeners();
    }
}
