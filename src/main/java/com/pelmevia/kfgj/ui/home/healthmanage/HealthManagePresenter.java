/*
 * Connects the health-management screen to HomeApi and reports each result to an
 * IHealthManageView. Each public request method registers a BaseDisPosableObserver through
 * addDisposable and passes the response to the matching view callback. Every onFailed toasts the
 * server message and calls setMapDataFailed, so the map, list, weight-chart, record and time-info
 * requests all share one error hook. setState is a separate helper that rates one reading against
 * an item's limits and styles a label to match.
 */
package com.pelmevia.kfgj.ui.home.healthmanage;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.HealthManageMapBean;
import com.pelmevia.kfgj.bean.HealthManageNewBean;
import com.pelmevia.kfgj.bean.TimeInfo;
import com.pelmevia.kfgj.bean.WeightBean;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.utils.RandomUntil;
import com.pelmevia.kfgj.utils.ToastUtils;

import java.util.ArrayList;

public class HealthManagePresenter extends BasePresenterImpl<IHealthManageView> {
    public HealthManagePresenter(IHealthManageView view) {
        super(view);
    }

    /**
     * Requests chart data for the given day range and delivers the inner item list to setMapData.
     */
    public void getHealthMap(String start_day, String end_day) {
        addDisposable(HomeApi.getInstance().getHealthMap(start_day, end_day), new BaseDisPosableObserver<BaseResponse<HealthManageMapBean>>(mContext) {

            @Override
            public void onFailed(int results, String msg) {
                ToastUtils.toast(mContext, msg);
                mView.setMapDataFailed();
            }

            @Override
            public void onSuccess(BaseResponse<HealthManageMapBean> data) {
                // The response must be non-null at all three levels; any missing level is treated
                // like a failure, with a "no data" toast and setMapDataFailed.
                if (data != null && data.model != null && data.model.data != null) {
                    mView.setMapData(data.model.data);
                } else {
                    ToastUtils.toast(mContext, "暂无数据！");
                    mView.setMapDataFailed();
                }
            }
        });
    }

    private ArrayList<HealthManageMapBean.HealthMapItem.XyItem> setData() {
        ArrayList<HealthManageMapBean.HealthMapItem.XyItem> data = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            HealthManageMapBean.HealthMapItem.XyItem xyItem = new HealthManageMapBean.HealthMapItem.XyItem();
            xyItem.x_date = "3-" + i;
            xyItem.y_value = RandomUntil.getNum(0, 200) + "";
            data.add(xyItem);
        }
        return data;
    }

    public void getHealthDList() {
        // Unlike getHealthMap, this response type is the bean itself rather than a BaseResponse
        // wrapper, so the check below reads its model through getModel.
        addDisposable(HomeApi.getInstance().getHealthDList(), new BaseDisPosableObserver<HealthManageNewBean>(mContext) {
            @Override
            public void onFailed(int results, String msg) {
                ToastUtils.toast(mContext, msg);
                mView.setMapDataFailed();
            }

            @Override
            public void onSuccess(HealthManageNewBean data) {
                // When the model is null, neither getHealthList nor setMapDataFailed is called, so
                // the view gets no signal at all.
                if (data != null && data.getModel() != null){
                    mView.getHealthList(data);
                }
            }
        });
    }


    public void getWeightChart(String start_day,String end_day,String serchBy) {
        // serchBy is passed to HomeApi unchanged; this presenter does not check its value.
        addDisposable(HomeApi.getInstance().getWeightChart(start_day,end_day,serchBy), new BaseDisPosableObserver<WeightBean>(mContext) {
            @Override
            public void onFailed(int results, String msg) {
                ToastUtils.toast(mContext, msg);
                mView.setMapDataFailed();
            }

            @Override
            public void onSuccess(WeightBean data) {
                // A null model is dropped silently here, just as in getHealthDList.
                if (data != null && data.getModel() != null){
                    mView.getWeightChart(data);
                }
            }
        });
    }

    /**
     * addWeight and addXueya end in the same addSuccsees callback, so the view cannot tell from
     * the callback which record was saved.
     */
    public void addWeight(String data, String time) {
        addDisposable(HomeApi.getInstance().addWeight(data,time), new BaseDisPosableObserver<Object>(mContext) {

            @Override
            public void onFailed(int results, String msg) {
                ToastUtils.toast(mContext, msg);
                mView.setMapDataFailed();
            }

            @Override
            public void onSuccess(Object data) {
                // A null body on success produces neither the toast nor addSuccsees.
                if (data != null) {
                    ToastUtils.toast(mContext,"记录成功");
                    mView.addSuccsees();
                }
            }
        });
    }

    public void addXueya(String data,String time) {
        addDisposable(HomeApi.getInstance().addXueya(data,time), new BaseDisPosableObserver<Object>(mContext) {

            @Override
            public void onFailed(int results, String msg) {
                ToastUtils.toast(mContext, msg);
                mView.setMapDataFailed();
            }

            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    ToastUtils.toast(mContext,"记录成功");
                    mView.addSuccsees();
                }
            }
        });
    }

    public void getTimeInfoByType(String type,String start_day,String end_day) {
        addDisposable(HomeApi.getInstance().getTimeInfoByType(type,start_day,end_day), new BaseDisPosableObserver<TimeInfo>(mContext) {

            @Override
            public void onFailed(int results, String msg) {
                ToastUtils.toast(mContext, msg);
                mView.setMapDataFailed();
            }

            @Override
            public void onSuccess(TimeInfo data) {
                // Only the bean itself is null-checked here, not its model, so the view may
                // receive a TimeInfo whose contents are empty.
                if (data != null ) {
                    mView.getTimeInfoByType(data);
                }
            }
        });
    }


    /**
     * View.setBackground(Drawable) exists only from API 16 (Jelly Bean), which is why this method
     * carries the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void setState(String yValue, HealthManageMapBean.HealthMapItem item, TextView tvState) {
        if (item != null) {
            String down_limit = item.down_limit;
            String up_limit = item.up_limit;
            // A null or non-numeric yValue or limit makes Double.valueOf throw; the exception is
            // caught, so tvState keeps its previous text and visibility.
            try {
                Double ss = Double.valueOf(yValue);
                Double mDown_limit = Double.valueOf(down_limit);
                Double mUp_limit = Double.valueOf(up_limit);
                tvState.setVisibility(View.VISIBLE);
                // Both bounds count as normal. For example, with limits "60" and "100", a reading
                // of "55" gives "较低" (lower), "100" gives "正常" (normal) and "100.5" gives "较高"
                // (higher).
                if (ss < mDown_limit) {
                    tvState.setText("较低");
                    tvState.setBackground(mContext.getResources().getDrawable(R.drawable.corner_8_ff7171));
                } else if (ss > mUp_limit) {
                    tvState.setText("较高");
                    tvState.setBackground(mContext.getResources().getDrawable(R.drawable.corner_8_ff7171));
                } else {
                    tvState.setText("正常");
                    tvState.setBackground(mContext.getResources().getDrawable(R.drawable.corner_8_6f96fe));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
