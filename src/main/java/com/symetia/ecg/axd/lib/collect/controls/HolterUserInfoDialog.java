/*
 * Shows a modal form for a name, a sex choice and an age, and passes the entered values to a
 * RightTvEvent when the right-hand view is tapped. The constructor inflates the layout, binds
 * views and attaches listeners at once, so the views exist before the dialog is shown. The sex
 * buttons write the shared sex field ("1" or "2"). The right handler reads and checks the edit
 * texts, then either calls the listener or cancels the dialog, and the left view forwards to
 * LeftTvEvent. Back presses and outside touches do not close it.
 */
package com.symetia.ecg.axd.lib.collect.controls;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.symetia.ecg.axd.lib.R;

public class HolterUserInfoDialog extends Dialog {
    private TextView leftEventView;
    private TextView rightEventView;
    private EditText nameEdit;
    private RadioButton manButton;
    private RadioButton womanButton;
    private EditText ageEdit;

    /**
     * sex "1" matches the man button, which updateSexButtons paints selected in the constructor.
     * name and age are overwritten from the edit texts on each right click.
     */
    private String name = "";
    private String sex = "1";
    private String age = "0";
    private LeftTvEvent leftListener;
    private RightTvEvent rightListener;

    /**
     * All setup happens here rather than in onCreate. Handlers read leftListener and rightListener
     * at click time, so listeners can be set at any point before a tap.
     */
    public HolterUserInfoDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.wr_holter_user_info);
        setCanceledOnTouchOutside(false);

        bindViews();
        setListeners();

        updateSexButtons();
    }

    private void bindViews() {
        nameEdit = findViewById(R.id.holter_name_info);
        manButton = findViewById(R.id.sex_man);
        womanButton = findViewById(R.id.sex_women);
        ageEdit = findViewById(R.id.holter_age_info);
        leftEventView = findViewById(R.id.left_event_tv);
        rightEventView = findViewById(R.id.right_event_tv);
    }

    private void setListeners() {
        leftEventView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("blb", "left click 1");
                if (leftListener != null) {
                    Log.i("blb", "left click");
                    leftListener.leftTvEvent();
                }
            }
        });

        manButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either button sets sex to "2" for the woman button and "1" for the man button.
                if (v == womanButton) {
                    sex = "2";
                    manButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
                    womanButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_selected);
                }
                else {
                    sex = "1";
                    manButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_selected);
                    womanButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
                }
            }
        });

        womanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the clicked woman button here, so this branch sets sex to "2".
                if (v == womanButton) {
                    sex = "2";
                    manButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
                    womanButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_selected);
                }
                else {
                    sex = "1";
                    manButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_selected);
                    womanButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
                }
            }
        });

        rightEventView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is read or validated while no listener is set, so tapping the view then
                // has no effect.
                if (rightListener != null ) {
                    Log.i("blb", "right click");
                    // Trimming means " Ann " is checked and passed as "Ann", and a name of only
                    // spaces becomes empty.
                    name = nameEdit.getText().toString().trim();
                    age = ageEdit.getText().toString().trim();

                    // Accepts 1 to 19 characters after trimming. Outside that range a toast is
                    // shown, the dialog is cancelled and the listener is not called.
                    if (name == null || name.length() == 0 || name.length() >= 20) {
                        Toast.makeText(getContext(), "用户名不能为空!", Toast.LENGTH_SHORT).show();
                        cancel();
                        return;
                    }

                    // Parsing is only a check: " 42 " trims to "42" and passes, "-5" passes, and
                    // "" or "4a" throw NumberFormatException and cancel the dialog.
                    try {
                        Integer.parseInt(age);
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "年龄输入错误!", Toast.LENGTH_SHORT).show();
                        cancel();
                        return;
                    }

                    // The listener receives the trimmed age string, not a parsed int, and the
                    // dialog stays open after success.
                    rightListener.rightTvEvent(name, sex, age);
                }
            }
        });
    }

    /**
     * Any value other than "1" (compared ignoring case) paints the woman button selected.
     */
    private void updateSexButtons() {
        if (sex.equalsIgnoreCase("1")) {
            manButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_selected);
            womanButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
        } else {
            manButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
            womanButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_selected);
        }
    }

    public void setLeftListener(LeftTvEvent leftListener) {
        this.leftListener = leftListener;
    }

    public void setRightListener(RightTvEvent rightListener) {
        this.rightListener = rightListener;
    }

    public interface LeftTvEvent {
        void leftTvEvent();
    }

    public interface RightTvEvent {
        void rightTvEvent(String name, String sex, String age);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the dialog closes through its own view handlers or the caller
        // rather than the Back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i("blb", "-----key event back");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
