/*
 * Camera screen that photographs an ID card, uploads the picture for recognition, and returns the
 * recognized data to the caller as an activity result. The shutter button asks CameraSurfaceView
 * to take a picture, and the view reports back through the handler with the saved file path. That
 * file is uploaded through LoginPresenter.getInfoByIdCardImg. A type-6 success with a model ends
 * the screen with result code 2005 and the data under "data"; any failure ends it without a
 * result.
 */
package com.pelmevia.kfgj.ui.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.IdCardORc;
import com.pelmevia.kfgj.bean.UserInfo;
import com.pelmevia.kfgj.view.CameraSurfaceView;

import java.io.File;

/**
 * 身份证拍照页面
 */
public class PatientIdCardCameraActivity extends BaseActivity<LoginPresenter> implements ILoginView, View.OnClickListener {

    private String pid = "";
    private String CardType = "";
    private String ssType;
    private LoginPresenter mLoginPresenter;
    private CameraSurfaceView mCameraSurfaceView;
    private ImageView button;

    @Override
    public int getLayoutId() {
        return R.layout.avtivity_idcard_camera;
    }

    @Override
    public LoginPresenter initPresenter() {
        mLoginPresenter = new LoginPresenter(this);
        return mLoginPresenter;
    }

    @Override
    public void initView() {
        // A missing extra sets the field to null, replacing the empty-string default.
        pid = getIntent().getStringExtra("pid");
        CardType = getIntent().getStringExtra("CardType");
        ssType = getIntent().getStringExtra("ssType");
        mCameraSurfaceView = (CameraSurfaceView) findViewById(R.id.cameraSurfaceView);
        button = findViewById(R.id.takePic);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraSurfaceView.takePicture(handler);
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * Created with the no-argument Handler constructor while the activity is being constructed, so
     * messages are handled on that thread's looper, and the upload starts from there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CameraSurfaceView.MSG_PICTURE) {
                // msg.obj carries the saved picture's path; the upload sends the file's name and
                // the File itself, with type "1".
                String fileName = (String) msg.obj;
                File file = new File(fileName);
                mLoginPresenter.getInfoByIdCardImg("1",file.getName(),file);
            }
        }
    };

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onFailed(int type, String msg) {
        // Any failure closes the screen without calling setResult, so the caller receives no data.
        finish();
    }

    private IdCardORc idCard;

    @Override
    public <M> void onSuccess(int type, M response) {
        if (type == 6) {
            BaseResponse<IdCardORc> idCardBaseResponse = (BaseResponse<IdCardORc>) response;
            // A success without a model leaves the screen open and sets no result.
            if (idCardBaseResponse != null && idCardBaseResponse.model != null) {
                IdCardORc idCardBean = idCardBaseResponse.model;
                idCard = idCardBean;
                Intent intent = new Intent();
                // putExtra accepts the object only as Serializable or Parcelable, so IdCardORc
                // must be one of these.
                intent.putExtra("data", idCard);
                setResult(2005, intent);
                finish();
            }
        }
    }

    @Override
    public void getUserInfoFailed() {

    }

    @Override
    public void setUserInfo(UserInfo userInfo) {

    }

}
