/*
 * Shows a two-button dialog with a title and content text, using a layout and view ids from the
 * library's own R class. Setters store the title, content, button texts, listeners and an optional
 * commit text colour. onCreate then binds the views, applies the stored values and attaches the
 * button handlers. Like the other confirm dialogs, it blocks the back key and outside touches, so
 * the listeners must dismiss it.
 */
package com.symetia.ecg.axd.lib.collect.controls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.symetia.ecg.axd.lib.R;

/**
 * Title Content Yes No Dialog
 */
public class TitleContentYesNoDialog extends Dialog {
    /**
     * interface of yes click
     */
    public interface onYesOnclickListener {
        public void onYesClick();
    }

    /**
     * interface of no click
     */
    public interface onNoOnclickListener {
        public void onNoClick();
    }

    private onYesOnclickListener yesListener;
    private onNoOnclickListener noListener;

    private Button commitButton, cancelButton;
    private TextView titleView, contentView;
    private String title, content;
    private String commitText, cancelText;
    /**
     * A colour string for Color.parseColor, such as "#RRGGBB". A malformed value makes parseColor
     * throw in bindViews during onCreate.
     */
    String textColor;

    public TitleContentYesNoDialog(@NonNull Context context, int themeResId) {
        // The dialog style is always R.style.Wr_MyDialog.
        super(context, R.style.Wr_MyDialog);
    }

    /**
     * bind click listeners
     */
    private void bindListeners() {
        // The buttons only call the listeners and do not dismiss the dialog themselves.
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
                }
            }
        });
    }
    /**
     * apply texts
     */
    private void applyTexts() {
        // Each value is applied only if it was set before onCreate. Setters called afterwards only
        // change the stored fields.
        if(title != null){
            titleView.setText(title);
        }
        if(content != null){
            contentView.setText(content);
        }
        if (commitText != null) {
            commitButton.setText(commitText);
        }
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
    }

    /**
     * binds views
     */
    private void bindViews() {
        titleView = findViewById(R.id.wr_title);
        contentView = findViewById(R.id.wr_title_content);
        commitButton = findViewById(R.id.wr_btn_commit_tc);
        // The commit button keeps the layout's colour unless setTextColor was called before
        // onCreate.
        if(textColor != null){
            commitButton.setTextColor(Color.parseColor(textColor));
        }
        cancelButton = findViewById(R.id.wr_btn_cancel_tc);
    }
    public void setTitleText(String title) {
        this.title = title;
    }
    /**
     * A null text keeps the earlier text, while the listener is replaced even by null.
     */
    public void setCancelButton(String cancelText, onNoOnclickListener onNoCancelListener) {
        if (cancelText != null) {
            this.cancelText = cancelText;
        }
        this.noListener = onNoCancelListener;
    }


    public void setCommitButton(String commitText, onYesOnclickListener yesListener) {
        if (commitText != null) {
            this.commitText = commitText;
        }
        this.yesListener = yesListener;
    }

   public void setContent(String content){
        this.content = content;
   }
   public void setTextColor(String color){
        this.textColor = color;
   }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_content_yes_no_dialog);

        setCanceledOnTouchOutside(false);

        bindViews();

        applyTexts();

        bindListeners();
    }
    /**
     * handle the key DOWN event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are swallowed and logged so that the dialog cannot be dismissed this way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i("blb", "-----key event back");
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
