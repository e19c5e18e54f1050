/*
 * Screen that lists the images attached to one review record in a four-column grid. When editing
 * is allowed, the user can add images from a picker and delete existing ones. initView reads the
 * ids, title and edit flag from the launching intent and builds the list with an empty item at
 * index 0, and initData then asks UploadImgPresenter for the stored images. Picked photos are
 * compressed on a pool thread and uploaded from the UI thread, and the presenter answers through
 * IUploadImgView so the activity can change mDataItems and refresh the adapter. Deletes are
 * matched to their replies through mPendingDeletes, keyed by the position at send time.
 */
package com.pelmevia.kfgj.ui.home.onlinereview.uploadimg;

import android.Manifest;
import android.content.Intent;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.adapter.ReviewDataRVAdapter;
import com.pelmevia.kfgj.adapter.callback.ItemDeleteClickListener;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.ReviewDataBean;
import com.pelmevia.kfgj.manager.ThreadManager;
import com.pelmevia.kfgj.manager.TitleBarManager;
import com.pelmevia.kfgj.utils.BitmapUtil;
import com.pelmevia.kfgj.utils.LogUtils;
import com.pelmevia.kfgj.utils.PermissionUtils;
import com.pelmevia.kfgj.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.iwf.photopicker.utils.PhotoPickerIntent;

public class UploadImgActivity extends BaseActivity<UploadImgPresenter> implements IUploadImgView {
    /**
     * onActivityResult only acts on picker results that carry this request code.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Set in initPresenter and used by the item listener and initData.
     */
    private UploadImgPresenter mPresenter;

    private String reviewDataId, reviewId, title;
    /**
     * When false, item clicks only show a toast and delete clicks do nothing.
     */
    private boolean isEdit;
    private RecyclerView mRecyclerView;
    /**
     * This list is handed to the adapter. Index 0 holds an empty ReviewDataItem, and every change
     * here is followed by notifyDataSetChanged.
     */
    private ArrayList<ReviewDataBean.ReviewDataItem> mDataItems;
    private ReviewDataRVAdapter mAdapter;
    /**
     * Holds the item at each position whose delete is still waiting on a reply. A later delete at
     * the same position before the reply replaces the entry stored for it.
     */
    private final HashMap<Integer, ReviewDataBean.ReviewDataItem> mPendingDeletes = new HashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_upload_img;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        reviewDataId = intent.getStringExtra("upload_reviewdataid");
        reviewId = intent.getStringExtra("upload_reviewid");
        title = intent.getStringExtra("upload_title");
        isEdit = intent.getBooleanExtra("upload_isedit", false);
        RelativeLayout include_uploadImg = findViewById(R.id.include_uploadimg_titlebar);
        new TitleBarManager.Builder(include_uploadImg, title).goGreenBack(this);
        mRecyclerView = findViewById(R.id.rv_uploadimg_list);
        mDataItems = new ArrayList<>();
        // setReviewImgs puts this empty first item back after each reload.
        mDataItems.add(new ReviewDataBean.ReviewDataItem());
        mAdapter = new ReviewDataRVAdapter(this, mDataItems, isEdit, new ItemDeleteClickListener() {
            @Override
            public void onDeleteClick(int position) {
                if (isEdit) {
                    // Records which item the position points to now, so the reply removes that
                    // item even if the list changed in between.
                    mPendingDeletes.put(position, mDataItems.get(position));
                    mPresenter.deleteReviewImgs(position, mDataItems.get(position).id);
                }
            }

            @Override
            public void onItemClick(int position) {
                if (isEdit) {
                    // The picker opens only after camera and both storage permissions are granted;
                    // a refusal shows a toast instead.
                    PermissionUtils.requestPermissions(UploadImgActivity.this, new PermissionUtils.PermissinCallBack() {
                        @Override
                        public void acceptPermission() {
                            PhotoPickerIntent intent = new PhotoPickerIntent(UploadImgActivity.this);
                            // Each pick returns at most three photos.
                            intent.setPhotoCount(3);
                            intent.setShowCamera(true);
                            startActivityForResult(intent, REQUEST_CODE);
                        }

                        @Override
                        public void refusePermission() {
                            ToastUtils.toast(UploadImgActivity.this, "不开启权限将不能进行上传图片！");
                        }
                    }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    ToastUtils.toast(UploadImgActivity.this, "提交申请后不可编辑！");
                }
            }
        });
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        mPresenter.getReviewImgs(reviewId, reviewDataId);
    }

    @Override
    public UploadImgPresenter initPresenter() {
        mPresenter = new UploadImgPresenter(this);
        return mPresenter;
    }

    private ArrayList<String> photos;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE && data != null) {
            // Empties the previous pick before the field is replaced by the new extra list.
            if (photos != null && photos.size() != 0) {
                photos.clear();
            }
            photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (photos != null && photos.size() != 0) {
                LogUtils.e("photos大小：" + photos.size());
                // The worker thread gets its own copy, so a later result that clears photos does
                // not change the list being compressed.
                final ArrayList<String> picked = new ArrayList<>(photos);
                // Compress the picked images off the UI thread, then upload them
                ThreadManager.getThreadPollProxy().execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<File> photoFiles = new ArrayList<>();
                        for (String photo : picked) {
                            String compressP = BitmapUtil.sampleCompress(photo);
                            File file = new File(compressP);
                            // Paths whose compressed file does not exist are dropped, so the
                            // upload can hold fewer files than were picked.
                            if (file.exists()) {
                                photoFiles.add(file);
                            }
                        }
                        // The toast and the presenter call run back on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // photoFiles is never null here, so the size check decides: with
                                // no usable file, nothing is uploaded.
                                if (photoFiles == null || photoFiles.size() == 0) {
                                    ToastUtils.toast(UploadImgActivity.this, "文件有误，请重新选择！");
                                } else {
                                    mPresenter.uploadReviewFiles(photoFiles, reviewId, reviewDataId);
                                }
                            }
                        });
                    }
                });
            } else {
                LogUtils.e("选择的图片为空！");
            }
        }
    }

    @Override
    public void setReviewImgs(ArrayList<ReviewDataBean.ReviewDataItem> mList) {
        // Rebuilds the list from scratch, with the empty first item followed by the server items
        // in their order.
        mDataItems.clear();
        mDataItems.add(new ReviewDataBean.ReviewDataItem());
        mDataItems.addAll(mList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void uploadImgsSuccess(ArrayList<ReviewDataBean.ReviewDataItem> mList) {
        // New items go after the existing ones, and the empty first item stays at index 0.
        mDataItems.addAll(mList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void deleteReviewImgsSuccess(int position) {
        // position is the index captured when the delete request was sent; the item it held then is removed.
        ReviewDataBean.ReviewDataItem item = mPendingDeletes.remove(position);
        // If no entry is pending for this position, nothing is removed, but the adapter is still
        // refreshed.
        if (item != null) {
            mDataItems.remove(item);
        }
        mAdapter.notifyDataSetChanged();
    }
}
