/*
 * The constructor builds the whole dialog from dialog_edit_userinfo with no title bar and wires
 * both buttons, so only show() is left to call. An empty or all-space entry keeps the dialog open
 * and shows a toast that names the field by the given title.
 */
package com.pelmevia.kfgj.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.utils.ToastUtils;

/**
 * Edits one text field of the user's profile: title above, the current content to change, and
 * OK (sure() with the trimmed text, when not empty) or cancel.
 */
public class EditUserInfoDialog extends Dialog {

    public interface EditDialogCallBack {
        void sure(String content);
    }

    public EditUserInfoDialog(final Context context, String content, String title, final EditDialogCallBack callBack) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_userinfo);
        ((TextView) findViewById(R.id.tv_edituserinfo_title)).setText(title);
        final EditText editText = findViewById(R.id.et_edituserinfo_content);
        editText.setText(content);
        // Puts the caret after the prefilled text, so typing appends to it.
        editText.setSelection(editText.getText().length());
        findViewById(R.id.tv_edituserinfo_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_edituserinfo_sure).setOnClickListener(v -> {
            String text = editText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                ToastUtils.toast(context, "请输入" + title);
                return;
            }
            // The callback gets the trimmed text before the dialog is dismissed.
            callBack.sure(text);
            dismiss();
        });
    }
}
