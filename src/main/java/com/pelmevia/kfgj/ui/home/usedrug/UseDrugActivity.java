/*
 * Shows medication reminders in three periods, morning, noon and evening (types 1, 2 and 3). Each
 * period is a two-column grid with its own item list and UseDrugRVAdapter, and all three follow
 * the same pattern. UseDrugPresenter reports back through the IUseDrugView callbacks:
 * setUseDrugSuccess refills the lists and period times, setUseDrugTimeSuccess applies a confirmed
 * time, and deleteDrugSuccess drops one drug. The title bar's right-hand text is the edit-mode
 * state ("编辑" means off, "取消" means on), and it is copied into is_delete on the first item of each
 * list. After list changes, changeHeight sizes each period's background view to match its grid.
 * initData uses the views looked up in initView, so initView must run first.
 */
package com.pelmevia.kfgj.ui.home.usedrug;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.adapter.UseDrugRVAdapter;
import com.pelmevia.kfgj.base.BaseActivity;
import com.pelmevia.kfgj.bean.UseDrugBean;
import com.pelmevia.kfgj.manager.TitleBarManager;
import com.pelmevia.kfgj.view.MyTimerPickerView;

import java.util.ArrayList;

public class UseDrugActivity extends BaseActivity<UseDrugPresenter> implements IUseDrugView {

    /**
     * Each adapter wraps its own list object. The lists are only assigned in initData, and
     * afterwards they are cleared and refilled in place, so the adapters always see the current
     * contents.
     */
    private UseDrugRVAdapter mMorningAdapter;
    private ArrayList<UseDrugBean.UseDrugItem.DrugItem> mMorningItems;

    private UseDrugRVAdapter mNoonAdapter;
    private ArrayList<UseDrugBean.UseDrugItem.DrugItem> mNoonItems;

    private UseDrugRVAdapter mEveningAdapter;
    private ArrayList<UseDrugBean.UseDrugItem.DrugItem> mEveningItems;

    private RecyclerView mRecyclerViewMorning;
    private RecyclerView mRecyclerViewNoon;
    private RecyclerView mRecyclerViewEvening;
    private TextView mTvTimeMor;
    private TextView mTvTimeNoon;
    private TextView mTvTimeEve;
    private TextView mTextViewAdd;
    private TextView mTvAddMor;
    private TextView mTvAddNoon;
    private TextView mTvAddEve;
    /**
     * Background views. changeHeight makes each one as tall as its period's grid.
     */
    private TextView mTvMorBk;
    private TextView mTvNoonBk;
    private TextView mTvEveBk;
    /**
     * Its text doubles as the edit-mode flag, read by the toggle and by refreshDeleteFlags.
     */
    private TextView mTvRight;

    /**
     * These come from take_time on the last list load or from the last confirmed time change, and
     * are passed to AddDrugActivity as the "time" extra. They are null until either has run.
     */
    private String morTime;
    private String noonTime;
    private String eveTime;
    /**
     * Kept from initPresenter so that the click handlers and onRestart can reach the presenter.
     */
    private UseDrugPresenter mPresenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_use_drug;
    }

    @Override
    public void initData() {
        // 早
        mMorningItems = new ArrayList<>();
        // deleteDrugSuccess removes the drug itself, as its position may have moved by the time the
        // server answers.
        mMorningAdapter = new UseDrugRVAdapter(this, mMorningItems, new UseDrugRVAdapter.OnItemClickListener() {
            @Override
            public void delete(int position) {
                mPresenter.deleteDrug(1, mMorningItems.get(position));
            }
        });
        // Two columns per period. The noon and evening grids below are set up the same way.
        mRecyclerViewMorning.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerViewMorning.setAdapter(mMorningAdapter);

        // 中
        mNoonItems = new ArrayList<>();
        mNoonAdapter = new UseDrugRVAdapter(this, mNoonItems, new UseDrugRVAdapter.OnItemClickListener() {
            @Override
            public void delete(int position) {
                mPresenter.deleteDrug(2, mNoonItems.get(position));
            }
        });
        mRecyclerViewNoon.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerViewNoon.setAdapter(mNoonAdapter);

        // 晚
        mEveningItems = new ArrayList<>();
        mEveningAdapter = new UseDrugRVAdapter(this, mEveningItems, new UseDrugRVAdapter.OnItemClickListener() {
            @Override
            public void delete(int position) {
                mPresenter.deleteDrug(3, mEveningItems.get(position));
            }
        });
        mRecyclerViewEvening.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerViewEvening.setAdapter(mEveningAdapter);

        // 添加用药
        mTextViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mTvTimeMor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked "HH:mm" time goes to the server first. The label and morTime change
                // only in setUseDrugTimeSuccess.
                MyTimerPickerView.showTimePicker(UseDrugActivity.this, new MyTimerPickerView.OnSelectListener() {
                    @Override
                    public void selectTimeCallBack(String date) {
                        mPresenter.setDrugTime("1", date);
                    }
                }, "HH:mm", false, false, false, true, true);
            }
        });
        // Same flow as the morning picker, sending type "2". The evening picker sends "3".
        mTvTimeNoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyTimerPickerView.showTimePicker(UseDrugActivity.this, new MyTimerPickerView.OnSelectListener() {
                    @Override
                    public void selectTimeCallBack(String date) {
                        mPresenter.setDrugTime("2", date);
                    }
                }, "HH:mm", false, false, false, true, true);
            }
        });
        mTvTimeEve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyTimerPickerView.showTimePicker(UseDrugActivity.this, new MyTimerPickerView.OnSelectListener() {
                    @Override
                    public void selectTimeCallBack(String date) {
                        mPresenter.setDrugTime("3", date);
                    }
                }, "HH:mm", false, false, false, true, true);
            }
        });
        // Each add button passes its period as the string "1", "2" or "3" (deletes use an int),
        // together with that period's current time, to AddDrugActivity.
        mTvAddMor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UseDrugActivity.this, AddDrugActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("time", morTime);
                startActivity(intent);
            }
        });
        mTvAddNoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UseDrugActivity.this, AddDrugActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("time", noonTime);
                startActivity(intent);
            }
        });
        mTvAddEve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UseDrugActivity.this, AddDrugActivity.class);
                intent.putExtra("type", "3");
                intent.putExtra("time", eveTime);
                startActivity(intent);
            }
        });
    }

    @Override
    public UseDrugPresenter initPresenter() {
        mPresenter = new UseDrugPresenter(this);
        return mPresenter;
    }

    @Override
    public void initView() {
        new TitleBarManager.Builder((RelativeLayout) findViewById(R.id.include_usedrug_titlebar), "吃药提醒")
                .goGreenBack(this).addRightTextClick("编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode flags only the first item of each non-empty list. The size
                // checks keep get(0) from throwing when a period has no drugs. The switch does the
                // same work as refreshDeleteFlags, but it changes the text first.
                if (mTvRight.getText().equals("编辑")) {
                    mTvRight.setText("取消");
                    if (mMorningItems.size() > 0) {
                        mMorningItems.get(0).is_delete = "1";
                        mMorningAdapter.notifyDataSetChanged();
                    }
                    if (mNoonItems.size() > 0) {
                        mNoonItems.get(0).is_delete = "1";
                        mNoonAdapter.notifyDataSetChanged();
                    }
                    if (mEveningItems.size() > 0) {
                        mEveningItems.get(0).is_delete = "1";
                        mEveningAdapter.notifyDataSetChanged();
                    }
                } else {
                    mTvRight.setText("编辑");
                    if (mMorningItems.size() > 0) {
                        mMorningItems.get(0).is_delete = "0";
                        mMorningAdapter.notifyDataSetChanged();
                    }
                    if (mNoonItems.size() > 0) {
                        mNoonItems.get(0).is_delete = "0";
                        mNoonAdapter.notifyDataSetChanged();
                    }
                    if (mEveningItems.size() > 0) {
                        mEveningItems.get(0).is_delete = "0";
                        mEveningAdapter.notifyDataSetChanged();
                    }
                }
                // The adapters redraw in either mode, so the grid heights may change and the
                // backgrounds are re-measured.
                changeHeight();
            }
        });
        // These lookups run after the title bar is built, so mTvRight is only read later, when the
        // listener fires.
        mRecyclerViewMorning = findViewById(R.id.rv_usedrug_morning);
        mRecyclerViewNoon = findViewById(R.id.rv_usedrug_noon);
        mRecyclerViewEvening = findViewById(R.id.rv_usedrug_evening);
        mTextViewAdd = findViewById(R.id.tv_usedrug_adddrug);
        mTvTimeMor = findViewById(R.id.tv_usedrug_moring);
        mTvTimeNoon = findViewById(R.id.tv_usedrug_noon);
        mTvTimeEve = findViewById(R.id.tv_usedrug_evening);
        mTvAddEve = findViewById(R.id.tv_usedrug_evening_add);
        mTvAddNoon = findViewById(R.id.tv_usedrug_noon_add);
        mTvAddMor = findViewById(R.id.tv_usedrug_moring_add);
        mTvMorBk = findViewById(R.id.tv_mor_bk);
        mTvNoonBk = findViewById(R.id.tv_mor_noon);
        mTvEveBk = findViewById(R.id.tv_mor_evening);
        mTvRight = findViewById(R.id.tv_includetitlebar_righttext);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The list is reloaded every time the activity returns to the front. For example,
        // AddDrugPresenter finishes AddDrugActivity after a successful add, which brings this
        // screen back with fresh data.
        mPresenter.getUseDrugList();
    }

    /**
     * Entries are matched on pharmacy_time_type "1", "2" or "3". Null entries, empty types and any
     * other value are skipped. A period missing from data keeps its old time and items: if data
     * holds only a type "2" entry with three drugs, the noon list becomes those three and morning
     * and evening stay as they were.
     */
    @Override
    public void setUseDrugSuccess(ArrayList<UseDrugBean.UseDrugItem> data) {
        for (UseDrugBean.UseDrugItem entity : data) {
            if (entity != null && !TextUtils.isEmpty(entity.pharmacy_time_type)) {
                switch (entity.pharmacy_time_type) {
                    case "1": // 早
                        morTime = entity.take_time;
                        mTvTimeMor.setText(morTime);
                        // With a null or empty list the period is left empty.
                        mMorningItems.clear();
                        if (entity.list != null && entity.list.size() != 0) {
                            // Only the first drug of the list is stamped with its period's type.
                            entity.list.get(0).pharmacy_time_type = "1";
                            mMorningItems.addAll(entity.list);
                        }
                        mMorningAdapter.notifyDataSetChanged();
                        // Each matched period triggers changeHeight, which re-measures all three
                        // grids.
                        changeHeight();
                        break;
                    case "2": // 中
                        noonTime = entity.take_time;
                        mTvTimeNoon.setText(noonTime);
                        mNoonItems.clear();
                        if (entity.list != null && entity.list.size() != 0) {
                            entity.list.get(0).pharmacy_time_type = "2";
                            mNoonItems.addAll(entity.list);
                        }
                        mNoonAdapter.notifyDataSetChanged();
                        changeHeight();
                        break;
                    case "3": // 晚
                        eveTime = entity.take_time;
                        mTvTimeEve.setText(eveTime);
                        mEveningItems.clear();
                        if (entity.list != null && entity.list.size() != 0) {
                            entity.list.get(0).pharmacy_time_type = "3";
                            mEveningItems.addAll(entity.list);
                        }
                        mEveningAdapter.notifyDataSetChanged();
                        changeHeight();
                        break;
                }
            }
        }
        // The refilled lists hold new item objects, so the current edit mode is stamped again on
        // each new first item.
        refreshDeleteFlags();
    }

    /**
     * Measured heights are only valid after a layout pass, so the work is deferred. Each grid gets
     * a one-shot global-layout listener, which reads the grid's measured height and copies it into
     * the matching background view's RelativeLayout params. For example, a grid measured at 480 px
     * gives its background a height of 480 px. Each call adds three new listeners.
     */
    private void changeHeight() {
        mRecyclerViewMorning.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before doing anything else, so it runs on one layout
                // pass only.
                mRecyclerViewMorning.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = mRecyclerViewMorning.getMeasuredHeight();
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mTvMorBk.getLayoutParams();
                params1.height = height;
                mTvMorBk.setLayoutParams(params1);
            }
        });
        mRecyclerViewNoon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRecyclerViewNoon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = mRecyclerViewNoon.getMeasuredHeight();
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mTvNoonBk.getLayoutParams();
                params2.height = height;
                mTvNoonBk.setLayoutParams(params2);
            }
        });
        mRecyclerViewEvening.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRecyclerViewEvening.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = mRecyclerViewEvening.getMeasuredHeight();
                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) mTvEveBk.getLayoutParams();
                params3.height = height;
                mTvEveBk.setLayoutParams(params3);
            }
        });
    }

    /**
     * The type strings match those sent by setDrugTime. An unknown type changes nothing. Both the
     * field and the label are updated, so the next add for that period passes the new time.
     */
    @Override
    public void setUseDrugTimeSuccess(String type, String time) {
        switch (type) {
            case "1":
                morTime = time;
                mTvTimeMor.setText(time);
                break;
            case "2":
                noonTime = time;
                mTvTimeNoon.setText(time);
                break;
            case "3":
                eveTime = time;
                mTvTimeEve.setText(time);
                break;
        }
    }

    /**
     * remove(item) deletes the first element equal to item. If that element is no longer present,
     * the list stays as it is. An unknown type returns before changeHeight.
     */
    @Override
    public void deleteDrugSuccess(int type, UseDrugBean.UseDrugItem.DrugItem item) {
        switch (type) {
            case 1:
                mMorningItems.remove(item);
                // Removing the first drug drops the item that carried is_delete, so the flag is set
                // again on the new first item.
                refreshDeleteFlags();
                mMorningAdapter.notifyDataSetChanged();
                break;
            case 2:
                mNoonItems.remove(item);
                refreshDeleteFlags();
                mNoonAdapter.notifyDataSetChanged();
                break;
            case 3:
                mEveningItems.remove(item);
                refreshDeleteFlags();
                mEveningAdapter.notifyDataSetChanged();
                break;
            default:
                return;
        }
        changeHeight();
    }

    /**
     * Puts the edit mode shown in mTvRight onto the first item of each non-empty list ("1" while
     * the text reads "取消", otherwise "0"), and notifies only the adapters whose list was touched.
     * Items after the first are never changed here.
     */
    void refreshDeleteFlags() {
        if (mTvRight.getText().equals("取消")) {
            if (mMorningItems.size() > 0) {
                mMorningItems.get(0).is_delete = "1";
                mMorningAdapter.notifyDataSetChanged();
            }
            if (mNoonItems.size() > 0) {
                mNoonItems.get(0).is_delete = "1";
                mNoonAdapter.notifyDataSetChanged();
            }
            if (mEveningItems.size() > 0) {
                mEveningItems.get(0).is_delete = "1";
                mEveningAdapter.notifyDataSetChanged();
            }
        } else {
            if (mMorningItems.size() > 0) {
                mMorningItems.get(0).is_delete = "0";
                mMorningAdapter.notifyDataSetChanged();
            }
            if (mNoonItems.size() > 0) {
                mNoonItems.get(0).is_delete = "0";
                mNoonAdapter.notifyDataSetChanged();
            }
            if (mEveningItems.size() > 0) {
                mEveningItems.get(0).is_delete = "0";
                mEveningAdapter.notifyDataSetChanged();
            }
        }
    }
}
