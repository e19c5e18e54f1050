/*
 * Screen for adding one medication entry: the user types a drug name and gets matching
 * suggestions, picks a dose unit, can attach a photo from the gallery or camera, and submits. User
 * actions become calls on AddDrugPresenter (likeQueryDrug, getDrugUnitList, addDrugImg, addDrug),
 * and the presenter answers through the IAddDrugView callbacks likeQuerySuccess, likeQueryFailed,
 * setDrugUnitList and addDrugImg. Picks and upload results are kept in fields (drugId,
 * mDrugUnitId, imgUrl, imgSmallUrl), and the submit click reads them back. initView must run
 * before initData, because initData attaches listeners and adapters to the views that initView
 * looks up.
 */
package com.pelmevia.kfgj.ui.home.usedrug;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.adapter.AddDrugRVAdapter;
import com.pelmevia.kfgj.adapter.DrugUnitRVAdapter;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.DrugQueryBean;
import com.pelmevia.kfgj.bean.DrugUnitBean;
import com.pelmevia.kfgj.bean.KeyValueBean;
import com.pelmevia.kfgj.bean.UplodImgResult;
import com.pelmevia.kfgj.manager.ThreadManager;
import com.pelmevia.kfgj.manager.TitleBarManager;
import com.pelmevia.kfgj.utils.GlideUtils;
import com.pelmevia.kfgj.utils.SoftHideKeyBoardUtil;
import com.pelmevia.kfgj.utils.ToastUtils;
import com.pelmevia.kfgj.view.MyTimerPickerView;
import com.guoqi.actionsheet.ActionSheet;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * <pre>
 *   desc   : 添加用药页面
 * </pre>
 */

public class AddDrugActivity extends BaseActivity<AddDrugPresenter> implements IAddDrugView, View.OnClickListener, ActionSheet.OnActionSheetSelected {
    private EditText mSearchView;
    /**
     * Set to true when a suggestion is picked. While true, text changes no longer start a query or
     * clear mSelectQueryItem. In this class it is only ever set to true.
     */
    private boolean isSelect = false;
    private DrugQueryBean.QueryItem mSelectQueryItem;
    private AddDrugPresenter mPresenter;
    private ArrayList<DrugQueryBean.QueryItem> mQueryItems;
    private AddDrugRVAdapter mQueryDurgAdapter;
    private RecyclerView mRecyclerViewLike;
    private TextView mTextViewUnit;
    private RecyclerView mRecyclerViewUnit;
    private String mDrugUnitId;
    private ArrayList<DrugUnitBean.DrugUnitItem> mDrugUnitItems;
    private DrugUnitRVAdapter mUnitAdapter;
    private EditText mEditTextMorning;
    private EditText mEditTextNoon;
    private EditText mEditTextEvening;
    private ImageView mImageViewMorning;
    private ImageView mImageViewNoon;
    private ImageView mImageViewEvening;
    private LinearLayout mLinearLayoutMorning;
    private LinearLayout mLinearLayoutNoon;
    private LinearLayout mLinearLayoutEvening;
    private TextView mTextViewSubmit;
    /**
     * Sent to addDrug on submit. It is filled only from the chosen unit row, not from the chosen
     * suggestion.
     */
    private String drugId = "";
    private Spinner mSp;
    private TextView mTvMorningTime;
    private TextView mTvNoonTime;
    private TextView mTvNightTime;
    /**
     * Read from the launching intent. On submit it decides the code of the single KeyValueBean
     * that is sent.
     */
    private String type = "";
    private String time = "";

    private ImageView mIvAddImg;
    /**
     * Stays empty until an upload succeeds, so a submit without a photo sends empty image URLs.
     */
    private String imgUrl = "";
    private String imgSmallUrl = "";

    @Override
    public void addDrugImg(UplodImgResult bean) {
        imgUrl = bean.getModel().get(0).getImage_url();
        imgSmallUrl = bean.getModel().get(0).getImage_small_url();
        GlideUtils.loadNetImage(this, bean.getModel().get(0).getImage_url(), mIvAddImg);
    }

    //快速获取文件的实际路径
    public static File getFileFromContentUri(Uri contentUri, Context context) {
        if (contentUri == null) {
            return null;
        }
        File file = null;

        String filePath;
        String[] filePathColumn = {MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME};

        Cursor cursor = context.getContentResolver().query(contentUri,
                filePathColumn, null, null, null);
        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (cursor.moveToFirst() && columnIndex >= 0) {
                    filePath = cursor.getString(columnIndex);
                    if (cursor.getColumnIndex(filePathColumn[1]) >= 0) {
                        cursor.getString(cursor.getColumnIndex(filePathColumn[1]));
                    }
                    if (!TextUtils.isEmpty(filePath)) {
                        file = new File(filePath);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return file;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_drug;
    }

    @Override
    public void initData() {
        mQueryItems = new ArrayList<DrugQueryBean.QueryItem>();
        // The adapter gets the same mQueryItems list object, so likeQuerySuccess refills that list
        // in place instead of replacing it.
        mQueryDurgAdapter = new AddDrugRVAdapter(this, mQueryItems, new AddDrugRVAdapter.OnItemClickListener() {
            @Override
            public void select(int position) {
                // isSelect is set before setText because setText fires afterTextChanged. With the
                // flag already true, showing the picked name does not start a new query.
                mSelectQueryItem = mQueryItems.get(position);
                isSelect = true;
                mRecyclerViewLike.setVisibility(View.GONE);
                mSearchView.setText(mQueryItems.get(position).drug_name);
                mSearchView.setSelection(mQueryItems.get(position).drug_name.length());
            }
        });
        mRecyclerViewLike.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });
        mRecyclerViewLike.setAdapter(mQueryDurgAdapter);

        mRecyclerViewLike.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll of the suggestion list takes focus away from the search box and makes
                // it unfocusable. The touch listener below makes it focusable again.
                mSearchView.clearFocus();
                mSearchView.setFocusable(false);
            }
        });

        mSearchView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSearchView.setFocusable(true);
                mSearchView.setFocusableInTouchMode(true);
                // Returning false lets the EditText still handle the touch in its usual way, so
                // tapping it gives it focus again.
                return false;
            }
        });


        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit made before a pick clears the selection and sends the trimmed text to
                // the presenter. The result comes back through likeQuerySuccess or
                // likeQueryFailed.
                if (!isSelect) {
                    mSelectQueryItem = null;
                    String content = mSearchView.getText().toString().trim();
                    mPresenter.likeQueryDrug(content);
                }
            }
        });

        /**
         * 剂量单位的点击
         */
        mTextViewUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works as a toggle. A visible list is hidden. Otherwise a new unit list is
                // requested, filtered by the drug name only once a suggestion has been picked (an
                // empty string otherwise), and setDrugUnitList makes it visible.
                if (mRecyclerViewUnit.getVisibility() == View.VISIBLE) {
                    mRecyclerViewUnit.setVisibility(View.GONE);
                } else {
                    mPresenter.getDrugUnitList(isSelect ? mSearchView.getText().toString() : "");
                }
            }
        });

        mDrugUnitItems = new ArrayList<DrugUnitBean.DrugUnitItem>();
        mUnitAdapter = new DrugUnitRVAdapter(this, mDrugUnitItems, new DrugUnitRVAdapter.OnItemClickListener() {
            @Override
            public void select(int position) {
                // Picking a unit sets the shown unit name, mDrugUnitId and drugId together from
                // the same row.
                mRecyclerViewUnit.setVisibility(View.GONE);
                mTextViewUnit.setText(mDrugUnitItems.get(position).unit_name);
                mDrugUnitId = mDrugUnitItems.get(position).drugUnit;
                drugId = mDrugUnitItems.get(position).drugId;
            }
        });

        mRecyclerViewUnit.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The unit list does not scroll, nest-scroll or take focus, so it lays out all of its rows
        // inside the page.
        mRecyclerViewUnit.setNestedScrollingEnabled(false);
        mRecyclerViewUnit.setHasFixedSize(true);
        mRecyclerViewUnit.setFocusable(false);

        mRecyclerViewUnit.setAdapter(mUnitAdapter);

    }

    @Override
    public AddDrugPresenter initPresenter() {
        // Keeps a typed reference so the listeners and callbacks in this class can call presenter
        // methods directly.
        mPresenter = new AddDrugPresenter(this);
        return mPresenter;
    }

    @Override
    public void initView() {
        SoftHideKeyBoardUtil.assistActivity(this);
        // Both extras are needed later. type is compared in the submit branch and time is sent as
        // takeTime.
        type = getIntent().getStringExtra("type");
        time = getIntent().getStringExtra("time");




        RelativeLayout rl_titleBar = findViewById(R.id.include_adddrug_titlebar);
        new TitleBarManager.Builder(rl_titleBar, "添加用药").goGreenBack(this);

        mSearchView = findViewById(R.id.et_adddrug_search);
        mRecyclerViewLike = findViewById(R.id.rv_adddrug_querylike);
        mTextViewUnit = findViewById(R.id.tv_adddrug_unit);
        mRecyclerViewUnit = findViewById(R.id.rv_adddrug_unit);

        mIvAddImg = (ImageView) findViewById(R.id.img);
        mIvAddImg.setOnClickListener(this);

        // Tapping the background closes both drop-down lists.
        findViewById(R.id.rl_adddrug_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRecyclerViewLike.setVisibility(View.GONE);
                mRecyclerViewUnit.setVisibility(View.GONE);
            }
        });

        mEditTextMorning = findViewById(R.id.et_adddrug_morning);
        mEditTextNoon = findViewById(R.id.et_adddrug_noon);
        mEditTextEvening = findViewById(R.id.et_adddrug_evening);

        mImageViewMorning = findViewById(R.id.iv_adddrug_morningswitch);
        mImageViewNoon = findViewById(R.id.iv_adddrug_noonswitch);
        mImageViewEvening = findViewById(R.id.iv_adddrug_eveningswitch);

        mImageViewMorning.setOnClickListener(this);
        mImageViewNoon.setOnClickListener(this);
        mImageViewEvening.setOnClickListener(this);

        mLinearLayoutMorning = findViewById(R.id.ll_adddrug_morningsize);
        mLinearLayoutNoon = findViewById(R.id.ll_adddrug_noonsize);
        mLinearLayoutEvening = findViewById(R.id.ll_adddrug_eveningsize);

        mTvMorningTime = (TextView) findViewById(R.id.tv_morning_time);
        mTvMorningTime.setOnClickListener(this);
        mTvNoonTime = (TextView) findViewById(R.id.tv_noon_time);
        mTvNoonTime.setOnClickListener(this);
        mTvNightTime = (TextView) findViewById(R.id.tv_naight_time);
        mTvNightTime.setOnClickListener(this);


        mTextViewSubmit = findViewById(R.id.tv_adddrug_submit);
        mTextViewSubmit.setOnClickListener(this);

        mSearchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter hides the soft keyboard and the suggestions, but only when the input
                // method service is available. Returning false lets the key event go on to the
                // EditText.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    //收缩软键盘
                    InputMethodManager imm = (InputMethodManager) AddDrugActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        mRecyclerViewLike.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void likeQueryFailed() {
        // A failed query only hides the list and leaves the old items in the adapter.
        mRecyclerViewLike.setVisibility(View.GONE);
    }

    @Override
    public void likeQuerySuccess(ArrayList<DrugQueryBean.QueryItem> queryItems) {
        // Replaces the whole suggestion list with the new result and shows it.
        mRecyclerViewLike.setVisibility(View.VISIBLE);
        mQueryItems.clear();
        mQueryItems.addAll(queryItems);
        mQueryDurgAdapter.notifyDataSetChanged();
    }

    /**
     * Camera output URI, built in onClick(int) just before the camera starts.
     */
    private Uri photoUri;
    private static final int REQUEST_CAPTURE = 10086;
    /**
     * Timestamp file name for the camera photo. The capture result rebuilds the path from it, so
     * it must be set before REQUEST_CAPTURE returns.
     */
    private String imgName;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // 15 is the request code passed to Matisse.forResult in onClick(int).
            if (requestCode == 15) {
                if (data == null) {

                    return;
                }
                final List<Uri> uris = Matisse.obtainResult(data);
                if (uris == null || uris.size() == 0) {
                    return;
                }

                //开启子线程加载图片本地地址
                ThreadManager.getThreadPollProxy().execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<File> files = new ArrayList<>();
                        for (int i = 0; i < uris.size(); i++) {
                            File file = getFileFromContentUri(uris.get(i), AddDrugActivity.this);
                            if (file == null) {
                                continue;
                            }

                            // Size in KiB, using integer division. For example, 750000 bytes gives
                            // 732, which is compressed, while 512000 bytes gives exactly 500,
                            // which is not, because the test is strictly greater than 500.
                            long fileSize = file.length() / 1024;
                            if (fileSize > 500) {//如果大于500K，对图片进行压缩
                                File resultFile = null;
                                try {
                                    // The UUID with its dashes removed is appended to the name so
                                    // the compressed copy gets a new file name. If compression
                                    // throws, the original file is kept and uploaded.
                                    resultFile = new Compressor(AddDrugActivity.this).compressToFile(file, file.getName() + UUID.randomUUID().toString().trim().replaceAll("-", ""));
                                    file = resultFile;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                            files.add(file);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Files are skipped when their URI cannot be resolved, so the list
                                // can be empty even though Matisse returned URIs. In that case the
                                // user is asked to pick again and nothing is uploaded.
                                if (files == null || files.size() == 0) {
                                    ToastUtils.toast(AddDrugActivity.this, "文件有误，请重新选择！");
                                    return;
                                }
                                mPresenter.addDrugImg(files);
                            }
                        });
                    }
                });
            } else if (requestCode == REQUEST_CAPTURE) {
                // Rebuilds the same external-storage path used for EXTRA_OUTPUT, from imgName plus
                // ".jpg", and uploads that single file.
                ArrayList<File> files = new ArrayList<>();
                files.add(new File(Environment.getExternalStorageDirectory() + "/" + imgName + ".jpg"));
                mPresenter.addDrugImg(files);
            }
        }
    }

    @Override
    public void onClick(int index) {
        switch (index) {
            case 100:
                Matisse.from(this)
                        .choose(MimeType.ofImage())
                        .countable(true)
                        .maxSelectable(1)
                        .gridExpectedSize(420)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .forResult(15);
                break;
            case 200:
                // yyyyMMddHHmmss gives a 14-digit name, so two photos taken within the same second
                // get the same file name.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                imgName = format.format(curDate); //文件名称;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                if (Build.VERSION.SDK_INT >= 24) {
                    File file = new File(Environment.getExternalStorageDirectory(), imgName + ".jpg");
                    photoUri = FileProvider.getUriForFile(this, "com.pelmevia.kfgj.provider", file);
                } else {
                    photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), imgName + ".jpg"));
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, REQUEST_CAPTURE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_adddrug_morningswitch:
                // Each switch toggles its dose row. Hiding a row also clears its dose text, so a
                // closed period does not keep an old value.
                if (mLinearLayoutMorning.getVisibility() == View.GONE) {
                    mLinearLayoutMorning.setVisibility(View.VISIBLE);
                    mImageViewMorning.setImageResource(R.mipmap.open);
                } else {
                    mLinearLayoutMorning.setVisibility(View.GONE);
                    mEditTextMorning.setText("");
                    mImageViewMorning.setImageResource(R.mipmap.close);
                }
                break;
            case R.id.iv_adddrug_noonswitch:
                if (mLinearLayoutNoon.getVisibility() == View.GONE) {
                    mLinearLayoutNoon.setVisibility(View.VISIBLE);
                    mImageViewNoon.setImageResource(R.mipmap.open);
                } else {
                    mLinearLayoutNoon.setVisibility(View.GONE);
                    mEditTextNoon.setText("");
                    mImageViewNoon.setImageResource(R.mipmap.close);
                }
                break;
            case R.id.iv_adddrug_eveningswitch:
                if (mLinearLayoutEvening.getVisibility() == View.GONE) {
                    mLinearLayoutEvening.setVisibility(View.VISIBLE);
                    mImageViewEvening.setImageResource(R.mipmap.open);
                } else {
                    mLinearLayoutEvening.setVisibility(View.GONE);
                    mEditTextEvening.setText("");
                    mImageViewEvening.setImageResource(R.mipmap.close);
                }
                break;
            case R.id.tv_adddrug_submit:
                String searchDrug = mSearchView.getText().toString().trim();
                String drugUnit = mTextViewUnit.getText().toString().trim();
                // Validation runs in order: the name first, then the unit text. Only one toast is
                // shown per tap.
                if (TextUtils.isEmpty(searchDrug)) {
                    ToastUtils.toast(mContext, "请输入药品名称！");
                } else if (TextUtils.isEmpty(drugUnit)) {
                    ToastUtils.toast(mContext, "请选择剂量单位！");
                } else {
                    String morning = mEditTextMorning.getText().toString().trim();
                    String noon = mEditTextNoon.getText().toString().trim();
                    String evening = mEditTextEvening.getText().toString().trim();

                    ArrayList<KeyValueBean> list = new ArrayList<>();


                    // One entry is sent. Its code copies type only when type is "1", "2" or "3",
                    // and otherwise keeps whatever value KeyValueBean starts with. value is always
                    // empty and takeTime comes from the intent.
                    KeyValueBean keyValueBean2 = new KeyValueBean();
                    if (type.equals("1")) {
                        keyValueBean2.code = "1";
                    } else if (type.equals("2")) {
                        keyValueBean2.code = "2";
                    } else if (type.equals("3")) {
                        keyValueBean2.code = "3";
                    }
                    keyValueBean2.value = "";
                    keyValueBean2.takeTime = time;
                    list.add(keyValueBean2);
                    // The name sent is the typed text, even when a suggestion was picked. drugId
                    // and mDrugUnitId come from the unit pick and stay at their starting values if
                    // no unit was chosen.
                    mPresenter.addDrug(drugId, searchDrug, mDrugUnitId, list, imgUrl, imgSmallUrl);
                }
                break;
            case R.id.tv_morning_time:
                MyTimerPickerView.OnSelectListener onSelectListener = new MyTimerPickerView.OnSelectListener() {
                    @Override
                    public void selectTimeCallBack(String time) {
                        mTvMorningTime.setText(time);
                    }
                };
                // Opens the shared time picker with an "HH:mm" pattern. The chosen time is only
                // written into the tapped text view.
                MyTimerPickerView.showTimePicker(this, onSelectListener, "HH:mm",
                        false, false, false, true, true);
                break;
            case R.id.tv_noon_time:
                MyTimerPickerView.OnSelectListener onSelectListener2 = new MyTimerPickerView.OnSelectListener() {
                    @Override
                    public void selectTimeCallBack(String time) {

                        mTvNoonTime.setText(time);
                    }
                };
                MyTimerPickerView.showTimePicker(this, onSelectListener2, "HH:mm",
                        false, false, false, true, true);
                break;
            case R.id.tv_naight_time:
                MyTimerPickerView.OnSelectListener onSelectListener3 = new MyTimerPickerView.OnSelectListener() {
                    @Override
                    public void selectTimeCallBack(String time) {
                        mTvNightTime.setText(time);
                    }
                };
                MyTimerPickerView.showTimePicker(this, onSelectListener3, "HH:mm",
                        false, false, false, true, true);
                break;
            case R.id.img:
                // The photo source sheet is shown only when checkCamarePrimission() returns true.
                // The choice comes back through onClick(int).
                if (checkCamarePrimission()) {
                    ActionSheet.showSheet(this, this, null);
                }
                break;
        }
    }

    @Override
    public void setDrugUnitList(ArrayList<DrugUnitBean.DrugUnitItem> drugUnitItems) {
        // Shows the unit list, then replaces its contents in the list object the adapter holds.
        mRecyclerViewUnit.setVisibility(View.VISIBLE);
        mDrugUnitItems.clear();
        mDrugUnitItems.addAll(drugUnitItems);
        mUnitAdapter.notifyDataSetChanged();

    }
}
