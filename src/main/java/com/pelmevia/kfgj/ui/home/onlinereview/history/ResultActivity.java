/*
 * Shows the check-result pictures of one review and lets the user add one from the album or the
 * camera. onResume and addPicInfo both load the picture list. setPicInfo then rebuilds a
 * three-column grid, with a count tile appended after the pictures. The add button first checks
 * storage and camera permissions, then shows an action sheet whose choice comes back through
 * onClick(int). Album picks are compressed on a background pool and uploaded from the UI thread. A
 * camera shot is uploaded straight from the file it was written to. setUploadImgs then links the
 * uploaded image to the review.
 */
package com.pelmevia.kfgj.ui.home.onlinereview.history;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.AddReviewBean;
import com.pelmevia.kfgj.bean.BingliBean;
import com.pelmevia.kfgj.bean.ResultBean;
import com.pelmevia.kfgj.bean.ReviewHistoryBean;
import com.pelmevia.kfgj.bean.ReviewListBean;
import com.pelmevia.kfgj.bean.ReviewRecordBean;
import com.pelmevia.kfgj.bean.ReviewStageOptions;
import com.pelmevia.kfgj.bean.UplodImgResult;
import com.pelmevia.kfgj.manager.ThreadManager;
import com.pelmevia.kfgj.manager.TitleBarManager;
import com.pelmevia.kfgj.utils.BitmapUtil;
import com.pelmevia.kfgj.utils.LogUtils;
import com.pelmevia.kfgj.utils.ToastUtils;
import com.guoqi.actionsheet.ActionSheet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.iwf.photopicker.utils.PhotoPickerIntent;

/**
 * 检查结果
 */
public class ResultActivity extends BaseActivity<ReviewHistoryPresenter> implements IReviewHistoryView, ResultAdapter.OnItemClickListener, ActionSheet.OnActionSheetSelected {

    private RecyclerView mRv;
    private RelativeLayout mRlAdd;
    /**
     * The review id, taken from the "id" intent extra; it is used for loading the picture list and
     * for adding pictures.
     */
    private String ReviewId;
    /**
     * Replaced by the server's list in setPicInfo; the adapter built there holds the same
     * instance.
     */
    private List<ResultBean.ModelBean> mDatas = new ArrayList<>();
    private ResultAdapter adapter;
    private Uri photoUri;
    /**
     * Timestamp file name chosen in onClick(200); the camera result branch rebuilds the same
     * external-storage path from it.
     */
    private String imgName;
    private ArrayList<String> photos;

    @Override
    public void addPicInfo() {
        // Called after a picture is added; reloads the list so the new picture and the updated
        // count appear.
        presenter.getReviewPatientCheckPicList(ReviewId);
    }

    //检查权限
    @Override
    public Boolean checkCamarePrimission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Stops at the first permission not yet granted and requests all three at once with
        // request code 1. The rationale toast appears only when the system says a rationale should
        // be shown. Returning false means this tap does not open the action sheet.
        for (String per : permissions) {
            if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, per)) {
                    Toast.makeText(this, "请开通相关权限，否则无法正常使用此功能！", Toast.LENGTH_SHORT).show();
                }
                ActivityCompat.requestPermissions(this, permissions, 1);
                return false;
            }
        }
        return true;
    }

    @Override
    public void deleteReviewHistorySuccess(int position) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_jiancajieguo;
    }

    @Override
    public void initData() {
        // The id arrives as the "id" extra; it stays null if the extra is absent.
        ReviewId = getIntent().getStringExtra("id");
    }

    @Override
    public ReviewHistoryPresenter initPresenter() {
        presenter = new ReviewHistoryPresenter(this);
        return presenter;
    }

    @Override
    public void initView() {
        new TitleBarManager.Builder(((RelativeLayout) findViewById(R.id.include_reviewhistory_titlebar)), "检查结果")
                .goGreenBack(this);
        mRlAdd = (RelativeLayout) findViewById(R.id.rl_add);
        mRv = (RecyclerView) findViewById(R.id.rv);
        mRlAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkCamarePrimission()) {
                    // The sheet reports the user's choice through onClick(int), with 100 for the
                    // album and 200 for the camera.
                    ActionSheet.showSheet(ResultActivity.this, ResultActivity.this, null);
                }
            }
        });
    }

    @Override
    public void itemClick(int position) {

    }

    @Override
    public void onClick(int which) {
        // Any value other than 100 or 200 does nothing.
        switch (which) {
            case 100:// 相册
                PhotoPickerIntent intent = new PhotoPickerIntent(ResultActivity.this);
                // One picture only, with the picker's own camera hidden; request code 15 routes
                // the result to the album branch of onActivityResult.
                intent.setPhotoCount(1);
                intent.setShowCamera(false);
                startActivityForResult(intent, 15);
                break;
            case 200:// 相机
                // The format gives 14 digits down to the second, so two shots in the same second
                // would write to the same file.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                Date date = new Date(System.currentTimeMillis());
                imgName = format.format(date);
                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= 24) {
                    photoUri = FileProvider
                            .getUriForFile(ResultActivity.this, "com.pelmevia.kfgj.provider"
                                    , new File(Environment.getExternalStorageDirectory(), imgName + ".jpg"));
                } else {
                    photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), imgName + ".jpg"));
                }
                // With EXTRA_OUTPUT, the camera writes the image to this file, so the camera
                // branch reads the file rather than the returned Intent.
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent1, 10086);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 15) {
                if (data == null) {
                    return;
                }
                if (photos != null && photos.size() != 0) {
                    photos.clear();
                }
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (photos != null && photos.size() != 0) {
                    LogUtils.e("photos大小：" + photos.size());
                    // A copy is handed to the background task, so a later change to photos cannot
                    // affect the loop.
                    final ArrayList<String> picked = new ArrayList<>(photos);
                    ThreadManager.getThreadPollProxy().execute(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<File> files = new ArrayList<>();
                            for (String path : picked) {
                                // Each path is compressed off the UI thread. Only outputs that
                                // exist on disk are kept, so a pick whose compression produced no
                                // file is skipped.
                                String newPath = BitmapUtil.sampleCompress(path);
                                File f = new File(newPath);
                                if (f.exists())
                                    files.add(f);
                            }
                            // Switches back to the UI thread for the toast and the presenter call.
                            // If no file survived, the user is asked to pick again.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (files == null || files.size() == 0) {
                                        ToastUtils.toast(ResultActivity.this, "文件有误，请重新选择！");
                                    } else {
                                        presenter.uploadAskQuestionImgs(files);
                                    }
                                }
                            });
                        }
                    });
                }
            } else if (requestCode == 10086) {
                // The camera wrote to the path built from imgName in onClick(200); that file is
                // uploaded as is, without compression.
                ArrayList<File> files = new ArrayList<>();
                files.add(new File(Environment.getExternalStorageDirectory(), imgName + ".jpg"));
                presenter.uploadAskQuestionImgs(files);
            }
        }
    }

    @Override
    public void setAddReview(AddReviewBean addReviewBean) {

    }

    @Override
    public void setBingliInfo(BingliBean bingliBean) {

    }

    @Override
    public void setPicInfo(ResultBean bean) {
        // Clearing empties the list the current adapter holds, so a null model leaves an empty
        // grid.
        mDatas.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (bean.getModel() != null) {
            // The server list is used directly, and one type-2 item is appended as the count tile.
            // For 4 pictures, the grid has 5 cells and the tile reads "共4张". A new adapter and
            // layout manager are built on every load.
            mDatas = bean.getModel();
            ResultBean.ModelBean modelBean = new ResultBean.ModelBean();
            modelBean.setType(2);
            mDatas.add(modelBean);
            adapter = new ResultAdapter(ResultActivity.this, mDatas, this);
            GridLayoutManager layoutManager = new GridLayoutManager(ResultActivity.this,3);
            mRv.setLayoutManager(layoutManager);
            mRv.setAdapter(adapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes back, for example from ResultPicActivity or the
        // picker.
        presenter.getReviewPatientCheckPicList(ReviewId);
    }

    @Override
    public void setReviewHistory(ArrayList<ReviewHistoryBean.ReviewHistoryItem> items) {

    }

    @Override
    public void setReviewHistoryError() {

    }

    @Override
    public void setReviewRecord(ReviewRecordBean reviewRecordBean) {

    }

    @Override
    public void setReviewList(ReviewListBean reviewListBean) {

    }

    @Override
    public void setReviewStageOptions(ArrayList<ReviewStageOptions.ReviewOptionsItem> items) {

    }

    @Override
    public void setUploadImgs(UplodImgResult uplodImgResult) {
        // Only entry 0 is registered. The album picker is limited to one photo and the camera
        // branch uploads one file, so one entry is expected.
        presenter.addReviewPatientCheckPic(ReviewId, uplodImgResult.getModel().get(0).getImage_url()
                , uplodImgResult.getModel().get(0).getImage_small_url());
    }
}
