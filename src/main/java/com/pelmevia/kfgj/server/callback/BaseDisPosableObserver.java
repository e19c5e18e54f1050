/*
 * Base RxJava observer for API calls: it shows a wait dialog in onStart, checks each response's
 * code field in onNext and routes the result to the subclass's onSuccess or onFailed. onNext
 * serializes the response back to JSON with Gson to read code and msg, so responses must carry
 * both as top-level fields. Special codes trigger a forced logout or a version check. Transport
 * errors in onError become a toast, and for timeouts and refused connections also an onFailed
 * call. onError ends by calling onComplete, which dismisses the dialog and drops it.
 */
package com.pelmevia.kfgj.server.callback;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.pelmevia.kfgj.bean.DownloadApkBean;
import com.pelmevia.kfgj.manager.ActivityViewManager;
import com.pelmevia.kfgj.manager.HuanXinManager;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.ui.login.LoginActivity1;
import com.pelmevia.kfgj.updateapk.UpdateApkUtils;
import com.pelmevia.kfgj.utils.JpushUtils;
import com.pelmevia.kfgj.utils.LogoutDialogUtils;
import com.pelmevia.kfgj.utils.ToastUtils;
import com.pelmevia.kfgj.view.LogoutDialog;
import com.pelmevia.kfgj.view.WaitProgressDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.observers.DisposableObserver;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

import retrofit2.HttpException;

//创建一个基类用于处理
public abstract class BaseDisPosableObserver<M> extends
        DisposableObserver<M> implements ProgressCancelListener {


    /**
     * Created in the constructors and set to null once the request finishes, so each dialog serves
     * a single request.
     */
    private WaitProgressDialog progressDialog;
    private Context context;
    /**
     * When false, both show and dismiss are skipped, although a dialog is still created.
     */
    private boolean showProgress = true;

    /**
     * 有dialog
     *
     * @param context
     */
    public BaseDisPosableObserver(Context context) {
        this.context = context;
        if (context != null) {
            progressDialog = new WaitProgressDialog(context);
        }

    }

    public BaseDisPosableObserver(Context context, boolean show) {
        this.context = context;
        // Unlike the one-argument constructor, this builds the dialog without checking context for
        // null.
        progressDialog = new WaitProgressDialog(context);
        showProgress = show;
    }


    private void dismissProgressDialog() {
        if (showProgress) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    private void showProgressDialog() {
        if (showProgress) {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

    }


    @Override
    public void onCancelProgress() {
        // Disposing stops further callbacks for this request; an observer that is already disposed
        // is left alone.
        if (!this.isDisposed()) {
            this.dispose();
        }
    }

    @Override
    public void onComplete() {
        // Skipped when no context was given, since no dialog exists then.
        if (context != null) {
            dismissProgressDialog();
            progressDialog = null;
        }

    }

    /*
     * 请求失败或者错误时调用：返回错误代码和错误消息
     * */
    @Override
    public void onError(Throwable e) {
        // The message stays empty if no branch sets it, and the finally block still toasts it.
        String error = "";
        try {
            // Only timeouts and refused connections reach the subclass through onFailed, with code
            // -100; SSL, HTTP, DNS and other errors only show a toast.
            if (e instanceof SocketTimeoutException
                    || e instanceof ConnectException) {
                error = "网络异常，请检查网络！";
                onFailed(-100, "网络异常，请检查网络！");
            } else if (e instanceof SSLHandshakeException) {
                error = "安全证书异常！";
            } else if (e instanceof HttpException) {
                // Status 404 and 500 get their own messages; any other status is shown with its
                // number, for example 403 followed by a generic request-error text.
                int code = ((HttpException) e).code();
                if (code == 404) {
                    error = "404，请求的地址不存在！";
                } else if (code == 500) {
                    error = "服务器内部错误！";
                } else {
                    error = code + "，请求异常！";
                }
            } else if (e instanceof UnknownHostException) {
                error = "域名解析错误！";
            }else {
                error = "未知异常！";
                if(e!=null) { e.printStackTrace(); }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            error = "解析异常！";
        } finally {
            // Runs on every branch, including exceptions while classifying, so the dialog is
            // dismissed and the request ends with onComplete.
            dismissProgressDialog();

            ToastUtils.toast(context, error);
            progressDialog = null;
            onComplete();
        }

    }



    /*
     * 请求成功时调用：返回请求的结果
     * */
    @Override
    public void onNext(M m) {
        JSONObject json;
        try {

            // A lenient Gson is built for each response to turn the typed result back into JSON,
            // so code and msg can be read whatever class M is.
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .enableComplexMapKeySerialization()
                    .create();
            json = new JSONObject(gson.toJson(m));
            // Codes are compared as strings, so a numeric code in the JSON matches none of the
            // three special cases and falls through to the generic path; a missing code throws and
            // ends in onError with a server-error message.
            if ("00000".equals(json.get("code"))) {
                onSuccess(m);
                return;
            } else if ("00003".equals(json.get("code"))) {
                //退出
                new JpushUtils(context).cancleTagAndAlias();
                // For code 00003 the push tag and alias are cleared, then push and chat are
                // stopped before the logout dialog appears; preferences are cleared and the login
                // task restarted only when the user confirms.
                JPushInterface.stopPush(context.getApplicationContext());
                HuanXinManager.hxLogout();
                LogoutDialogUtils.getInstance().showLogoutDialog(context, new LogoutDialog.LogoutDialogCallBack() {
                    @Override
                    public void sure() {
                        WorkPreference.INSTANCE.clear();
                        LogoutDialogUtils.getInstance().dismissLogoutDialog();
                        // CLEAR_TASK together with NEW_TASK makes the login screen the only
                        // activity of a new task and lets a non-Activity context start it.
                        context.startActivity(new Intent(context, LoginActivity1.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));

                        ActivityViewManager.getInstance().finishAllOpenActivity();
                    }
                });
                return;
            } else if ("00005".equals(json.get("code"))) {
                // Code 00005 reports failure with code -1 and the server message, then starts a
                // version lookup whose success callback does nothing here.
                onFailed(-1, json.get("msg").toString());
                UpdateApkUtils.getAppLaterVersion(context, new UpdateApkUtils.AppLaterVersionListener() {
                    @Override
                    public void getAppLaterVersionSuccess(DownloadApkBean downloadApkBean) {
                    }
                });
                return;
            }
        } catch (Exception e) {
            // Any exception while reading the JSON or handling a special code is reported to
            // onError as a server error.
            onError(new Exception("服务器内部错误"));
            e.printStackTrace();
            return;
        }

        try {
            // Generic path: the code string is parsed to an int, so 00002 becomes 2, and passed
            // with msg to onFailed; a non-numeric code or missing msg sends the exception to
            // onError instead.
            int code = Integer.parseInt(json.get("code").toString());
            String msg = json.get("msg").toString();
            // One specific empty-token message from the server is replaced with a shorter
            // not-logged-in text before reaching onFailed.
            if(msg.equals("用户未登录token为空")){
                msg="用户未登陆";
            }
            onFailed(code,msg);
        } catch (Exception e){
            try {
                e.printStackTrace();
                onError(e);
            }catch (Exception e1){
                onError(new Exception("服务器内部错误"));
                e1.printStackTrace();
            }


        }
    }


    @Override
    public void onStart() {
        if (context != null) {
            // The dialog appears only when a context was given and showProgress is true.
            showProgressDialog();
        }
    }

    /*
     * 自定义方法
     * 成功的回调
     * */
    public abstract void onSuccess(M m);

    /*
     * 自定义的失败的回调
     * */
    public abstract void onFailed(int code, String msg);
}
