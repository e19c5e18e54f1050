/*
 * Lists the user's case records and opens one in CaseHistoryActivity when tapped. Each onResume
 * asks CaseHistroyPresenter for the list. The presenter answers through setCaseHistoryList, which
 * keeps the records and builds a fresh adapter for the RecyclerView.
 */
package com.pelmevia.kfgj.ui.mine.casehistroy;

import android.content.Intent;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.CaseHistoryBean;
import com.pelmevia.kfgj.bean.CaseHistoryListBean;
import com.pelmevia.kfgj.manager.TitleBarManager;

import java.util.List;

/**
 * 功能：病例
 */
public class CaseHistoryListActivity extends BaseActivity<CaseHistroyPresenter> implements ICaseHistoryView, CaseHistoryAdapter.OnItemClickListener {

    private RecyclerView mRecyclerView;
    private CaseHistroyPresenter mPresenter;
    private CaseHistoryAdapter mAdapter;
    private List<CaseHistoryListBean.ModelBean> mDatas;

    @Override
    public int getLayoutId() {
        return R.layout.activity_case_historylist;
    }

    @Override
    public CaseHistroyPresenter initPresenter() {
        mPresenter = new CaseHistroyPresenter(this);
        return mPresenter;
    }

    @Override
    public void initView() {
        RelativeLayout mLinearLayoutTitle = findViewById(R.id.include_reviewhistory_titlebar);
        new TitleBarManager.Builder(mLinearLayoutTitle, "病例本")
                .goGreenBack(this);

        mRecyclerView = findViewById(R.id.srv_reviewhistory_list);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setCaseHistory(CaseHistoryBean caseHistoryBean) {

    }

    @Override
    public void setCaseHistoryList(CaseHistoryListBean caseHistoryListBean) {
        // mDatas is kept so itemClick can map a position back to its record.
        mDatas = caseHistoryListBean.getModel();
        // A new adapter and layout manager are set on every result, so each resume replaces the
        // whole list.
        mAdapter = new CaseHistoryAdapter(this, mDatas, this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void itemClick(int position) {
        Intent intent = new Intent(this, CaseHistoryActivity.class);
        // type "2" with the 'data' extra selects CaseHistoryActivity's non-"1" branch.
        intent.putExtra("type", "2");
        intent.putExtra("data", mDatas.get(position));
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the list each time the screen returns to the foreground,
        // including the first time it is shown.
        mPresenter.getCaseHistoryList();
    }
}
