/*
 * Runs the password-change requests for EditPwdActivity. editPwd submits the SMS code with the
 * hashed password and closes the screen on success. getSmsCode requests a code and reports back
 * through the view callbacks. startCountDown counts the get-code button down on a pooled thread.
 */
package com.pelmevia.kfgj.ui.mine.password;

import android.app.Activity;
import android.widget.TextView;

import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.manager.ThreadManager;
import com.pelmevia.kfgj.server.api.MineApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.utils.ToastUtils;

public class EditPwdPresenter extends BasePresenterImpl<IEditPwdView> {
    public EditPwdPresenter(IEditPwdView mView) {
        super(mView);
    }

    public void editPwd(String code,String newPwd){
        addDisposable(MineApi.getInstance().editPwd(code,newPwd), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onFailed(int failCode, String msg) {
                ToastUtils.toast(mContext,msg);
            }

            @Override
            public void onSuccess(Object o) {
                // Closing relies on the base context being an EditPwdActivity; any other context
                // would fail the cast.
                ToastUtils.toast(mContext,"修改成功");
                ((EditPwdActivity)mContext).finish();
            }
        });
    }

    public void getSmsCode(String phone){
        addDisposable(MineApi.getInstance().getEditPwdSmsCode(phone), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onFailed(int failCode, String msg) {
                ToastUtils.toast(mContext,msg);
                mView.getSmsCodeFailed();
            }

            @Override
            public void onSuccess(Object o) {
                mView.getSmsCodeSuccess();
            }

            // A transport error takes the same recovery path as a server failure, so the get-code
            // button is re-enabled either way.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mView.getSmsCodeFailed();
            }
        });
    }

    public void startCountDown(final TextView textView){
        ThreadManager.getThreadPollProxy().execute(new Runnable() {
            private int count;
            @Override
            public void run() {
                // The count is a field, so each posted UI runnable reads its value at the moment
                // it runs. It drops to 59 before the first post, and each second shows the next
                // lower value down to 0. After one more sleep, the final post restores the retry
                // label and clickability, about 60 seconds in all.
                count=60;
                while(count>0){
                    count--;
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(count+"秒");
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textView.setText("重新获取");
                        textView.setClickable(true);
                    }
                });
            }
        });
    }
}
