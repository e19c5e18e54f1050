/*
 * Collects free-text feedback and submits it: initView finds the input and submit views and sets
 * up the title bar, initData attaches the submit listener, and FeedBackPresenter sends the text
 * and closes this screen when the server accepts it.
 */
package com.pelmevia.kfgj.ui.mine.feedback;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.manager.TitleBarManager;
import com.pelmevia.kfgj.utils.ToastUtils;

public class FeedBackActivity extends BaseActivity<FeedBackPresenter> implements IFeedBackView{
    /**
     * Same presenter instance that initPresenter returns to the base class, kept here under its
     * concrete type.
     */
    private FeedBackPresenter mPresenter;
    private TextView mTextViewSubmit;
    private EditText mEditTextContent;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    public void initData() {
        mTextViewSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty, so "   " shows the prompt instead of
                // sending a request; the trimmed text is what gets sent.
                if(TextUtils.isEmpty(mEditTextContent.getText().toString().trim())){
                    ToastUtils.toast(FeedBackActivity.this,"请填写意见反馈内容！");
                }else{
                    mPresenter.feedBack(mEditTextContent.getText().toString().trim());
                }
            }
        });
    }

    @Override
    public FeedBackPresenter initPresenter() {
        mPresenter=new FeedBackPresenter(this);
        return mPresenter;
    }

    @Override
    public void initView() {
        mTextViewSubmit=(TextView)findViewById(R.id.tv_feedback_submit);
        mEditTextContent=(EditText)findViewById(R.id.et_feedback_content);
        new TitleBarManager
                .Builder((RelativeLayout) findViewById(R.id.include_feedback_titlebar), "意见反馈")
                .goGreenBack(this);
    }
}
