/*
 * Shows a modal dialog where the user picks a paper speed, a calibration scale and a set of filter
 * toggles, then passes the choices to a RightListener on confirm. Callers load state with
 * setFilterState and register the cancel listener before the dialog is first shown. onCreate then
 * inflates the layout, binds views, attaches listeners and paints the stored state with
 * updateViews. Click handlers edit the shared fields and repaint backgrounds directly, keeping ZHP
 * exclusive of the other filters and the two muscle filters exclusive of each other. The class
 * never dismisses itself, and Back and outside touches do not close it.
 */
package com.symetia.ecg.axd.lib.collect.controls;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.symetia.ecg.axd.lib.R;

public class FilterDialog extends Dialog {
    private RadioGroup paperSpeedGroup;
    private RadioGroup calibrationScaleGroup;
    private RadioButton zhpFilterButton;
    private RadioButton freFilterButton;
    private RadioButton baseFilterButton;
    private RadioButton muscleFilter35Button;
    private RadioButton muscleFilter25Button;
    private TextView cancelButton;
    private TextView confirmButton;

    /**
     * updateViews checks a button only when a value exactly equals one of the constants the
     * listeners store, so a value like 30F leaves every paper speed button untouched.
     */
    private float paperSpeed = 25F;
    private float calibrationScale = 1.0F;
    /**
     * ZHP starts on with every other filter off, which matches the rule that turning ZHP on clears
     * the rest.
     */
    private boolean zhpFilterSelected = true;
    private boolean freFilterSelected;
    private boolean baseFilterSelected;
    /**
     * These toggle flags record each muscle button's on/off state for the click handlers, while
     * muscleFilterMode is what the confirm callback reports; every handler that changes one
     * updates the other to match.
     */
    private boolean muscleFilter35Selected;
    private boolean muscleFilter25Selected;
    private int muscleFilterMode; // 0 - none, 1 - muscleFilter25, 2 - muscleFilter35

    /**
     * Read only once, when setListeners runs inside onCreate, so setCancelListener must be called
     * before the dialog is first shown. rightListener, by contrast, is read at click time.
     */
    private View.OnClickListener cancelListener;
    private RightListener rightListener;

    private String tag = "FilterDialog";

    public FilterDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Pushes the stored fields into the freshly inflated views. It runs after setListeners, so
     * calling setChecked also fires the group listeners, which write the same values back.
     */
    private void updateViews() {
        // 0 means no matching button, e.g. 12.5F maps to paperSpeed12_5 but 30F maps to nothing
        // and no button is checked.
        int paperSpeedCheckId = 0;
        if (paperSpeed == 25F) paperSpeedCheckId = R.id.paperSpeed25;
        else if (paperSpeed == 12.5F) paperSpeedCheckId = R.id.paperSpeed12_5;
        else if (paperSpeed == 50F) paperSpeedCheckId = R.id.paperSpeed50;
        if (paperSpeedCheckId != 0)
            ((RadioButton)findViewById(paperSpeedCheckId)).setChecked(true);
        int calibrationScaleId = 0;
        // The Auto button stores 0F, so a scale of 0 maps back to it.
        if (calibrationScale == 1F) calibrationScaleId = R.id.calibrationScale10;
        else if (calibrationScale == 0.5F) calibrationScaleId = R.id.calibrationScale5;
        else if (calibrationScale == 2.0F) calibrationScaleId = R.id.calibrationScale20;
        else if (calibrationScale == 0F) calibrationScaleId = R.id.calibrationScaleAuto;
        if (calibrationScaleId != 0)
            ((RadioButton)findViewById(calibrationScaleId)).setChecked(true);

        // ZHP-Filter
        if (zhpFilterSelected) {
            findViewById(R.id.zhpFilterContent).setBackgroundResource(R.drawable.paper_speed_bg_selector_selected);
        } else {
            findViewById(R.id.zhpFilterContent).setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
        }

        if (freFilterSelected) {
            findViewById(R.id.FreFilterContent).setBackgroundResource(R.drawable.paper_speed_bg_selector_selected);
        } else {
            findViewById(R.id.FreFilterContent).setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
        }

        if (baseFilterSelected) {
            findViewById(R.id.baseFilterContent).setBackgroundResource(R.drawable.paper_speed_bg_selector_selected);
        } else {
            findViewById(R.id.baseFilterContent).setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
        }

        // Mode 0 clears both muscle buttons, while modes 1 and 2 only paint the matching button
        // selected.
        if (muscleFilterMode == 0) {
            findViewById(R.id.muscleFilter35).setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
            findViewById(R.id.muscleFilter25).setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
        } else if (muscleFilterMode == 1) {
            findViewById(R.id.muscleFilter25).setBackgroundResource(R.drawable.paper_speed_bg_selector_selected);
        } else if (muscleFilterMode == 2) {
            findViewById(R.id.muscleFilter35).setBackgroundResource(R.drawable.paper_speed_bg_selector_selected);
        }
    }

    /**
     * Caches the views the click handlers use. It must run after setContentView in onCreate,
     * because findViewById only finds views in the inflated layout.
     */
    private void bindViews() {
        paperSpeedGroup = findViewById(R.id.paperSpeedRG);
        calibrationScaleGroup = findViewById(R.id.calibrationScaleRG);
        zhpFilterButton = findViewById(R.id.zhpFilterContent);
        freFilterButton = findViewById(R.id.FreFilterContent);
        baseFilterButton = findViewById(R.id.baseFilterContent);

        muscleFilter35Button = findViewById(R.id.muscleFilter35);
        muscleFilter25Button = findViewById(R.id.muscleFilter25);

        cancelButton = findViewById(R.id.cancelDialog);
        confirmButton = findViewById(R.id.confirmDialog);
    }

    /**
     * Each handler updates the fields immediately, so confirm reports whatever the user left
     * selected, not a snapshot taken when the dialog opened.
     */
    private void setListeners() {
        if (paperSpeedGroup != null) {
            paperSpeedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Only the three known ids change paperSpeed. Any other id, such as -1 when
                    // the group is cleared, keeps the previous value.
                    if (checkedId == R.id.paperSpeed12_5) paperSpeed = 12.5F;
                    else if (checkedId == R.id.paperSpeed25) paperSpeed = 25F;
                    else if (checkedId == R.id.paperSpeed50) paperSpeed = 50F;
                    Log.i("blb", tag + " checkedId:" + checkedId + ", " + R.id.paperSpeed12_5 + ", , " + R.id.paperSpeed25 + ", " + R.id.paperSpeed50);
                }
            });
        }

        calibrationScaleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.calibrationScale5) calibrationScale = 0.5F;
                else if (checkedId == R.id.calibrationScale10) calibrationScale = 1.0F;
                else if (checkedId == R.id.calibrationScale20) calibrationScale = 2.0F;
                else if (checkedId == R.id.calibrationScaleAuto) calibrationScale = 0F;
            }
        });

        // Turning ZHP on clears fre, base, both muscle flags and muscleFilterMode. Turning it off
        // clears nothing else, so all filters can end up off.
        zhpFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zhpFilterSelected = !zhpFilterSelected;
                if (zhpFilterSelected) {
                    zhpFilterButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_selected);
                    freFilterSelected = false;
                    freFilterButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
                    baseFilterSelected = false;
                    baseFilterButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
                    muscleFilterMode = 0;
                    muscleFilter25Selected = false;
                    muscleFilter35Selected = false;
                    muscleFilter35Button.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
                    muscleFilter25Button.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
                } else
                    zhpFilterButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
            }
        });

        // Fre and base may both be on together, and turning either one on clears only ZHP.
        freFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                freFilterSelected = !freFilterSelected;
                if (freFilterSelected) {
                    freFilterButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_selected);
                    zhpFilterSelected = false;
                    zhpFilterButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
                } else
                    freFilterButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
            }
        });

        baseFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseFilterSelected = !baseFilterSelected;
                if (baseFilterSelected) {
                    baseFilterButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_selected);
                    zhpFilterSelected = false;
                    zhpFilterButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
                } else
                    baseFilterButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
            }
        });

        // Turning 25 on sets mode 1 and clears 35 and ZHP. Turning it off resets the mode to 0
        // only if 35 is off.
        muscleFilter25Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muscleFilter25Selected = !muscleFilter25Selected;
                if (muscleFilter25Selected) {
                    muscleFilter25Button.setBackgroundResource(R.drawable.paper_speed_bg_selector_selected);

                    zhpFilterSelected = false;
                    zhpFilterButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
                    muscleFilterMode = 1;
                    muscleFilter35Selected = false;
                    muscleFilter35Button.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
                } else {
                    muscleFilter25Button.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
                    if (!muscleFilter35Selected)
                        muscleFilterMode = 0;
                }
            }
        });

        // Same logic as the 25 handler, but with mode 2 and the roles of the two muscle buttons
        // swapped.
        muscleFilter35Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muscleFilter35Selected = !muscleFilter35Selected;
                if (muscleFilter35Selected) {
                    muscleFilter35Button.setBackgroundResource(R.drawable.paper_speed_bg_selector_selected);

                    zhpFilterSelected = false;
                    zhpFilterButton.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
                    muscleFilterMode = 2;
                    muscleFilter25Selected = false;
                    muscleFilter25Button.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
                } else {
                    muscleFilter35Button.setBackgroundResource(R.drawable.paper_speed_bg_selector_unselected);
                    if (!muscleFilter25Selected)
                        muscleFilterMode = 0;
                }
            }
        });

        cancelButton.setOnClickListener(cancelListener);

        // Reports the current fields to rightListener without dismissing the dialog. With no
        // listener set, the click does nothing.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.rightListener(paperSpeed, calibrationScale,
                            zhpFilterSelected, freFilterSelected, baseFilterSelected, muscleFilterMode);
                }
            }
        });
    }

    /**
     * Stores state that the views pick up in the next onCreate. A selected ZHP filter wins and
     * clears the others, so zhp=true with mode 2 stores mode 0. The per-button toggle flags follow
     * the stored muscleFilterMode.
     */
    public void setFilterState(float paperSpeed, float calibrationScale, boolean zhpFilterSelected, boolean freFilterSelected,
                               boolean baseFilterSelected, int muscleFilterMode) {
        // No range check is made: a mode outside 0..2 is stored as given, and updateViews then
        // paints no muscle button selected.
        this.paperSpeed = paperSpeed;
        this.calibrationScale = calibrationScale;
        this.zhpFilterSelected = zhpFilterSelected;
        this.freFilterSelected = freFilterSelected;
        this.baseFilterSelected = baseFilterSelected;
        this.muscleFilterMode = muscleFilterMode;

        if (this.zhpFilterSelected) {
            this.freFilterSelected = false;
            this.baseFilterSelected = false;
            this.muscleFilterMode = 0;
        }
        this.muscleFilter25Selected = this.muscleFilterMode == 1;
        this.muscleFilter35Selected = this.muscleFilterMode == 2;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setRightListener(RightListener rightListener) {
        this.rightListener = rightListener;
    }

    /**
     * Order matters: views are bound before listeners use them, and updateViews runs last so the
     * state from setFilterState replaces the layout defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wr_filter_dialog_layout);
        // Together with onKeyDown swallowing Back, this leaves the cancel and confirm listeners,
        // or the caller, as the way to close the dialog.
        setCanceledOnTouchOutside(false);

        bindViews();
        setListeners();
        updateViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back so the default Dialog handling never cancels the dialog;
        // all other keys fall through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i("blb", "-----key event back");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirm callback: muscleFilterMode uses the field's 0/1/2 codes, and a calibrationScale of 0
     * stands for the Auto button.
     */
    public interface RightListener {
        void rightListener(float paperSpeed, float calibrationScale, boolean zhpFilterSelected, boolean freFilterSelected,
                           boolean baseFilterSelected, int muscleFilterMode);
    }
}
