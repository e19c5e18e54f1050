// Stand-in for ActionSheet (com.guoqi.actionsheet, not served by any registry): a dialog at the
// bottom of the screen offering the camera (200) and the album (100), which it reports through
// onClick; cancel reports 300.
package com.guoqi.actionsheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows an untitled, full-width dialog pinned to the bottom with three stacked rows; tapping a row
 * dismisses the dialog before passing its code to onClick, so cancelListener fires only when the
 * dialog is cancelled (for example with Back), never from the last row.
 */
public class ActionSheet {

    public static final int CHOOSE_PICTURE = 100;
    public static final int TAKE_PICTURE = 200;
    public static final int CANCEL = 300;

    public interface OnActionSheetSelected {
        void onClick(int whichButton);
    }

    public static Dialog showSheet(Activity context, OnActionSheetSelected actionSheetSelected, DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        String[] texts = {"拍照", "从相册选择", "取消"};
        int[] results = {TAKE_PICTURE, CHOOSE_PICTURE, CANCEL};
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < texts.length; i++) {
            TextView item = new TextView(context);
            item.setText(texts[i]);
            item.setTextSize(17);
            item.setTextColor(i == texts.length - 1 ? Color.DKGRAY : Color.rgb(0x05, 0x7D, 0xFF));
            item.setGravity(Gravity.CENTER);
            item.setBackgroundColor(Color.WHITE);
            item.setPadding(0, (int) (14 * density), 0, (int) (14 * density));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = (int) ((i == texts.length - 1 ? 8 : 1) * density);
            final int result = results[i];
            item.setOnClickListener(v -> {
                dialog.dismiss();
                actionSheetSelected.onClick(result);
            });
            sheet.addView(item, lp);
        }
        dialog.setContentView(sheet);
        dialog.setOnCancelListener(cancelListener);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        return dialog;
    }
}
