/*
 * Shows the reminder list with pull-to-refresh, load-more paging and a swipe-out delete button. It
 * talks to the server only through RemindPresenter and gets results back through IRemindView.
 * Refresh asks for the first page with an empty id, while load-more sends the last loaded item's
 * id as the cursor. Delete and read requests park the target item in a sparse array under the
 * position sent with the request, so each success callback acts on that same object even if the
 * list changed meanwhile.
 */
package com.pelmevia.kfgj.ui.remind;

import android.content.Intent;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.adapter.RemindFragmentAdapter;
import com.pelmevia.kfgj.base.BaseFragment;
import com.pelmevia.kfgj.bean.RemindBean;
import com.pelmevia.kfgj.manager.TitleBarManager;
import com.pelmevia.kfgj.ui.home.knowledge.KnowledgeActivity;
import com.pelmevia.kfgj.ui.home.onlinereview.history.ReviewRecordActivity;
import com.pelmevia.kfgj.ui.home.usedrug.UseDrugActivity;
import com.pelmevia.kfgj.utils.LogUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;

/**
 * 提醒的Fragment
 *
 */

public class RemindFragment extends BaseFragment<RemindPresenter>
              implements IRemindView, RemindFragmentAdapter.OnItemClickListener, View.OnClickListener {
    /**
     * Request kinds carried through the presenter and back: refresh replaces the list and stops
     * the spinner, load-more appends and re-arms paging.
     */
    public static final int TYPE_REFRESH = 1;
    public static final int TYPE_LOADMORE = 2;

    private SwipeMenuRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RemindFragmentAdapter mAdapter;
    private RemindPresenter mPresenter;
    private ArrayList<RemindBean.RemindItem> mDatas;
    // Items with a delete request in flight, keyed by the position sent with the request.
    private final SparseArray<RemindBean.RemindItem> mPendingDeletes = new SparseArray<>();
    // Items with a read request in flight, keyed by the position sent with the request.
    private final SparseArray<RemindBean.RemindItem> mPendingReads = new SparseArray<>();

    private View mErrorLayout;
    private Button btReload;

    private void initRecyclerView() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.getRemindList(TYPE_REFRESH, "");
            }
        });
        // 设置 滑动删除相关
        mRecyclerView.setSwipeMenuCreator(new SwipeMenuCreator() {
            int menuWidth = getResources().getDimensionPixelSize(R.dimen.dp_90);
            int menuHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())
                        .setBackgroundColor(getActivity().getResources()
                                .getColor(R.color.color_ff0000))
                        .setText("删除")
                        .setTextColor(Color.WHITE)
                        .setTextSize(15)
                        .setWidth(menuWidth)
                        .setHeight(menuHeight);
                rightMenu.addMenuItem(deleteItem);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                menuBridge.closeMenu();
                int direction = menuBridge.getDirection();
                int position = menuBridge.getAdapterPosition();
                // Only a right-side menu is built, so this tests for the direction value the
                // library reports for that side before deleting.
                if (direction == -1) {
                    // The item is stored before the request because deleteMessageSuccess gets only
                    // the position back.
                    mPendingDeletes.put(position, mDatas.get(position));
                    mPresenter.deleteMessage(position,mDatas.get(position).id);
                }
            }
        });

        // 使用默认的加载更多的View。
         mRecyclerView.useDefaultLoadMore();
         // Marks the list as not empty with more to load; loadFinish repeats this after every
         // page, so running out of data is signalled only by the presenter's toast.
         mRecyclerView.loadMoreFinish(false,true);
         mRecyclerView.setLoadMoreListener(new SwipeMenuRecyclerView.LoadMoreListener() {
             @Override
             public void onLoadMore() {
                 // Sends the last item's id as the paging cursor, so a list ending in id 57 sends
                 // 57; an empty or null list sends the same empty id as a refresh.
                 mPresenter.getRemindList(TYPE_LOADMORE,(mDatas!=null&&mDatas.size()!=0)?mDatas.get(mDatas.size()-1).id:"");
             }
         });

        // setRemindData and the delete callback mutate this same instance in place and then notify
        // the adapter it was given to.
        mDatas = new ArrayList<>();
        mAdapter = new RemindFragmentAdapter(getActivity(),mDatas, this);
        mRecyclerView.setAdapter(mAdapter);

    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_remind;
    }

    @Override
    protected void initView(View view) {
        TitleBarManager.Builder titleBarManager = new TitleBarManager.Builder((RelativeLayout) view.findViewById(R.id.include_remind_titlebar),"提醒");
        mRecyclerView = view.findViewById(R.id.srv_remindfragment_data);
        mSwipeRefreshLayout = view.findViewById(R.id.srl_remindfragment_refresh);
        mErrorLayout = view.findViewById(R.id.error_layout);
        btReload = view.findViewById(R.id.state_layout_error_bt);
        btReload.setOnClickListener(this);

        initRecyclerView();
    }

    @Override
    protected RemindPresenter createPresenter() {
        // The presenter is also kept in mPresenter, which the list listeners and callbacks use.
        mPresenter = new RemindPresenter(this);
        return mPresenter;
    }

    @Override
    public void deleteMessageSuccess(int position) {
        // Removal goes by the stored item rather than the index, so a list shifted since the swipe
        // still loses the right entry; with no pending entry, or an item already gone after a
        // refresh, nothing is redrawn.
        RemindBean.RemindItem item = mPendingDeletes.get(position);
        mPendingDeletes.remove(position);
        if (item == null || !mDatas.remove(item)) {
            return;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadFinish(int type) {
        switch (type) {
            case TYPE_REFRESH:
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            case TYPE_LOADMORE:
                mRecyclerView.loadMoreFinish(false,true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Reloads the first page; the error layout stays visible until setRemindData hides it.
        if (v == btReload) {
            mPresenter.getRemindList(TYPE_REFRESH, "");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.e("remindfragment加载 hidden:" + hidden);
        // Every show or hide reloads the first page; the null check skips calls that arrive before
        // createPresenter has stored the presenter.
        if (mPresenter != null) {
            mPresenter.getRemindList(TYPE_REFRESH, "");
        }
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = null;
        // Types other than 1, 2 and 3 open nothing but still fall through to the read marking
        // below.
        switch (mDatas.get(position).notice_type) {
            // 跳用药记录
            case "1" :
                intent = new Intent(getActivity(), UseDrugActivity.class);
                startActivity(intent);
                break;
            // 跳知识百科
            case "2" :
                intent = new Intent(getActivity(), KnowledgeActivity.class);
                startActivity(intent);
                break;
            // 跳复诊提醒
            case "3" :
                intent = new Intent(getActivity(), ReviewRecordActivity.class);
                startActivity(intent);
                break;
        }
        // A read_flag of "1" means already read, so only unread items trigger a request.
        if (!mDatas.get(position).read_flag.equals("1")) {
            mPendingReads.put(position, mDatas.get(position));
            mPresenter.setMessageRead(position,mDatas.get(position).id);
        }
    }

    @Override
    public void onMessageReadSuccess(int position) {
        // The flag is set on the stored object, then its current index is looked up; if it is no
        // longer in the list, no row is redrawn.
        RemindBean.RemindItem item = mPendingReads.get(position);
        mPendingReads.remove(position);
        if (item == null) {
            return;
        }
        item.read_flag = "1";
        int index = mDatas.indexOf(item);
        if (index >= 0) {
            mAdapter.notifyItemChanged(index);
        }
    }

    @Override
    public void setRemindData(ArrayList<RemindBean.RemindItem> data,int type) {
        // Any delivery hides the error layout; an unknown type leaves the list as is but still
        // notifies the adapter.
        mErrorLayout.setVisibility(View.GONE);
        switch (type) {
            case TYPE_REFRESH:
                mDatas.clear();
                mDatas.addAll(data);
                break;
            case TYPE_LOADMORE:
                mDatas.addAll(data);
                break;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setRemindError() {
        mErrorLayout.setVisibility(View.VISIBLE);
    }
}
