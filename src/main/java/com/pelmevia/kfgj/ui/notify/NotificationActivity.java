/*
 * Shows a message screen built from intent extras: a title, body text and two buttons. The cancel
 * button only closes the screen; the confirm button closes it and passes the extras' type,
 * question id and review id to NotificationManager.handlerNotification. The back key is consumed,
 * so leaving requires one of the two buttons. onCreate must inflate the layout and run initView
 * before initData, since initData writes into the text views that initView looks up.
 */
package com.pelmevia.kfgj.ui.notify;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.manager.NotificationManager;

public class NotificationActivity extends Activity{

    /**
     * Extra keys a caller uses to fill this screen; any extra that is missing reads back as null.
     */
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_CONTENT = "content";
    public static final String INTENT_TYPE = "type";
    public static final String INTENT_QUESTIONID = "questionid";
    public static final String INTENT_REVIEWID = "reviewId";

    private TextView mTextViewNo,mTextViewYes,mTextViewTitle,mTextViewContent;
    private String title,content,type,questionId,reviewId;
    private NotificationPresenter mPresenter;

    public void initData(){
        content = getIntent().getStringExtra(INTENT_CONTENT);
        title = getIntent().getStringExtra(INTENT_TITLE);
        type = getIntent().getStringExtra(INTENT_TYPE);
        questionId = getIntent().getStringExtra(INTENT_QUESTIONID);
        reviewId = getIntent().getStringExtra(INTENT_REVIEWID);
        mTextViewContent.setText(content);
        mTextViewTitle.setText(title);
    }
    public void initView(){
        mTextViewNo = findViewById(R.id.tv_jpushmsg_no);
        mTextViewYes = findViewById(R.id.tv_jpushmsg_yes);
        mTextViewTitle = findViewById(R.id.tv_jpushmsg_title);
        mTextViewContent = findViewById(R.id.tv_jpushmsg_content);
        mTextViewNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTextViewYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // The handler runs after finish() with this activity as context and receives the
                // stored extras unchanged.
                NotificationManager.handlerNotification(NotificationActivity.this,1,type,questionId,reviewId);
            }
        });
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        initView();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the screen cannot be dismissed without pressing
        // a button.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
