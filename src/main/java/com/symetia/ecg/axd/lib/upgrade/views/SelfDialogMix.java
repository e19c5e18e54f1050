/*
 * Configurable modal dialog with commit and cancel buttons, a message line and three optional
 * sections: an auto-upload checkbox, a clickable user-info row and a notice text. The constructor
 * looks up the style, the layout and every view id by name in the context's package, so those
 * resources must exist there; getIdentifier returns 0 for a missing name. Setters and
 * setExtraOptions only store values. onCreate, run once on first show, finds the views, applies
 * the stored visibility, texts and listeners, then binds button clicks, so all configuration must
 * happen before show.
 */
package com.symetia.ecg.axd.lib.upgrade.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class SelfDialogMix extends Dialog {

    private boolean showCancelButton;

    private Button      cancelButton;
    private Button      commitButton;
    private TextView     messageText;
    private ViewGroup   switcherContainer;
    private View        switcherSplitLine;
    private CheckBox    autoUploadCheckBox;
    private String      commitText;
    private String      cancelText;
    private String      title;
    private CharSequence message;

    /**
     * Each optional section is hidden unless its flag is set through setExtraOptions.
     */
    private boolean                                 showSwitcher           = false;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private ViewGroup                                userInfoContainer;
    private TextView                                 userInfoText;

    private View noticeSplitLine;
    private ViewGroup noticeContainer;
    private TextView noticeText;

    private View      userInfoSplitLine;
    private boolean showUserInfo = false;
    private View.OnClickListener extraClickListener;

    private boolean showNotice = false;
    private String noticeContent = "";

    private SelfDialogMix.onNoOnclickListener noListener;
    private SelfDialogMix.onYesOnclickListener yesListener;

    private int    layoutRes;
    /**
     * Resource ids resolved by name in the constructor and used by initViews.
     */
    private int    commitButtonId, cancelButtonId, messageId, switcherId, switcherSplitId, autoUploadId, userInfoId, userInfoSplitId, userInfoTextId, noticeContainerId, noticeTextId, noticeSplitId;

    public SelfDialogMix(Context context, boolean showCancelButton) {
        // The style is resolved inline because it is an argument to super; if the name is missing,
        // the id is 0 and Dialog falls back to its default theme.
        super(context, context.getResources().getIdentifier("Wr_MyDialog", "style", context.getPackageName()));
        layoutRes = context.getResources().getIdentifier("wr_dialog_layout", "layout", context.getPackageName());
        commitButtonId = context.getResources().getIdentifier("wr_btn_commit", "id", context.getPackageName());
        cancelButtonId = context.getResources().getIdentifier("wr_btn_cancel", "id", context.getPackageName());
        messageId = context.getResources().getIdentifier("wr_message", "id", context.getPackageName());
        switcherId = context.getResources().getIdentifier("wr_hide_switcher", "id", context.getPackageName());
        switcherSplitId = context.getResources().getIdentifier("wr_extra_split_line", "id", context.getPackageName());
        autoUploadId = context.getResources().getIdentifier("wr_automatic_upload_next_time", "id", context.getPackageName());
        userInfoId = context.getResources().getIdentifier("wr_selectUserBasicInfo", "id", context.getPackageName());
        userInfoSplitId = context.getResources().getIdentifier("wr_extra_split_line1", "id", context.getPackageName());
        userInfoTextId = context.getResources().getIdentifier("wr_selectedUserInfoText", "id", context.getPackageName());

        noticeContainerId = context.getResources().getIdentifier("wr_notice_content_vg", "id", context.getPackageName());
        noticeTextId = context.getResources().getIdentifier("wr_notice_content", "id", context.getPackageName());
        noticeSplitId = context.getResources().getIdentifier("wr_extra_split_line_2", "id", context.getPackageName());

        this.showCancelButton = showCancelButton;
    }

    /**
     * Unlike CustomDownLoadDialog, cancel without a listener does nothing, so the dialog then
     * closes only from code or from a listener that calls dismiss.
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
                }
            }
        });
    }

    private void applyTexts() {
        // A null message keeps the layout's text; commit and cancel texts follow the same rule.
        if (message != null)
        messageText.setText(message);
        if (commitText != null) {
            commitButton.setText(commitText);
        }
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
    }

    private void initViews() {
        commitButton = (Button) findViewById(commitButtonId);
        cancelButton = (Button) findViewById(cancelButtonId);

        // Only the cancel button can be hidden; commit's visibility is left as the layout sets it.
        if (this.showCancelButton) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        messageText = (TextView) findViewById(messageId);

        switcherContainer = (ViewGroup) findViewById(switcherId);
        switcherSplitLine = findViewById(switcherSplitId);
        autoUploadCheckBox = (CheckBox) findViewById(autoUploadId);
        // The checkbox listener is attached only while the switcher is shown; when hidden it is
        // set to null, so toggles report nothing.
        if (showSwitcher) {
            switcherContainer.setVisibility(View.VISIBLE);
            switcherSplitLine.setVisibility(View.VISIBLE);
            autoUploadCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        } else {
            switcherContainer.setVisibility(View.GONE);
            switcherSplitLine.setVisibility(View.GONE);
            autoUploadCheckBox.setOnCheckedChangeListener(null);
        }
        userInfoContainer = (ViewGroup) findViewById(userInfoId);
        userInfoText = (TextView) findViewById(userInfoTextId);
        userInfoSplitLine = findViewById(userInfoSplitId);
        // The whole user-info row is the click target, with the same show-or-clear pattern as the
        // switcher.
        if(showUserInfo) {
            userInfoContainer.setVisibility(View.VISIBLE);
            userInfoSplitLine.setVisibility(View.VISIBLE);
            userInfoContainer.setOnClickListener(extraClickListener);
        } else {
            userInfoContainer.setVisibility(View.GONE);
            userInfoSplitLine.setVisibility(View.GONE);
            userInfoContainer.setOnClickListener(null);
        }

        noticeContainer = (ViewGroup) findViewById(noticeContainerId);
        noticeText = (TextView) findViewById(noticeTextId);
        noticeSplitLine = findViewById(noticeSplitId);
        // The notice text is written here rather than in applyTexts, and only the shown case uses
        // noticeContent.
        if(showNotice) {
            noticeContainer.setVisibility(View.VISIBLE);
            noticeSplitLine.setVisibility(View.VISIBLE);
            noticeText.setText(noticeContent);
        } else {
            noticeContainer.setVisibility(View.GONE);
            noticeSplitLine.setVisibility(View.GONE);
            noticeText.setText("");
        }
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    /**
     * Call order matters: setTitle("A") alone shows A; setTitle("A") then setMessage("B") shows B;
     * setMessage("B") then setTitle("A") also shows B, since the title fills the message only
     * while it is null.
     */
    public void setTitle(String title) {
        this.title = title;
        // The dialog has no title bar; the title shows in the message line unless a message is set.
        if (message == null) {
            message = title;
        }
    }

    /**
     * A null text keeps the earlier or layout text, while the listener is always replaced; passing
     * null leaves the cancel button inert.
     */
    public void setCancelButton(String cancelText, SelfDialogMix.onNoOnclickListener noListener) {
        if (cancelText != null) {
            this.cancelText = cancelText;
        }
        this.noListener = noListener;
    }

    /**
     * Same rule as setCancelButton: a null text is ignored and the listener is replaced.
     */
    public void setCommitButton(String commitText, SelfDialogMix.onYesOnclickListener yesListener) {
        if (commitText != null) {
            this.commitText = commitText;
        }
        this.yesListener = yesListener;
    }

    /**
     * Replaces all six options at once, so each call must pass the full set; only initViews reads
     * them, so this must come before the first show.
     */
    public void setExtraOptions(boolean showSwitcher, CompoundButton.OnCheckedChangeListener checkedChangeListener, boolean showUserInfo, View.OnClickListener extraClickListener, boolean showNotice, String noticeContent) {
        this.showSwitcher = showSwitcher;
        this.checkedChangeListener = checkedChangeListener;
        this.showUserInfo = showUserInfo;
        this.extraClickListener = extraClickListener;
        this.showNotice = showNotice;
        this.noticeContent = noticeContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initViews, which looks up views inside this layout.
        setContentView(layoutRes);
        // Outside touches cannot close the dialog, and the back key is swallowed below.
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
        return super.onKeyDown(keyCode, event);
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
