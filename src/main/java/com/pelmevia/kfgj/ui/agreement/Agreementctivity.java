/*
 * Consent screen that shows the privacy notice with a tappable policy title and a confirm button.
 * Tapping the title opens AgreementWebActivity with the stored privacy id and a title. Tapping
 * confirm calls insertAgreeInfo on a new HomeNewFragment, sets BaseApi.SelectAgreeInfo to "1" and
 * closes the screen. initView must run before initData, because initData writes into
 * mTextViewContent.
 */
package com.pelmevia.kfgj.ui.agreement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.server.api.BaseApi;
import com.pelmevia.kfgj.ui.home.HomeNewFragment;
import com.pelmevia.kfgj.ui.login.AgreementWebActivity;

public class Agreementctivity extends Activity implements IAgreementView {


    private TextView mTextViewGo;
    private TextView mTextViewContent;
    private AgreementP agreementP ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinsi);
        agreementP = new AgreementP(this);
        initView();
        initData();
    }

    /**
     * Both loading-dialog hooks from the view contract are empty, so this screen shows no progress
     * UI.
     */
    @Override
    public void showLoadingDialog() {

    }

    @Override
    public void dismissLoadingDialog() {

    }
    private void initData() {
        SpannableString spannableString = new SpannableString("作为保护您的健康的产品，我们十分注重您的个人信息和隐私保护。请您认真阅读并理解《健康心脑APP隐私政策》中的条款以便我们更好的为您提供服务。");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Agreementctivity.this,AgreementWebActivity.class);
                intent.putExtra("isAgreement", WorkPreference.INSTANCE.getYinsiID());
                intent.putExtra("title","隐私政策");
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //设置字体颜色
                ds.setColor(Color.parseColor("#0D57AA"));
                //去掉下划线
                ds.setUnderlineText(false);
            }

        };
        // Indices 39 to 52 (end exclusive) cover the 13 characters from 《 to 》: 39 characters come
        // before 《, and 《健康心脑APP隐私政策》 is 13 long, so editing the text means recounting these
        // bounds.
        spannableString.setSpan(clickableSpan, 39, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what delivers taps to the ClickableSpan, and the transparent
        // highlight keeps a coloured box from showing over the link while it is pressed.
        mTextViewContent.setMovementMethod(LinkMovementMethod.getInstance());
        mTextViewContent.setHighlightColor(Color.TRANSPARENT);
        mTextViewContent.setText(spannableString);
    }
    private void initView() {
        mTextViewGo = (TextView) findViewById(R.id.tv_updateapk_yes);
        mTextViewContent = (TextView) findViewById(R.id.tv_content);
        mTextViewGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeNewFragment homeNewFragment = new HomeNewFragment();
                homeNewFragment.insertAgreeInfo();
                BaseApi.SelectAgreeInfo = "1";
                finish();
            }
        });
    }
}
