/*
 * Bottom dialog with an on-screen numeric keypad for entering one health reading, or two for the
 * "xueya" type. The healthType given to the constructor sets the titles and units and hides the
 * decimal key for whole-number types. The soft keyboard is kept closed, so text changes only
 * through keypad clicks. Each click edits one of two StringBuffers, chosen by isInput, which the
 * focus listeners set, and onClick then copies that buffer into its EditText. OK sends the text to
 * the OnItemClickListener and closes the dialog, while cancel closes it without a result.
 */
package com.pelmevia.kfgj.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.utils.ToastUtils;

public class BottomDialogFr extends DialogFragment implements View.OnClickListener {

    private Window window;
    private View frView;
    private Button bt1, bt2, bt3, bt4, bt5, bt6, bt7, bt8, bt9,bt0,btdian;
    /**
     * Called once, on a successful OK, and must be set, since onClick calls it without a null
     * check.
     */
    private OnItemClickListener onItemClickListener;
    private String healthType;
    private RelativeLayout rlDel, rlCancle, rlOk;
    private EditText mTvInput,mTvInput1;
    private TextView mTvUnit,mTvUnit1,mTvTitle,mTvTitle1;
    private RelativeLayout mRl1;
    /**
     * Text of the first value. The EditText only mirrors this buffer, and this buffer, not the
     * field text, is what OK sends.
     */
    private StringBuffer stringBuffer =new StringBuffer();
    /**
     * Text of the second value, used only in the two-field "xueya" layout.
     */
    private StringBuffer stringBuffer1 =new StringBuffer();
    /**
     * Picks the target buffer: 1 means the first field and any other value the second. It starts
     * at 1 so keys pressed before any focus change fill the first field.
     */
    private int isInput =1;

    /**
     * healthType picks the layout and must not be null. mContext is used only for the empty-input
     * toast.
     */
    public BottomDialogFr(OnItemClickListener onItemClickListener,String healthType,Context mContext) {
        this.onItemClickListener = onItemClickListener;
        this.healthType=healthType;
        this.mContext=mContext;
    }

    /**
     * Used by the system when it restores the dialog, as after a rotation. The listener and type
     * are not kept, so onCreate closes the restored dialog.
     */
    public BottomDialogFr() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (onItemClickListener == null) {
            dismiss();
        }
    }

    /**
     * Receives a single value such as "72", or for "xueya" two values joined as "120x80".
     */
    public interface OnItemClickListener {
        void onItemClick(String str);
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the title bar; window features must be requested before the dialog's content is
        // set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        frView = inflater.inflate(R.layout.dialog_fr_bottom, null);
        mTvInput =(EditText)frView.findViewById(R.id.tv_input);
        mTvInput1 = (EditText)frView.findViewById(R.id.tv_input1);
        // Keeps the system keyboard closed on focus so only the keypad edits; this call needs API
        // 21, hence the RequiresApi annotation.
        mTvInput.setShowSoftInputOnFocus(false);
        mTvInput1.setShowSoftInputOnFocus(false);

        mTvInput.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                //此处为得到焦点时的处理内容
                if (hasFocus) {
                    // Focusing the first field routes later keypad clicks to stringBuffer.
                    isInput=1;
                    Log.e("abc", "et1获取到焦点了。。。。。。");
                } else {
                    //此处为失去焦点时的处理内容
                    Log.e("abc", "et1失去焦点了。。。。。。");
                }
            }
        });
        mTvInput1.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                //此处为得到焦点时的处理内容
                if (hasFocus) {
                    // Focusing the second field sets a value other than 1, which routes clicks to
                    // stringBuffer1.
                    isInput=2;
                    Log.e("abc", "et1获取到焦点了。。。。。。");
                } else {
                    //此处为失去焦点时的处理内容
                    Log.e("abc", "et1失去焦点了。。。。。。");
                }
            }
        });

        btdian=(Button)frView.findViewById(R.id.bt_dian);
        mTvUnit =(TextView)frView.findViewById(R.id.tv_unit);
        mTvTitle =(TextView)frView.findViewById(R.id.tv_title);
        mTvUnit1 =(TextView)frView.findViewById(R.id.tv_unit1);
        mTvTitle1 =(TextView)frView.findViewById(R.id.tv_title1);
        mRl1=(RelativeLayout)frView.findViewById(R.id.rl1);
        // An unmatched type keeps the layout's default labels and the decimal key, and a null type
        // throws here.
        if (healthType.equals("tz")){
            mTvUnit.setText("公斤");
            mTvTitle.setText("体重");
        }else if (healthType.equals("xl")){
            mTvUnit.setText("次/分");
            mTvTitle.setText("心率");
            // Heart rate, blood pressure and step goal take whole numbers, so the decimal key is
            // hidden for them.
            btdian.setVisibility(View.GONE);
        }else if (healthType.equals("xy")){
            mTvUnit.setText("%");
            mTvTitle.setText("血氧");
        }else if (healthType.equals("tw")){
            mTvUnit.setText("℃");
            mTvTitle.setText("体温");
        }else if (healthType.equals("xueya")){
            mTvUnit.setText("毫米汞柱");
            mTvTitle.setText("高压");
            mTvUnit1.setText("毫米汞柱");
            mTvTitle1.setText("低压");
            // Only "xueya" shows the second title and row, turning on the two-value mode.
            mTvTitle1.setVisibility(View.VISIBLE);
            mRl1.setVisibility(View.VISIBLE);
            btdian.setVisibility(View.GONE);
        }else if (healthType.equals("bs")){
            mTvUnit.setText("步");
            mTvTitle.setText("设定目标");
            btdian.setVisibility(View.GONE);
        }
        bt1 = (Button) frView.findViewById(R.id.bt_1);
        bt2 = (Button) frView.findViewById(R.id.bt_2);
        bt3 = (Button) frView.findViewById(R.id.bt_3);
        bt4 = (Button) frView.findViewById(R.id.bt_4);
        bt5 = (Button) frView.findViewById(R.id.bt_5);
        bt6 = (Button) frView.findViewById(R.id.bt_6);
        bt7 = (Button) frView.findViewById(R.id.bt_7);
        bt8 = (Button) frView.findViewById(R.id.bt_8);
        bt9 = (Button) frView.findViewById(R.id.bt_9);
        bt0 = (Button) frView.findViewById(R.id.bt_0);
        rlDel = frView.findViewById(R.id.rl_del);
        rlCancle = frView.findViewById(R.id.rl_quxiao);
        rlOk = frView.findViewById(R.id.rl_ok);
        // The keys, OK, cancel and delete all share this fragment's onClick.
        rlOk.setOnClickListener(this);
        rlCancle.setOnClickListener(this);
        bt1.setOnClickListener(this);
        bt2.setOnClickListener(this);
        bt3.setOnClickListener(this);
        bt4.setOnClickListener(this);
        bt5.setOnClickListener(this);
        bt6.setOnClickListener(this);
        bt7.setOnClickListener(this);
        bt8.setOnClickListener(this);
        bt9.setOnClickListener(this);
        bt0.setOnClickListener(this);
        btdian.setOnClickListener(this);
        rlDel.setOnClickListener(this);
        return frView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs in onStart, when the dialog window exists, so the width and gravity apply
        // before it is shown.
        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);//把dialog背景设置为全透明
        window.setWindowAnimations(R.style.bottomDialog);//设置弹出动画
        WindowManager.LayoutParams attributes = window.getAttributes();//获取窗口属性
        attributes.gravity = Gravity.BOTTOM;//底部弹出
        attributes.width = getResources().getDisplayMetrics().widthPixels;//窗口的宽度
        window.setAttributes(attributes);//将设置好的属性set回去
    }

    /**
     * Context for toasts, set only by the listener constructor.
     */
    private Context mContext;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_ok:
                // Blood pressure needs both values. Example: buffers "120" and "80" give "120x80".
                if (healthType.equals("xueya")) {
                    // An empty field shows a toast and keeps the dialog open, so the user can go
                    // on typing.
                    if (TextUtils.isEmpty(stringBuffer)|| TextUtils.isEmpty(stringBuffer1)) {
                        ToastUtils.toast(mContext,"请输入数据");
                    } else {
                        onItemClickListener.onItemClick(stringBuffer.toString()+"x"+stringBuffer1.toString());
                        dismiss();
                    }
                }else {
                    // Only emptiness is checked, and the text is sent as typed, dots included.
                    if (TextUtils.isEmpty(stringBuffer)) {
                        ToastUtils.toast(mContext,"请输入数据");
                    } else {
                        onItemClickListener.onItemClick(stringBuffer.toString());
                        dismiss();
                    }
                }

                break;
            case R.id.rl_quxiao:

                // Cancel closes the dialog without calling the listener, so the entered text is
                // discarded.
                dismiss();
                break;
            case R.id.bt_1:
                // Each digit key appends to the buffer of the field that last took focus, with no
                // length limit.
                if (isInput==1) {
                    stringBuffer.append(1) ;
                } else {
                    stringBuffer1.append(1) ;
                }
                break;
            case R.id.bt_2:
                if (isInput==1) {
                    stringBuffer.append(2) ;
                } else {
                    stringBuffer1.append(2) ;
                }
                break;
            case R.id.bt_3:
                if (isInput==1) {
                    stringBuffer.append(3) ;
                } else {
                    stringBuffer1.append(3) ;
                }
                break;
            case R.id.bt_4:
                if (isInput==1) {
                    stringBuffer.append(4) ;
                } else {
                    stringBuffer1.append(4) ;
                }
                break;
            case R.id.bt_5:
                if (isInput==1) {
                    stringBuffer.append(5) ;
                } else {
                    stringBuffer1.append(5) ;
                }
                break;
            case R.id.bt_6:
                if (isInput==1) {
                    stringBuffer.append(6) ;
                } else {
                    stringBuffer1.append(6) ;
                }
                break;
            case R.id.bt_7:
                if (isInput==1) {
                    stringBuffer.append(7) ;
                } else {
                    stringBuffer1.append(7) ;
                }
                break;
            case R.id.bt_8:
                if (isInput==1) {
                    stringBuffer.append(8) ;
                } else {
                    stringBuffer1.append(8) ;
                }
                break;
            case R.id.bt_9:
                if (isInput==1) {
                    stringBuffer.append(9) ;
                } else {
                    stringBuffer1.append(9) ;
                }
                break;
            case R.id.bt_0:
                if (isInput==1) {
                    stringBuffer.append(0) ;
                } else {
                    stringBuffer1.append(0) ;
                }
                break;
            case R.id.bt_dian:
                if (isInput==1) {
                    // The dot is appended each time it is pressed; it is hidden only for
                    // whole-number types.
                    stringBuffer.append(".") ;
                } else {
                    stringBuffer1.append(".") ;
                }
                break;
            case R.id.rl_del:
                if (isInput==1) {
                     // Delete drops the last character and does nothing on an empty buffer, so it
                     // never deletes at index -1.
                     if (!TextUtils.isEmpty(stringBuffer)) {
                         stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
                     }
                } else {
                    if (!TextUtils.isEmpty(stringBuffer1)) {
                        stringBuffer1.delete(stringBuffer1.length() - 1, stringBuffer1.length());
                    }
                }
                break;
        }
        // After every click the active field is rewritten from its buffer and the cursor moved to
        // the end. Example: buffer "36.5" sets the text "36.5" and selection 4.
        if (isInput==1) {
            mTvInput.setText(stringBuffer.toString());
            mTvInput.setSelection(stringBuffer.length());
        } else {
            mTvInput1.setText(stringBuffer1.toString());
            mTvInput1.setSelection(stringBuffer1.length());
        }
    }


}
