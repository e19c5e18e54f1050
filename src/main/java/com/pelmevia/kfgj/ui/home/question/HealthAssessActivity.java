/*
 * Shows a health assessment built from a HealthDataHomeBean passed in the launching intent under
 * "data". initView reads the bean and finds the views. initData then parses the readings into the
 * int fields, places the BMI marker using a left margin from getLeft, fills the text views, and
 * picks one image per reading with setImgBs, setImgXueya and setImgXinlv. The bean must be present
 * and its numeric strings parseable, since initData reads them without checks. The IQuestionV
 * callbacks are left empty.
 */
package com.pelmevia.kfgj.ui.home.question;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.HealthDataHomeBean;
import com.pelmevia.kfgj.bean.QuestionBean;
import com.pelmevia.kfgj.bean.UploadQuestionBean;
import com.pelmevia.kfgj.manager.TitleBarManager;

public class HealthAssessActivity extends BaseActivity<QuestionP> implements IQuestionV {
    private HealthDataHomeBean healthDataHomeBean;
    private double bmi;// bmi
    private int bs;// 步数
    /**
     * Parsed from getSbp; drives the tv_gy text and the gaoya image.
     */
    private int dy;
    /**
     * Parsed from getDbp; drives the tv_dy text and the diya image.
     */
    private int gy;
    private int xl;// 心率
    private ImageView mIvBmiIndex, mIvBs, mIvDiya, mIvGaoya, mIvXinlv;
    private TextView mTvBushu, mTvBMI, mTvXl, mTvGy, mTvDy, mTvNum, mTvJianyi;


    @Override
    public int getLayoutId() {
        return R.layout.activity_health_assess;
    }

    @Override
    public void initView() {
        healthDataHomeBean = (HealthDataHomeBean) getIntent().getSerializableExtra("data");
        RelativeLayout include_accountInfo_titlebar = findViewById(R.id.include_accountinfo_titlebar);
        new TitleBarManager.Builder(include_accountInfo_titlebar, "健康评估").goBlackBack(this);
        mIvBmiIndex = findViewById(R.id.iv_bmi_index);
        mIvBs = findViewById(R.id.iv_bs);
        mIvDiya = findViewById(R.id.iv_diya);
        mIvGaoya = findViewById(R.id.iv_gaoya);
        mIvXinlv = findViewById(R.id.iv_xinlv);
        mTvBushu = findViewById(R.id.tv_bs);
        mTvBMI = findViewById(R.id.tv_bmi);
        mTvXl = findViewById(R.id.tv_xinlv);
        mTvGy = findViewById(R.id.tv_gy);
        mTvDy = findViewById(R.id.tv_dy);
        mTvNum = findViewById(R.id.tv_heath_num);
        mTvJianyi = findViewById(R.id.tv_jianyi);

    }

    @Override
    public QuestionP initPresenter() {
        presenter = new QuestionP(this);
        return presenter;
    }

    @Override
    public void initData() {
        // A null string leaves the field at 0, which picks that reading's 0 image. The text is
        // parsed as a double and truncated, so "72.9" becomes 72.
        if (healthDataHomeBean.getModel().getHealthItemData().getStepNum() != null) {
            bs = (int) Double.parseDouble(healthDataHomeBean.getModel().getHealthItemData().getStepNum());
        }
        if (healthDataHomeBean.getModel().getHealthItemData().getSbp() != null) {
            dy = (int) Double.parseDouble(healthDataHomeBean.getModel().getHealthItemData().getSbp());
        }
        if (healthDataHomeBean.getModel().getHealthItemData().getDbp() != null) {
            gy = (int) Double.parseDouble(healthDataHomeBean.getModel().getHealthItemData().getDbp());
        }
        if (healthDataHomeBean.getModel().getHealthItemData().getHr() != null) {
            xl = (int) Double.parseDouble(healthDataHomeBean.getModel().getHealthItemData().getHr());
        }
        bmi = healthDataHomeBean.getModel().getHealthItemData().getBmi();
        // getLeft returns dp, and applyDimension turns that into pixels for this screen's density
        // before it is used as a margin.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getLeft(bmi), getResources().getDisplayMetrics());
        int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 115, getResources().getDisplayMetrics());
        // The new params carry no layout rules, so the marker's place comes only from these two
        // margins.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(left, top, 0, 0);
        mIvBmiIndex.setLayoutParams(params);
        mTvBushu.setText(bs + "");
        mTvBMI.setText("您的BMI为“" + bmi + "”");
        mTvXl.setText(xl + "");
        // The tv_gy text shows dy and tv_dy shows gy, the same pairing setImgXueya uses for the
        // gaoya and diya images.
        mTvGy.setText(dy + "");
        mTvDy.setText(gy + "");
        mTvNum.setText(healthDataHomeBean.getModel().getAssessData().getAssess_number());
        mTvJianyi.setText("建议：" + healthDataHomeBean.getModel().getAssessData().getAssess_suggest());

        setImgBs(bs);
        setImgXueya(gy, dy);
        setImgXinlv(xl);
    }


    /**
     * 计算bmi指数的定位
     */
    private int getLeft(double bmi) {
        int left = 0;
        int start = 35; // 0的偏移
        // A BMI of exactly 0 puts the marker at the zero offset of 35 dp.
        if (bmi == 0f)
            return 35;
        else if (bmi <= 18.5f) {
            // Each band starts where the one before ends: 18.5 gives 35 + 47 = 82, the start of
            // the next band.
            left = (int) (start + bmi * 2.5405405405405403);
        } else if (bmi > 18.5f && bmi <= 24f) {
            // For example, a BMI of 22 gives 82 + 3.5 × 14.909… ≈ 134.2, truncated to 134 dp, and
            // 24 gives 82 + 82 = 164.
            left = (int) (82f + (bmi - 18.5f) * 14.909090909090908);
        } else if (bmi > 24f && bmi <= 28f) {
            // 28 gives 164 + 4 × 15 = 224, and 32 gives 224 + 60 = 284, again meeting the next
            // band.
            left = (int) (164f + (bmi - 24f) * 15f);
        } else if (bmi > 28f && bmi <= 32f) {
            left = (int) (224f + (bmi - 28f) * 15f);
        } else if (bmi > 32f && bmi <= 36f) {
            // 36 gives 284 + 4 × 12 = 332, just below the 334 used for anything higher.
            left = (int) (284f + (bmi - 32f) * 12f);
        } else {
            // Reached for BMI above 36 and also for NaN, which fails every comparison above.
            left = 325 + 9;
        }
        return left;
    }

    private void setImgBs(int bs) {
        // Each image covers a band of 535 steps, so 3000 steps gives p ≈ 5.6 and bs10. 7500 and
        // above get bs1. Any other count from 7490 up (p ≥ 14) gets bs2.
        double p = (bs / 535f);
        // 0 is tested first so it gets its own image rather than bs15; negative counts give p < 1
        // and get bs15.
        if (bs == 0)
            mIvBs.setImageResource(R.mipmap.bs16);
        else if (bs >= 7500) {
            // This test comes before the bands. Below it, counts from 6955 (13 × 535) to 7499
            // reach the final bs2 branch.
            mIvBs.setImageResource(R.mipmap.bs1);
        } else if (p < 1)
            mIvBs.setImageResource(R.mipmap.bs15);
        else if (p < 2)
            mIvBs.setImageResource(R.mipmap.bs14);
        else if (p < 3)
            mIvBs.setImageResource(R.mipmap.bs13);
        else if (p < 4)
            mIvBs.setImageResource(R.mipmap.bs12);
        else if (p < 5)
            mIvBs.setImageResource(R.mipmap.bs11);
        else if (p < 6)
            mIvBs.setImageResource(R.mipmap.bs10);
        else if (p < 7)
            mIvBs.setImageResource(R.mipmap.bs9);
        else if (p < 8)
            mIvBs.setImageResource(R.mipmap.bs8);
        else if (p < 9)
            mIvBs.setImageResource(R.mipmap.bs7);
        else if (p < 10)
            mIvBs.setImageResource(R.mipmap.bs6);
        else if (p < 11)
            mIvBs.setImageResource(R.mipmap.bs5);
        else if (p < 12)
            mIvBs.setImageResource(R.mipmap.bs4);
        else if (p < 13)
            mIvBs.setImageResource(R.mipmap.bs3);
        else
            mIvBs.setImageResource(R.mipmap.bs2);
    }

    /**
     * The exact gy values 60 and 90, and the dy ranges 81–90 and 136–140, are tested before the
     * wider bands so those bands cannot claim them; 0 gets its own image. For example, gy 75 fails
     * the ≤ 70 test and gets diya7, while dy 138 gets gaoya5 and 145 gets gaoya4.
     */
    private void setImgXueya(int gy, int dy) {
        // Negative gy falls into the ≤ 20 band and gets diya12; 61 to 70 gets diya8 because 60 was
        // caught earlier.
        if (gy == 0)
            mIvDiya.setImageResource(R.mipmap.diya13);
        else if (gy == 60)
            mIvDiya.setImageResource(R.mipmap.diya9);
        else if (gy == 90)
            mIvDiya.setImageResource(R.mipmap.diya5);
        else if (gy >= 120)
            mIvDiya.setImageResource(R.mipmap.diya1);
        else if (gy <= 20)
            mIvDiya.setImageResource(R.mipmap.diya12);
        else if (gy <= 40)
            mIvDiya.setImageResource(R.mipmap.diya11);
        else if (gy <= 59)
            mIvDiya.setImageResource(R.mipmap.diya10);
        else if (gy <= 70)
            mIvDiya.setImageResource(R.mipmap.diya8);
        else if (gy <= 80)
            mIvDiya.setImageResource(R.mipmap.diya7);
        else if (gy <= 89)
            mIvDiya.setImageResource(R.mipmap.diya6);
        else if (gy <= 100)
            mIvDiya.setImageResource(R.mipmap.diya4);
        else if (gy <= 110)
            mIvDiya.setImageResource(R.mipmap.diya3);
        else
            mIvDiya.setImageResource(R.mipmap.diya2);

        // Negative dy falls into the ≤ 30 band and gets gaoya12, and 61 to 80 gets gaoya10.
        if (dy == 0)
            mIvGaoya.setImageResource(R.mipmap.gaoya13);
        else if (dy > 80 && dy <= 90)
            mIvGaoya.setImageResource(R.mipmap.gaoya9);
        else if (dy > 135 && dy <= 140)
            mIvGaoya.setImageResource(R.mipmap.gaoya5);
        else if (dy >= 180)
            mIvGaoya.setImageResource(R.mipmap.gaoya1);
        else if (dy <= 30)
            mIvGaoya.setImageResource(R.mipmap.gaoya12);
        else if (dy <= 60)
            mIvGaoya.setImageResource(R.mipmap.gaoya11);
        else if (dy <= 80)
            mIvGaoya.setImageResource(R.mipmap.gaoya10);
        else if (dy <= 105)
            mIvGaoya.setImageResource(R.mipmap.gaoya8);
        else if (dy <= 120)
            mIvGaoya.setImageResource(R.mipmap.gaoya7);
        else if (dy <= 135)
            mIvGaoya.setImageResource(R.mipmap.gaoya6);
        else if (dy <= 150)
            mIvGaoya.setImageResource(R.mipmap.gaoya4);
        else if (dy <= 160)
            mIvGaoya.setImageResource(R.mipmap.gaoya3);
        else
            mIvGaoya.setImageResource(R.mipmap.gaoya2);
    }


    private void setImgXinlv(int xl) {
        // 0 and 50 share xinlv0, and 120 gets xinlv8. Negative values fall to xinlv1. Above 120
        // also gets xinlv8.
        switch (xl) {
            case 0:
                mIvXinlv.setImageResource(R.mipmap.xinlv0);
                break;
            case 50:
                mIvXinlv.setImageResource(R.mipmap.xinlv0);
                break;
            case 120:
                mIvXinlv.setImageResource(R.mipmap.xinlv8);
                break;
            default:
                // 51 to 60 gets xinlv1 here, while 50 itself was caught by its own case above.
                if (xl <= 60)
                    mIvXinlv.setImageResource(R.mipmap.xinlv1);
                else if (xl <= 70)
                    mIvXinlv.setImageResource(R.mipmap.xinlv2);
                else if (xl <= 80)
                    mIvXinlv.setImageResource(R.mipmap.xinlv3);
                else if (xl <= 90)
                    mIvXinlv.setImageResource(R.mipmap.xinlv4);
                else if (xl <= 100)
                    mIvXinlv.setImageResource(R.mipmap.xinlv5);
                else if (xl <= 110)
                    mIvXinlv.setImageResource(R.mipmap.xinlv6);
                else if (xl < 120)
                    mIvXinlv.setImageResource(R.mipmap.xinlv7);
                else
                    mIvXinlv.setImageResource(R.mipmap.xinlv8);
                break;
        }
    }

    @Override
    public void getQuestion(QuestionBean questionBean) {

    }

    @Override
    public void uploadQuestion(UploadQuestionBean questionBean) {

    }

}
