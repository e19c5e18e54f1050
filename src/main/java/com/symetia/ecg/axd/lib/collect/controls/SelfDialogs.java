/*
 * A configurable confirm dialog whose style, layout and every view id are looked up by name in the
 * context's package at construction, rather than through the library's R class. Callers set the
 * message, button texts and listeners, and the option flags before the dialog is shown. onCreate
 * then inflates the layout. bindViews shows or hides the optional rows, applyTexts fills in the
 * stored texts, and bindListeners attaches the button handlers. Neither the back key nor an
 * outside touch dismisses it, so the button listeners must close it.
 */
package com.symetia.ecg.axd.lib.collect.controls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class SelfDialogs extends Dialog {

    public interface onNoOnclickListener{
        public void onNoClick();
    }
    public interface onYesOnclickListener{
        public void onYesClick();
    }
    private onNoOnclickListener noListener;
    private onYesOnclickListener yesListener;
    private Button commitButton,cancelButton;
    private TextView messageText;
    private ViewGroup hideSwitcher;
    private CheckBox autoUploadBox;
    private TextView selectedUserInfo;
    private ViewGroup noticeGroup;
    private TextView noticeContent;
    private View splitLine,splitLine2;
    private ViewGroup userInfoGroup;
    private View userInfoSplitLine;

    /**
     * Only 0 and 1 are acted on; any other value leaves the notice alignment as the layout defines
     * it.
     */
    private int textAlignMode=0; //0-view start,1-center

    private String commitText;
    private String cancelText;
    private CharSequence message;
    private boolean showHideSwitch = false;
    private boolean showUserInfo = false;
    private boolean showNotice = false;
    private String noticeText="";
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private View.OnClickListener clickListener;
    private boolean showCancelButton;
    private int yesButtonColor;

    //region resources
    private int layoutId=-1;

    private int commitButtonId=-1;

    private int cancelButtonId=-1;

    private int messageId=-1;

    private int hideSwitcherId=-1;

    private int splitLineId=-1;

    private int autoUploadId=-1;

    private int userInfoId=-1;

    private int splitLine1Id=-1;

    private int selectedUserInfoId=-1;

    private int noticeGroupId=-1;

    private int noticeContentId=-1;

    private int splitLine2Id=-1;

    //endregion
    public SelfDialogs(Context context, boolean showCancelButton) {
        // Resources.getIdentifier searches the caller's package, so the app that uses this dialog
        // must define these resource names.
        super(context,context.getResources().getIdentifier("Wr_MyDialog", "style", context.getPackageName()));

        layoutId = context.getResources().getIdentifier("wr_dialog_layout", "layout", context.getPackageName());

        commitButtonId = context.getResources().getIdentifier("wr_btn_commit", "id", context.getPackageName());

        cancelButtonId = context.getResources().getIdentifier("wr_btn_cancel", "id", context.getPackageName());

        messageId = context.getResources().getIdentifier("wr_message", "id", context.getPackageName());

        hideSwitcherId = context.getResources().getIdentifier("wr_hide_switcher", "id", context.getPackageName());

        splitLineId = context.getResources().getIdentifier("wr_extra_split_line", "id", context.getPackageName());

        autoUploadId = context.getResources().getIdentifier("wr_automatic_upload_next_time", "id", context.getPackageName());

        userInfoId = context.getResources().getIdentifier("wr_selectUserBasicInfo", "id", context.getPackageName());

        splitLine1Id = context.getResources().getIdentifier("wr_extra_split_line1", "id", context.getPackageName());

        selectedUserInfoId = context.getResources().getIdentifier("wr_selectedUserInfoText", "id", context.getPackageName());

        noticeGroupId = context.getResources().getIdentifier("wr_notice_content_vg", "id", context.getPackageName());

        noticeContentId = context.getResources().getIdentifier("wr_notice_content", "id", context.getPackageName());

        splitLine2Id = context.getResources().getIdentifier("wr_extra_split_line_2", "id", context.getPackageName());


        // The flag is only read in bindViews, so changing it after the dialog is created has no
        // effect.
        this.showCancelButton = showCancelButton;
    }

    /**
     * bind click listeners
     */
    private void bindListeners() {
        // The handlers only forward to the stored listeners and do not dismiss the dialog. A
        // listener set after onCreate is still used, because the field is read at click time.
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
        // Null fields keep the layout's own texts.
        if(message != null){
            messageText.setText(message);
        }
        if (commitText != null) {
            commitButton.setText(commitText);
        }
        if(yesButtonColor != 0){
            commitButton.setBackgroundColor(yesButtonColor);
        }
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
    }

    /**
     * binds views
     */
    private void bindViews() {
        commitButton = findViewById(commitButtonId);
        cancelButton = findViewById(cancelButtonId);
        // When only the commit button is visible, its text colour is switched to a fixed colour
        // parsed from a hex string.
        if(showCancelButton){
            cancelButton.setVisibility(View.VISIBLE);
        }else{
            cancelButton.setVisibility(View.GONE);
            commitButton.setTextColor(Color.parseColor("#474747"));
        }
        messageText = findViewById(messageId);
        hideSwitcher = findViewById(hideSwitcherId);
        splitLine = findViewById(splitLineId);
        autoUploadBox = (CheckBox) findViewById(autoUploadId);
        // The checkbox listener is attached only while the switcher row is visible. Otherwise any
        // listener is cleared, so a hidden box reports no changes.
        if(showHideSwitch){
            hideSwitcher.setVisibility(View.VISIBLE);
            splitLine.setVisibility(View.VISIBLE);
            autoUploadBox.setOnCheckedChangeListener(checkedListener);
        }else{
            hideSwitcher.setVisibility(View.GONE);
            splitLine.setVisibility(View.GONE);
            autoUploadBox.setOnCheckedChangeListener(null);
        }
        userInfoGroup = findViewById(userInfoId);
        selectedUserInfo = findViewById(selectedUserInfoId);
        userInfoSplitLine =  findViewById(splitLine1Id);
        // The click listener is stored by setOptions and is attached to the whole user-info row,
        // not to its text view.
        if(showUserInfo){
            userInfoGroup.setVisibility(View.VISIBLE);
            userInfoSplitLine.setVisibility(View.VISIBLE);
            userInfoGroup.setOnClickListener(clickListener);
        }else{
            userInfoGroup.setVisibility(View.GONE);
            userInfoSplitLine.setVisibility(View.GONE);
            userInfoGroup.setOnClickListener(null);
        }

        noticeGroup = findViewById(noticeGroupId);
        noticeContent  =findViewById(noticeContentId);
        splitLine2 = findViewById(splitLine2Id);
        // Each optional row and its split line are shown or hidden together. In the hidden case
        // the notice text is blanked as well.
        if(showNotice){
            noticeGroup.setVisibility(View.VISIBLE);
            splitLine2.setVisibility(View.VISIBLE);
            noticeContent.setText(noticeText);
            if(textAlignMode == 0) {
                noticeContent.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            }else if(textAlignMode == 1) {
                noticeContent.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
        }else{
            noticeGroup.setVisibility(View.GONE);
            splitLine2.setVisibility(View.GONE);
            noticeContent.setText("");
        }
    }

    public void setTextAlignMode(int textAlignMode) {
        this.textAlignMode = textAlignMode;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        // messageText is non-null only after onCreate. Before the dialog is created this just
        // stores the message, and afterwards it also updates the visible text.
        if(message != null && messageText != null){
            messageText.setText(message);
        }
    }

    public void setCancelButton(String cancelText, onNoOnclickListener onNoCancelListener) {
        // A null text keeps any earlier text, but the listener is always replaced, so passing null
        // clears it.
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

    /**
     * These flags are read only in bindViews during onCreate. Call this before the first show for
     * the options to take effect.
     */
    public void setOptions(boolean showHideSwitch, CompoundButton.OnCheckedChangeListener chkListener,
                           boolean showUserInfo, View.OnClickListener clickListener,
                           boolean showNotice , String noticeText){
        this.showHideSwitch = showHideSwitch;
        this.checkedListener = chkListener;
        this.showUserInfo = showUserInfo;
        this.clickListener = clickListener;
        this.showNotice = showNotice;
        this.noticeText = noticeText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layoutId was resolved by name in the constructor. If the name was not found it is 0, and
        // inflation fails.
        setContentView(layoutId);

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
        // The back press is consumed and only logged, so the dialog stays open. Every other key
        // takes the default path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i("blb", "-----key event back");
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
