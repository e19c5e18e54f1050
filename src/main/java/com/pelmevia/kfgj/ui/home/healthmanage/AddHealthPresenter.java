/*
 * Sends the health readings a user enters (blood pressure, heart rate, blood sugar, lipids, and
 * the edit form) to HomeApi, and loads chart data and the blood-pressure device list for an
 * IAddHealthView. Each request is wrapped in a BaseDisPosableObserver and registered with
 * addDisposable. Success calls back into the view through addHealthDataSuccess, setHealthData,
 * getBooldDevice or cancelBdBooldDevice, and most failures only toast the server message.
 * getHealthData flattens the response's per-type point lists into one HealthDataBean per date
 * through addDataToMap, which hands the fields shared by the lipid types to setLipidCommon.
 */
package com.pelmevia.kfgj.ui.home.healthmanage;

import com.pelmevia.kfgj.base.BasePresenterImpl;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.BooldDeviceBean;
import com.pelmevia.kfgj.bean.HealthDataBean;
import com.pelmevia.kfgj.bean.HealthManageMapBean;
import com.pelmevia.kfgj.server.api.HomeApi;
import com.pelmevia.kfgj.server.callback.BaseDisPosableObserver;
import com.pelmevia.kfgj.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps no state of its own; mContext and mView are inherited from BasePresenterImpl and are used
 * inside every callback below.
 */
public class AddHealthPresenter extends BasePresenterImpl<IAddHealthView> {
    public AddHealthPresenter(IAddHealthView view) {
        super(view);
    }

    /**
     * 添加血压数据
     *
     * @param username
     * @param xyOpen
     * @param xyClose
     */
    public void addXy(String username, String xyOpen, String xyClose, String date) {
        // HomeApi.addXy receives username, xyOpen, date, xyClose in that order, which differs from
        // this method's parameter order. Arguments are matched by position, so keep both in step
        // when either signature changes.
        addDisposable(HomeApi.getInstance().addXy(username, xyOpen, date, xyClose), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onSuccess(Object model) {
                // On a save, the user first gets a toast and then the view is told. What happens
                // next, such as closing the form, is decided by the view.
                ToastUtils.toast(mContext, "保存成功");
                mView.addHealthDataSuccess();
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failed save only shows the server message; the view gets no callback, so it
                // stays as it was.
                ToastUtils.toast(mContext, msg);
            }
        });
    }

    /**
     * 添加心率数据
     *
     * @param username
     * @param xl
     */
    public void addXl(String username, String xl, String date) {
        addDisposable(HomeApi.getInstance().addXl(username, xl, date), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onSuccess(Object model) {
                ToastUtils.toast(mContext, "保存成功");
                mView.addHealthDataSuccess();
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);
            }
        });
    }

    /**
     * 添加血糖数据
     *
     * @param username
     * @param xt           空腹
     * @param xtAfterMeal 饭后
     * @param date
     */
    public void addXt(String username, String xt, String xtAfterMeal, String date) {
        addDisposable(HomeApi.getInstance().addXt(username, xt, xtAfterMeal, date), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onSuccess(Object model) {
                ToastUtils.toast(mContext, "保存成功");
                mView.addHealthDataSuccess();
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);
            }
        });
    }

    /**
     * 添加血脂数据
     *
     * @param lifestyle_total_chole
     * @param lifestyle_total_tg
     * @param lifestyle_total_ldlng
     * @param lifestyle_total_hdl
     * @param userName
     * @param date
     */
    public void addXz(String lifestyle_total_chole, String lifestyle_total_tg, String lifestyle_total_ldlng, String lifestyle_total_hdl, String userName, String date) {
        addDisposable(HomeApi.getInstance().addXz(lifestyle_total_chole, lifestyle_total_tg, lifestyle_total_ldlng, lifestyle_total_hdl, userName, date),
                new BaseDisPosableObserver<Object>(mContext) {
                    @Override
                    public void onSuccess(Object model) {
                        ToastUtils.toast(mContext, "保存成功");
                        mView.addHealthDataSuccess();
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        ToastUtils.toast(mContext, msg);
                    }
                });
    }

    /**
     * 编辑的提交
     */
    public void editHealthData(String lifestyle_hypertension,
                               String lifestyle_Diabetes,
                               String username,
                               String lifestyle_TotalCholesterol,
                               String lifestyle_TG,
                               String lifestyle_HDL,
                               String lifestyle_LDLC,
                               String lifestyle_dmd,
                               String lifestyle_gmd,
                               String lifestyle_gysz,
                               String lifestyle_dgc
    ) {
        // The API takes lifestyle_TotalCholesterol before username, while this method lists
        // username third. Because the mapping is positional, reordering either list silently swaps
        // the two fields.
        addDisposable(HomeApi.getInstance().editHealthData(lifestyle_hypertension, lifestyle_Diabetes,
                lifestyle_TotalCholesterol, username, lifestyle_TG, lifestyle_HDL, lifestyle_LDLC,
                lifestyle_dmd, lifestyle_gmd, lifestyle_gysz, lifestyle_dgc), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onSuccess(Object model) {
                ToastUtils.toast(mContext, "保存成功");
                mView.addHealthDataSuccess();
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);
            }
        });
    }

    /**
     * 获取健康的数据
     *
     * @param days
     */
    public void getHealthData(String token, String days) {
        addDisposable(HomeApi.getInstance().getHealthMap(token, days), new BaseDisPosableObserver<BaseResponse<HealthManageMapBean>>(mContext) {
            @Override
            public void onSuccess(BaseResponse<HealthManageMapBean> result) {
                // Keyed by each point's x_date, so every date gets one bean that collects readings
                // of all types.
                HashMap<String, HealthDataBean> dataMap = new HashMap<>();
                // A null response, model or data list, or an empty list, returns without calling
                // the view at all.
                if (result != null && result.model != null && result.model.data != null && result.model.data.size() != 0) {


                    for (HealthManageMapBean.HealthMapItem healthItem : result.model.data) {
                        // Items with a null or empty point list are skipped, so their type adds
                        // nothing to the map.
                        if (healthItem != null && healthItem.xy != null && healthItem.xy.size() != 0) {
                            addDataToMap(healthItem.type, dataMap, healthItem.xy);
                        }
                    }
                    // setHealthData is called only when at least one point was merged; otherwise
                    // the view keeps whatever it showed before.
                    if (dataMap.size() != 0) {
                        mView.setHealthData(dataMap);
                    }
                }
            }

            // Load failures are ignored: there is no toast and no view callback.
            @Override
            public void onFailed(int code, String msg) {

            }
        });
    }

    /**
     * Merges each point into the bean for its date, creating the bean the first time a date is
     * seen and reusing it afterwards. For example, a type "1" point (date A, 120) followed by a
     * type "2" point (date A, 80) leave one bean for A with bloodClose 120, bloodOpen 80 and type
     * 血压.
     */
    private void addDataToMap(String type, HashMap<String, HealthDataBean> healthDataBeanHashMap, ArrayList<HealthManageMapBean.HealthMapItem.XyItem> xyItems) {
        for (HealthManageMapBean.HealthMapItem.XyItem xyItem : xyItems) {
            HealthDataBean hdb;
            if (healthDataBeanHashMap.containsKey(xyItem.x_date)) {
                hdb = healthDataBeanHashMap.get(xyItem.x_date);
            } else {
                hdb = new HealthDataBean();
            }
            // Switching on a null type throws NullPointerException. Any type outside "1"–"5" and
            // "7"–"10" leaves the bean unchanged, but it is still stored for that date.
            switch (type) {
                case "1":
                    //收缩压
                    hdb.setBloodClose(xyItem.y_value);
                    hdb.setBloodOpen(hdb.getBloodOpen());
                    hdb.setHeart(hdb.getHeart());
                    hdb.setSugar(hdb.getSugar());
                    hdb.setAfterSugar(hdb.getAfterSugar());
                    // The id and the type label are overwritten by whichever point for that date
                    // comes last in response order. A date with both pressure and heart-rate
                    // points therefore ends up with the later item's id and label.
                    hdb.setId(xyItem.id);
                    hdb.setType("血压");
                    break;
                case "2":
                    //舒张压
                    hdb.setBloodOpen(xyItem.y_value);
                    hdb.setId(xyItem.id);
                    hdb.setBloodClose(hdb.getBloodClose());
                    hdb.setHeart(hdb.getHeart());
                    hdb.setSugar(hdb.getSugar());
                    hdb.setAfterSugar(hdb.getAfterSugar());
                    hdb.setType("血压");
                    break;
                case "3":
                    //心率
                    hdb.setHeart(xyItem.y_value);
                    hdb.setId(xyItem.id);
                    hdb.setBloodOpen(hdb.getBloodOpen());
                    hdb.setBloodClose(hdb.getBloodClose());
                    hdb.setSugar(hdb.getSugar());
                    hdb.setAfterSugar(hdb.getAfterSugar());
                    hdb.setType("心率");
                    break;
                case "4":
                    //空腹血糖
                    hdb.setSugar(xyItem.y_value);
                    hdb.setId(xyItem.id);
                    hdb.setBloodOpen(hdb.getBloodOpen());
                    hdb.setBloodClose(hdb.getBloodClose());
                    hdb.setAfterSugar(hdb.getAfterSugar());
                    hdb.setType("血糖");
                    break;
                case "5":
                    //餐后
                    hdb.setAfterSugar(xyItem.y_value);
                    hdb.setId(xyItem.id);
                    hdb.setBloodOpen(hdb.getBloodOpen());
                    hdb.setBloodClose(hdb.getBloodClose());
                    hdb.setSugar(hdb.getSugar());
                    hdb.setType("血糖");
                    break;
                case "7":
                    hdb.setDgc(xyItem.y_value);
                    setLipidCommon(hdb, xyItem);
                    break;
                case "8":
                    hdb.setGysz(xyItem.y_value);
                    setLipidCommon(hdb, xyItem);
                    break;
                case "9":
                    hdb.setGmd(xyItem.y_value);
                    setLipidCommon(hdb, xyItem);
                    break;
                case "10":
                    hdb.setDmd(xyItem.y_value);
                    setLipidCommon(hdb, xyItem);
                    break;

            }
            // For a reused bean this puts back the same object; a new bean enters the map only
            // here.
            healthDataBeanHashMap.put(xyItem.x_date, hdb);
        }
    }

    // 血脂各项共用的字段
    private void setLipidCommon(HealthDataBean hdb, HealthManageMapBean.HealthMapItem.XyItem xyItem) {
        hdb.setId(xyItem.id);
        hdb.setBloodOpen(hdb.getBloodOpen());
        hdb.setBloodClose(hdb.getBloodClose());
        hdb.setSugar(hdb.getSugar());
        hdb.setAfterSugar(hdb.getAfterSugar());
        hdb.setType("血脂");
    }

    /**
     * 获取血压计设备
     */
    public void getBooldDevice() {
        // The whole BooldDeviceBean is passed to the view, which unpacks the device list itself.
        addDisposable(HomeApi.getInstance().getBooldDevice(), new BaseDisPosableObserver<BooldDeviceBean>(mContext) {
            @Override
            public void onSuccess(BooldDeviceBean model) {
                mView.getBooldDevice(model);
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);
            }
        });
    }

    /**
     * 取消绑定血压计
     */
    public void cancelBdBooldDevice(String deviceCode){
        addDisposable(HomeApi.getInstance().cancelBdBooldDevice(deviceCode), new BaseDisPosableObserver<Object>(mContext) {
            @Override
            public void onSuccess(Object model) {
                // Unbinding succeeds without a toast; the view is expected to refresh its list.
                mView.cancelBdBooldDevice();
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.toast(mContext, msg);
            }
        });
    }

}
