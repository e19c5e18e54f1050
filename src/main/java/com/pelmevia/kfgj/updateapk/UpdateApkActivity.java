/*
 * Shows an update prompt built from a CheckVersionBean that arrives as a Serializable intent
 * extra. The prompt shows the version label, a notice for forced updates, and the release notes
 * split into lines and listed through UpdateAdapter. onCreate binds the views in initView before
 * initData fills and wires them. Confirming opens the package URL with an ACTION_VIEW intent.
 * Declining closes the prompt or, when if_force_update is 1, finishes every activity in the task
 * and exits the process.
 */
package com.pelmevia.kfgj.updateapk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.bean.CheckVersionBean;

import java.util.ArrayList;
import java.util.List;

public class UpdateApkActivity extends Activity implements UpdateAdapter.OnItemClickListener {

    /**
     * Extra key under which callers must put the CheckVersionBean; initData reads it with no
     * fallback.
     */
    public static final String INTENT_UPDATEAPKINFO = "updateapkinfo";
    public static final String INTENT_HAVECLEAR = "haveclear";
    private TextView mTextViewGo;
    private RecyclerView mRv;
    private List<String> mDatas = new ArrayList<>();
    private UpdateAdapter adapter;
    private ImageView mImageViewClose;
    private TextView mTextViewCancel;

    private TextView mTvVersion ,mTvVersionLow;

    private CheckVersionBean mAPkBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_apk);
        initView();
        initData();
    }

    // The back key is swallowed so the dialog can only be left via its buttons
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initData() {

        Bundle extras = getIntent().getExtras();

        mAPkBean = (CheckVersionBean) extras.getSerializable(INTENT_UPDATEAPKINFO);

        extras.getString(INTENT_HAVECLEAR);

        // Prefixes the version with "V", so "2.1.0" is shown as "V2.1.0".
        mTvVersion.setText("V"+mAPkBean.getVersion());

        if (mAPkBean.getIf_force_update() ==1){
            mTvVersionLow.setVisibility(View.VISIBLE);
        }



        mTextViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A forced update leaves the app entirely when declined
                if (mAPkBean.getIf_force_update() ==1){
                    finishAffinity();
                    System.exit(0);

                }else {
                    finish();
                }
            }
        });

        // The regex matches a CR LF pair, so "Fixes\r\nSpeedups" gives two rows. Text without that
        // pair stays a single row, and a lone \n does not split.
        String[] splitDesc = mAPkBean.getDesc().split("\\r\\n");

        System.out.println(splitDesc.length);

        for (int i = 0; i < splitDesc.length; i++) {
            mDatas.add(splitDesc[i]);
        }

        adapter = new UpdateAdapter(this, mDatas, this);
        LinearLayoutManager manager = new  LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRv.setLayoutManager(manager);
        mRv.setAdapter(adapter);

        mTextViewGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no package URL, tapping the confirm button does nothing and the prompt
                // stays open.
                if (mAPkBean != null && !TextUtils.isEmpty(mAPkBean.getPackageUrl())){
                    Uri uri = Uri.parse(mAPkBean.getPackageUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

            }
        });
    }

    private void initView() {
        mTextViewGo = findViewById(R.id.tv_updateapk_yes);
        mRv = findViewById(R.id.rv);
        mImageViewClose = findViewById(R.id.iv_updateapk_close);
        mTvVersion = findViewById(R.id.tv_version);
        mTvVersionLow = findViewById(R.id.tv_version_low);
        mTextViewCancel = findViewById(R.id.tv_updateapk_no);
    }


    @Override
    public void itemClick(int position) {

    }
}
