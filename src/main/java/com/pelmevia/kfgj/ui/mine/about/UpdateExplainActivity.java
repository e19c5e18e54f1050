/*
 * Loads the version history for app code "005" when the screen starts. The newest entry's version
 * and its note lines go in the top list, and the older entries go through UpdateHistoryAdapter in
 * the lower list. All data arrives through the getForceUpdateVersion callback from AboutPresenter.
 */
package com.pelmevia.kfgj.ui.mine.about;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.ForceUpdateVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 版本更新说明
 */

public class UpdateExplainActivity extends BaseActivity<AboutPresenter> implements IAboutView {


    private TextView mTvVersion;
    private RecyclerView mRvHead;
    private RecyclerView mRvParent;
    /**
     * Adapter for the top list, over mDatas, which holds the newest version's note lines.
     */
    private UpdateExplainChildAdapter updateExplainChildAdapter;
    private UpdateHistoryAdapter historyAdapter;
    @Override
    public int getLayoutId() {
        return R.layout.activity_update_explain;
    }

    @Override
    public AboutPresenter initPresenter() {
        presenter = new AboutPresenter(this);
        return presenter;
    }

    @Override
    public void initView() {
        mTvVersion=findViewById(R.id.tv_version);
        mRvHead=findViewById(R.id.rv_head);
        // The lower list's layout id is rv_foot, and it holds the older versions.
        mRvParent=findViewById(R.id.rv_foot);
        findViewById(R.id.ll_includetitlebar_back).setOnClickListener(v -> finish());

    }
    private  List<String>mDatas=new ArrayList();
    @Override
    public void initData() {
        // The app code is fixed at "005", and the result arrives later in getForceUpdateVersion.
        presenter.getForceUpdateVersion("005");
    }

    @Override
    public void getForceUpdateVersion(ForceUpdateVersion model) {
        // Needs at least one entry in the model list, and index 0 is taken as the current version.
        mTvVersion.setText("V"+model.getModel().get(0).getVersion());
        // The notes are split on newlines, so "a\nb" gives two rows in the top list.
        String[]split = model.getModel().get(0).getUpdate_content().split("\n");
        System.out.println(split.length);
        for(int i=0;i<split.length;i++){
            mDatas.add(split[i]);
        }
        updateExplainChildAdapter = new UpdateExplainChildAdapter(this,mDatas);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvHead.setLayoutManager(manager);
        mRvHead.setAdapter(updateExplainChildAdapter);


        // The history list is the response list with its first entry removed, so the lower list
        // starts at the second, older version.
        this.model = model.getModel();
        this.model.remove(0);
        // 3.设置适配器
        historyAdapter = new UpdateHistoryAdapter(this, this.model);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvParent.setLayoutManager(linearLayoutManager);
        mRvParent.setAdapter(historyAdapter);
    }

    /**
     * Entries after the first one; the callback replaces this list.
     */
    private List<ForceUpdateVersion.ModelBean> model= new ArrayList<>();
}
