/*
 * Hosts a Flutter screen and acts as the native side of its "kfgj" method channel. It answers
 * Flutter's requests for the review id, gender, review type and report flag, and opens a photo
 * action sheet or a speech recognizer when Flutter asks. onCreate builds the presenter, registers
 * with EventBus and then creates the Flutter view and channel; onDestroy unregisters from EventBus
 * and detaches the presenter. Photos from the album or camera come back through onActivityResult,
 * are compressed off the main thread and handed to the presenter for upload. The upload result
 * arrives in setUploadImgs and is pushed back to Flutter as one string.
 */
package com.pelmevia.kfgj.ui.home.onlinereview;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.pelmevia.kfgj.bean.BaseEvenBusBean;
import com.pelmevia.kfgj.bean.FxResult;
import com.pelmevia.kfgj.bean.ReviewCheckList;
import com.pelmevia.kfgj.bean.ReviewStageBean;
import com.pelmevia.kfgj.bean.ReviewTimeBean;
import com.pelmevia.kfgj.bean.UplodImgResult;
import com.pelmevia.kfgj.manager.ActivityViewManager;
import com.pelmevia.kfgj.manager.ThreadManager;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.utils.BitmapUtil;
import com.pelmevia.kfgj.utils.LogUtils;
import com.pelmevia.kfgj.utils.StatuBarUtils;
import com.pelmevia.kfgj.utils.ToastUtils;
import com.pelmevia.kfgj.utils.XunFeiRes;
import com.guoqi.actionsheet.ActionSheet;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import io.flutter.facade.Flutter;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * As the IOnlineView it receives presenter callbacks, but only setUploadImgs acts on them. As the
 * action sheet listener, its onClick starts the album picker or the camera.
 */
public class FlutterOnlineAcitvity extends AppCompatActivity implements IOnlineView, ActionSheet.OnActionSheetSelected {
    private OnlineReviewPresenter mPresenter;
    /**
     * Set in onCreate; it receives Flutter's calls and is also used by setUploadImgs to call back
     * into Flutter.
     */
    private MethodChannel methodChannel;
    /**
     * Paths from the most recent album result; each album result replaces them.
     */
    private ArrayList<String> photos;
    private String reviewId;
    private String isShowReport;
    /**
     * Timestamp name chosen in onClick for the camera shot. onActivityResult rebuilds the file
     * path from it, so it must not change between the two.
     */
    private String imgName;
    /**
     * Output Uri handed to the camera app through EXTRA_OUTPUT.
     */
    private Uri photoUri;

    @Override
    public void setUploadImgs(UplodImgResult mUplodicResult) {
        // Joins the uploaded image URLs with ";" and no trailing separator. For example, URLs a
        // and b give "a;b", and an empty model gives "".
        StringBuffer res = new StringBuffer();

        for (int i =0 ;i<mUplodicResult.getModel().size();i++){
            if (i==mUplodicResult.getModel().size()-1){
                res.append(mUplodicResult.getModel().get(i).getImage_url());
            }else {
                res.append(mUplodicResult.getModel().get(i).getImage_url()+";");
            }
        }
        // Sends the joined string to Flutter's "imgurls" handler. The reply callbacks are empty,
        // so any answer or failure from Flutter is ignored.
        methodChannel.invokeMethod("imgurls",res.toString(), new MethodChannel.Result() {
            @Override
            public void success(Object result) {

            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {

            }

            @Override
            public void notImplemented() {

            }
        });
    }

    /**
     * Delivered on the main thread; every event is passed to onEvenBusCallBack, which is empty
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(BaseEvenBusBean baseEvenBusBean) {
        onEvenBusCallBack(baseEvenBusBean);
    }

    @Override
    protected void onDestroy() {
        ActivityViewManager.getInstance().removeActivity(this);
        // Matches the register call in onCreate. Nulling the presenter lets background work that
        // finishes later see null and stop, as in onActivityResult.
        EventBus.getDefault().unregister(this);
        if (mPresenter != null) {
            mPresenter.detach();
            mPresenter = null;
        }
        super.onDestroy();

    }

    public void onEvenBusCallBack(BaseEvenBusBean baseEvenBusBean) {

    }

    /**
     * These IOnlineView callbacks, down to setPath, are empty, so presenter results other than the
     * image upload have no effect on this screen.
     */
    @Override
    public void showLoadingDialog() {

    }

    @Override
    public void dismissLoadingDialog() {

    }

    @Override
    public void notifyApply() {

    }

    @Override
    public void setReviewStage(ReviewStageBean mStage) {

    }

    @Override
    public void setReviewTime(String showTime) {

    }

    @Override
    public void deleteReviewTimeSuccess() {

    }

    @Override
    public void addReviewTimeSuccess() {

    }

    @Override
    public void setReviewTimeList(ArrayList<ReviewTimeBean.ReviewTimeItem> list) {

    }

    @Override
    public void setReviewCheckList(ArrayList<ReviewCheckList.ReviewCheckItem> list) {

    }

    @Override
    public void getFxResult(FxResult mResult) {

    }

    @Override
    public void setPath(String path) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInsranceState) {
        super.onCreate(savedInsranceState);
        StatuBarUtils.setStatusBar(getWindow());
        // Both extras are read once here and served to Flutter later through the channel.
        this.reviewId = getIntent().getStringExtra("intent_tag_reviewid");
        this.isShowReport = getIntent().getStringExtra("isShowReport");
        // The presenter gets this activity as both view and context before start is called.
        mPresenter = new OnlineReviewPresenter(this);
        mPresenter.setContext(this);
        mPresenter.start();
        EventBus.getDefault().register(this);

        // The token is appended after "?" so the Flutter page gets it in its initial route; for
        // example, token t gives "route3?t".
        String initialRoute = "route3?" + WorkPreference.INSTANCE.getToken();
        FlutterView flutterView = Flutter.createView(this, getLifecycle(), initialRoute);

        addContentView(flutterView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The channel name must match the one used on the Flutter side, or calls in both
        // directions go nowhere.
        methodChannel = new MethodChannel(flutterView, "kfgj");
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                // Plain lookups only set res and fall through to the single reply at the end.
                // Branches that reply themselves or start async work return early, so each call
                // gets at most one reply.
                String res = "";
                if (call.method.equals("getReviewId")) {
                    res = reviewId;

                } else if (call.method.equals("getGender")) {
                    res = WorkPreference.INSTANCE.getUserSex();
                } else if (call.method.equals("getReviewType")) {
                    // User type "D002" maps to "cz", and any other type maps to "xt".
                    if(WorkPreference.INSTANCE.getUserType().equals("D002")){
                        res = "cz";
                    }else{
                        res = "xt";
                    }
                } else if (call.method.equals("getShowReport")) {
                    // "1" is passed through, and any other value is answered as "2".
                    if (isShowReport.equals("1")) {
                        result.success("1");
                        return;
                    } else {
                        result.success("2");
                        return;
                    }
                } else if (call.method.equals("UploadCheckImgs")) {
                    // The sheet opens only when all needed permissions are already granted;
                    // otherwise checkCamarePrimission has started a permission request. Either way
                    // the reply is sent at once, and chosen images reach Flutter later through
                    // "imgurls".
                    if (checkCamarePrimission()) {
                        ActionSheet.showSheet(FlutterOnlineAcitvity.this, FlutterOnlineAcitvity.this, null);
                    }
                    result.success("adadadad");
                    return;
                } else if (call.method.equals("SpeechInput")) {
                    // Without microphone permission, the permission request is started and the
                    // handler returns without replying.
                    if (ContextCompat.checkSelfPermission(FlutterOnlineAcitvity.this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(FlutterOnlineAcitvity.this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 0X7D1);
                        return;
                    }
                    RecognizerDialog mDialog = new RecognizerDialog(FlutterOnlineAcitvity.this, null);
                    // Recognition is set to Mandarin Chinese, with the text returned as UTF-8.
                    mDialog.setParameter("language", "zh_cn");
                    mDialog.setParameter("accent", "mandarin");
                    mDialog.setParameter("text_encoding", "utf-8");
                    // Declared final so the listener can keep appending to it across several
                    // onResult callbacks.
                    final StringBuffer speechText = new StringBuffer();
                    mDialog.setListener(new RecognizerDialogListener() {
                        @Override
                        public void onResult(com.iflytek.cloud.RecognizerResult mP, boolean isLast) {
                            // Segments are collected, and the whole text is sent to Flutter once,
                            // on the final (isLast) callback.
                            StringBuffer tes = XunFeiRes.getXunFeiRes(mP.getResultString());
                            speechText.append(tes);
                            if (isLast) {
                                result.success(speechText.toString());
                            }

                        }

                        @Override
                        public void onError(SpeechError mSpeechError) {
                            // Speech errors are logged and reported to Flutter as an error reply.
                            Log.e("返回的错误码", mSpeechError.getErrorCode() + "");
                            result.error(String.valueOf(mSpeechError.getErrorCode()), mSpeechError.getErrorDescription(), null);
                        }
                    });
                    // The reply comes from the listener, so the handler returns here without
                    // replying.
                    mDialog.show();
                    return;
                } else {
                    // unknown methods get no reply
                    return;
                }

                // Single reply point for the simple lookups above.
                result.success(res);


            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            // 15 is the album request code set in onClick.
            if (requestCode == 15) {
                if (data != null) {
                    //再开一个线程转换成file
                    if (photos != null && photos.size() != 0) {
                        photos.clear();
                    }
                    photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (photos != null && photos.size() != 0) {
                        LogUtils.e("photos大小：" + photos.size());
                        // The background task gets its own copy, so a later result that clears
                        // photos cannot change the list being compressed.
                        final ArrayList<String> picked = new ArrayList<>(photos);
                        ThreadManager.getThreadPollProxy().execute(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<File> files = new ArrayList<>();
                                for (String path : picked) {
                                    // Each path is compressed first. A result file that does not
                                    // exist is dropped, so the upload list can be shorter than the
                                    // selection.
                                    String mCompressurl = BitmapUtil.sampleCompress(path);
                                    File temp = new File(mCompressurl);
                                    if (temp.exists()) {
                                        files.add(temp);
                                    }
                                }
                                // The presenter call and toast run back on the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The activity may have been destroyed during compression,
                                        // and onDestroy sets the presenter to null.
                                        if (mPresenter == null) {
                                            return;
                                        }
                                        // If no compressed file survived, the user is asked to
                                        // choose again.
                                        if (files != null && files.size() != 0) {
                                            mPresenter.uploadAskQuestionImgs(files);
                                        } else {
                                            ToastUtils.toast(FlutterOnlineAcitvity.this, "文件有误，请重新选择！");
                                        }


                                    }
                                });
                            }
                        });
                    }
                }
            } else if (requestCode == 10086) {
                // 10086 is the camera request. The path rebuilt from imgName matches the file that
                // onClick passed to the camera.
                ArrayList<File> temp_file = new ArrayList<>();
                temp_file.add(new File(Environment.getExternalStorageDirectory() + "/" + imgName + ".jpg"));
                mPresenter.uploadAskQuestionImgs(temp_file);
            }
        }
    }

    @Override
    public void onClick(int p) {
        // Maps the sheet choice to an intent and request code; onActivityResult branches on the
        // same codes.
        Intent picIntent = null;
        int flag;
        switch (p) {
            // album
            case 100:
                // Album picker limited to three photos, with the in-picker camera tile hidden.
                picIntent = new PhotoPickerIntent(FlutterOnlineAcitvity.this);
                ((PhotoPickerIntent) picIntent).setPhotoCount(3);
                ((PhotoPickerIntent) picIntent).setShowCamera(false);
                flag = 15;
                break;
            // camera
            case 200:
                picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The file name is the current time to the second as a 14-digit string, so shots
                // taken in different seconds get different files.
                imgName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
                flag = 10086;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoUri = FileProvider.getUriForFile(FlutterOnlineAcitvity.this, "com.pelmevia.kfgj.provider", new File(Environment.getExternalStorageDirectory(), imgName + ".jpg"));
                } else {
                    photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), imgName + ".jpg"));
                }
                picIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                break;

            // Any other choice starts nothing.
            default:

                return;


        }
        startActivityForResult(picIntent, flag);
    }

    /**
     * Returns true only when all three permissions are granted. At the first missing one, it shows
     * a toast if the system says a rationale is due, requests all three with request code 1, and
     * returns false without checking the rest.
     */
    public Boolean checkCamarePrimission() {
        String mPermiss[] = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA,
        };
        for (String temp : mPermiss) {
            int hasCallPermiss = ContextCompat.checkSelfPermission(FlutterOnlineAcitvity.this, temp);
            if (hasCallPermiss != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(FlutterOnlineAcitvity.this, temp)) {
                    Toast.makeText(this, "请开通相关权限，否则无法正常使用此功能！", Toast.LENGTH_SHORT).show();
                }
                ActivityCompat.requestPermissions(FlutterOnlineAcitvity.this, mPermiss, 1);
                return false;
            }
        }
        return true;
    }
}
