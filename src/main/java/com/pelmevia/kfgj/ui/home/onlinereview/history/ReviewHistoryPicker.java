/*
 * Wraps a one-level wheel picker that shows review stage names and reports the chosen index back
 * to the caller's listener. The constructor collects the names and picks a starting index before
 * getInstance builds the picker. The layout's finish view confirms the choice, which reaches the
 * caller through the builder's select listener. show and dismiss only act when the picker's
 * showing state requires it.
 */
package com.pelmevia.kfgj.ui.home.onlinereview.history;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.bean.ReviewStageOptions;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

public class ReviewHistoryPicker {
    private Activity activity;
    private ArrayList<String> mOptionList;
    /**
     * The index the wheel starts on; it stays 0 when no option has choice_flag "1".
     */
    private int options1 = 0;

    public ReviewHistoryPicker(Activity activity, List<ReviewStageOptions.ReviewOptionsItem> options, OnPickerOptionsClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        mOptionList = new ArrayList<>();

        for (int i = 0; i < options.size(); i++) {
            mOptionList.add(options.get(i).stage_name);
            // Later matches overwrite earlier ones, so the last flagged stage wins. For example,
            // flags "1","0","1" give options1 = 2.
            if (options.get(i).choice_flag.equals("1")) {
                options1 = i;
            }
        }

        // Must run last, because the builder reads options1 and setPicker reads mOptionList, and
        // the loop above fills both.
        getInstance();
    }

    private OptionsPickerView pvOptions;
    private OnPickerOptionsClickListener listener;

    public interface OnPickerOptionsClickListener {
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    private OptionsPickerView getInstance() {
        pvOptions = new OptionsPickerBuilder(activity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (listener != null) listener.onOptionsSelect(options1, option2, options3, v);
            }
        })
                .setDividerColor(Color.parseColor("#BBBBBB"))
                .setBgColor(Color.parseColor("#F5F5F5"))
                .setLineSpacingMultiplier(1.8f)
                .setTextColorCenter(Color.parseColor("#333333"))
                .isCenterLabel(true)
                .setLabels("", "", "")//设置选择的三级单位
                .setTitleText("标题文字")
                .setSelectOptions(options1)
                .setLayoutRes(R.layout.item_picker_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // The custom layout's finish view confirms the choice: returnData hands
                        // the current wheel position to the select listener built above, then the
                        // picker closes.
                        v.findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvOptions.returnData();
                                pvOptions.dismiss();
                            }
                        });
                    }
                })
                .build();
        pvOptions.setPicker(mOptionList);
        return pvOptions;
    }

    public void dismiss() {
        // Both show and dismiss check isShowing, so calling either twice in a row does nothing the
        // second time.
        if (pvOptions != null && pvOptions.isShowing()) {
            pvOptions.dismiss();
        }
    }

    public void show() {
        if (pvOptions != null && !pvOptions.isShowing()) {
            pvOptions.show();
        }
    }
}
