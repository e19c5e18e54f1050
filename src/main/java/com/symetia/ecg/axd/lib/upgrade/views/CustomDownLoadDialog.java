/*
 * Modal dialog built from wr_download_dialog whose commit button, cancel button and progress bar
 * are shown or hidden by constructor flags. Title and button texts and listeners are stored by
 * setters and copied onto the views in onCreate, which Android runs once on first show, so setters
 * must be called before show to take effect. onCreate finds the views first, then applies texts,
 * then binds clicks, because the later two steps use the views just found.
 */
package com.symetia.ecg.axd.lib.upgrade.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symetia.ecg.axd.lib.R;

public class CustomDownLoadDialog extends Dialog {
    private boolean showCancelButton;
    private boolean showCommitButton;
    private boolean showProgress;

    private Button      cancelButton;
    private Button      commitButton;
    private TextView     contentText;
    private TextView     titleText;
    private ProgressBar progressBar;
    private String      yesText;
    private String      noText;
    private String titleMessage;


    private onNoOnclickListener noListener;
    private onYesOnclickListener yesListener;

    /**
     * The flags are fixed for the dialog's life and are read only in initViews.
     */
    public CustomDownLoadDialog(Context context, boolean showCommitButton,boolean showCancelButton,boolean showProgress) {
        super(context);
        this.showCancelButton = showCancelButton;
        this.showCommitButton = showCommitButton;
        this.showProgress = showProgress;
    }

    /**
     * Commit does nothing without a listener, while cancel dismisses the dialog when no listener
     * is set; a listener that is set must dismiss the dialog itself if that is wanted.
     */
    private void bindClickListeners() {
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesListener != null) {
                    yesListener.onYesClick();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noListener != null) {
                    noListener.onNoClick();
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Null fields leave the layout's own texts in place.
     */
    private void applyTexts() {
        if (titleMessage != null) {
            titleText.setText(titleMessage);
        }
        if (yesText != null) {
            commitButton.setText(yesText);
        }
        if (noText != null) {
            cancelButton.setText(noText);
        }
    }

    private void initViews() {
        commitButton = (Button) findViewById(R.id.wr_bt_commit);
        cancelButton = (Button) findViewById(R.id.wr_bt_cancel);
        if (this.showCancelButton) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        if (this.showCommitButton) {
            commitButton.setVisibility(View.VISIBLE);
        } else {
            commitButton.setVisibility(View.GONE);
        }

        // With both buttons hidden, the whole button row and its divider are hidden too.
        if (!this.showCancelButton && !this.showCommitButton) {
            findViewById(R.id.wr_interact_bt_ll).setVisibility(View.GONE);
            findViewById(R.id.wr_extra_split_download_line_2).setVisibility(View.GONE);
        }

        contentText = (TextView) findViewById(R.id.wr_notice_content_tv);
        titleText = (TextView) findViewById(R.id.wr_titleMessage);
        progressBar = (ProgressBar) findViewById(R.id.wr_download_processBar);

        if (this.showProgress) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Stored only; it takes effect when onCreate runs, so a later call does not change a dialog
     * already shown.
     */
    public void setTitleMessage(String titleMessage) {
        this.titleMessage = titleMessage;
    }

    /**
     * A null text keeps the earlier or layout text, but the listener is always replaced, so
     * passing null removes the commit action.
     */
    public void setYesButton(String yesText, onYesOnclickListener yesListener) {
        if (yesText != null) {
            this.yesText = yesText;
        }
        this.yesListener = yesListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wr_download_dialog);
        // Outside touches do not dismiss, and the back key is consumed below, so the dialog closes
        // only through code or the cancel button.
        this.setCanceledOnTouchOutside(false);
        initViews();
        applyTexts();
        bindClickListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i("blb", "-----key event back");
            return true;
        }
        // Keys other than back get Dialog's default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called on the UI thread from the button click, with no arguments.
     */
    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
