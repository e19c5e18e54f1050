/*
 * Declares the Retrofit endpoints for the main app features: devices and health readings, drug
 * lists and reminders, follow-up review applications and their media, questionnaires, version
 * checks, step targets and several system calls. Every method is a POST relative to the Retrofit
 * base URL and returns an RxJava 2 Observable, so the Retrofit instance that builds it needs an
 * RxJava 2 call adapter and a converter for the bean types. Most calls send a caller-built
 * RequestBody, some send none and two send multipart parts. No state is kept here, so any order
 * between calls is left to callers.
 */
package com.pelmevia.kfgj.server.service;

import com.pelmevia.kfgj.bean.AddReviewBean;
import com.pelmevia.kfgj.bean.AgreeId;
import com.pelmevia.kfgj.bean.BaseResponse;
import com.pelmevia.kfgj.bean.BingliBean;
import com.pelmevia.kfgj.bean.BooldDeviceBean;
import com.pelmevia.kfgj.bean.CheckVersionBean;
import com.pelmevia.kfgj.bean.CurePersonBean;
import com.pelmevia.kfgj.bean.DownloadApkBean;
import com.pelmevia.kfgj.bean.DrugQueryBean;
import com.pelmevia.kfgj.bean.DrugUnitBean;
import com.pelmevia.kfgj.bean.FxResult;
import com.pelmevia.kfgj.bean.HealthManageMapBean;
import com.pelmevia.kfgj.bean.HealthManageNewBean;
import com.pelmevia.kfgj.bean.HomeBannerBean;
import com.pelmevia.kfgj.bean.KnxInfo;
import com.pelmevia.kfgj.bean.KnxListBean;
import com.pelmevia.kfgj.bean.MyDevice;
import com.pelmevia.kfgj.bean.QuestionBean;
import com.pelmevia.kfgj.bean.ResultBean;
import com.pelmevia.kfgj.bean.ReviewCheckList;
import com.pelmevia.kfgj.bean.ReviewDataBean;
import com.pelmevia.kfgj.bean.ReviewHistoryBean;
import com.pelmevia.kfgj.bean.ReviewListBean;
import com.pelmevia.kfgj.bean.ReviewRecordBean;
import com.pelmevia.kfgj.bean.ReviewStageBean;
import com.pelmevia.kfgj.bean.ReviewStageOptions;
import com.pelmevia.kfgj.bean.ReviewTimeBean;
import com.pelmevia.kfgj.bean.SystemTime;
import com.pelmevia.kfgj.bean.TimeInfo;
import com.pelmevia.kfgj.bean.UploadQuestionBean;
import com.pelmevia.kfgj.bean.UplodImgResult;
import com.pelmevia.kfgj.bean.UseDrugBean;
import com.pelmevia.kfgj.bean.WeightBean;
import com.pelmevia.kfgj.bean.selectAgreeInfo;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * Replies come in two shapes: some methods wrap the payload as BaseResponse<T>, while others map
 * the whole reply straight onto a bean such as FxResult or MyDevice, so callers must unwrap by the
 * declared type. Observable<Object> leaves a reply untyped, and getTargetNumber and
 * getgainInitializeStept use a raw BaseResponse, so their payload has no type argument and must be
 * cast. In uploadReviewImgs, reviewId and reviewDataId go out as named parts beside each PartMap
 * entry, each key naming a part; Retrofit throws IllegalArgumentException on a null key or value
 * in that map.
 */
public interface HomeService {
    // 获取当前用户的设备列表
    @POST("api/kfgj/equipmentManager/getEquipmentManager")
    Observable<MyDevice> getDevice();

    // 获取病例登记信息
    @POST("api/kfgj/patient/getUserDischargeCaseInfo")
    Observable<BingliBean> getUserDischargeCaseInfo(@Body RequestBody requestBody);

    //健康监测页面病人状态信息
    @POST("api/kfgj/recovery/getRecoverConditionList")
    Observable<HealthManageNewBean> getHealthDList();

    /**
     * 知情告知
     */
    //获取协议id判断是否点过按钮或者签过字
    @POST("api/feedback/agreement/getAgreeIdToJudge")
    Observable<AgreeId> getAgreeId(@Body RequestBody requestBody);

    //查询签名图片
    @POST("api/kfgj/agreement/selectAgreeInfo")
    Observable<selectAgreeInfo> selectAgreeInfo(@Body RequestBody requestBody);

    //增加电子坚持哦协议条款信息
    @POST("api/kfgj/agreement/insertAgreeInfo")
    Observable<Object> insertAgreeInfo(@Body RequestBody requestBody);

    /**
     * 血糖页面
     */
    //获取选择病人健康信息分析
    @POST("api/kfgj/recovery/getHealthManager")
    Observable<BaseResponse<HealthManageMapBean>> getHealthMap(@Body RequestBody requestBody);
    //修改病人监测信息
    @POST("api/kfgj/recovery/editHealthData")
    Observable<Object> editHealthData(@Body RequestBody requestBody);
    //血糖、血压、心率、体温、体重数据编辑
    @POST("api/kfgj/recovery/editHealthDataBs")
    Observable<Object> editXt(@Body RequestBody requestBody);
    /**
     * editXt, editXy, editXl and editXz take the same kind of RequestBody and differ only in the
     * path suffix (Bs, Bp, Hr, Bf), so the suffix alone picks which record set the server edits;
     * nothing on this side checks that a body matches the method it is sent through.
     */
    @POST("api/kfgj/recovery/editHealthDataBp")
    Observable<Object> editXy(@Body RequestBody requestBody);
    /**
     * Like its neighbours this returns Observable<Object>, so success shows only as the Observable
     * completing without error; the reply carries no typed field for the caller to inspect.
     */
    @POST("api/kfgj/recovery/editHealthDataHr")
    Observable<Object> editXl(@Body RequestBody requestBody);
    /**
     * The chart queries that follow are all typed WeightBean, so that single bean has to fit the
     * reply of each chart endpoint, and a change to it affects every one of those calls.
     */
    @POST("api/kfgj/recovery/editHealthDataBf")
    Observable<Object> editXz(@Body RequestBody requestBody);
    //获取血压波动图
    @POST("api/kfgj/bloodPressureDetail/findBloodPressureByTime")
    Observable<WeightBean> getXueyaChart(@Body RequestBody requestBody);
    //添加血压记录明细
    @POST("api/kfgj/bloodPressureDetail/addBloodPressureDetailInfo")
    Observable<Object> addXueya(@Body RequestBody requestBody);
    //获取心率波动图
    @POST("api/kfgj/heartRateDetail/findHeartRateByTime")
    Observable<WeightBean> getHeartChart(@Body RequestBody requestBody);
    //添加心率记录明细
    @POST("api/kfgj/heartRateDetail/addHeartRateDetailInfo")
    Observable<Object> addXinlv(@Body RequestBody requestBody);
    //根据时间戳返回数据
    @POST("api/kfgj/weightDetail/findWeightByTime")
    Observable<WeightBean> getWeightChart(@Body RequestBody requestBody);
    //获取血氧数据图
    @POST("api/kfgj/bloodOxygenDetail/findBloodOxygenByTime")
    Observable<WeightBean> getXueYangChart(@Body RequestBody requestBody);
    //添加血氧记录明细
    @POST("api/kfgj/bloodOxygenDetail/addBloodOxygenDetailInfo")
    Observable<Object> addXueyang(@Body RequestBody requestBody);
    //获取体温波动图
    @POST("api/kfgj/temperatureDetail/findTemperatureByTime")
    Observable<WeightBean> getTiwenChart(@Body RequestBody requestBody);
    //添加体温记录明细
    @POST("api/kfgj/temperatureDetail/addTemperatureDetailInfo")
    Observable<Object> addTiwen(@Body RequestBody requestBody);
    //获取体重添加的时间段
    @POST("api/kfgj/weightDetail/returnWeightTimeInfoByType")
    Observable<TimeInfo> getTimeInfoByType(@Body RequestBody requestBody);
    //添加体重记录明细
    @POST("api/kfgj/weightDetail/addWeightDetailInfo")
    Observable<Object> addWeight(@Body RequestBody requestBody);


    // 选择药品(医嘱)单位
    @POST("api/kfgj/drug/getDoseUnits")
    Observable<BaseResponse<DrugUnitBean>> getDrugUnitList(@Body RequestBody requestBody);

    // 模糊查询药品
    @POST("api/kfgj/drug/getDrugs")
    Observable<BaseResponse<DrugQueryBean>> likeQueryDrug(@Body RequestBody requestBody);

    // 添加今天的药品
    @POST("api/kfgj/drug/setTodayDrug")
    Observable<Object> addDrug(@Body RequestBody requestBody);

    // 获取今天的药品
    @POST("api/kfgj/drug/getTodayDrug")
    Observable<BaseResponse<UseDrugBean>> getUseDrugList();

    // 删除选定药品
    @POST("api/kfgj/drug/deleteTodayDrug")
    Observable<Object> deleteDrug(@Body RequestBody requestBody);

    // 设置吃药提醒
    @POST("api/kfgj/drug/setDrugTime")
    Observable<Object> setDrugTime(@Body RequestBody requestBody);

    // 上传药品单图片
    @Multipart
    @POST("api/kfgj/drug/addImages")
    Observable<UplodImgResult> uploadDrugImgs(
            @PartMap Map<String, RequestBody> params);

    // 查询患者(且登陆状态未逾期)
    @POST("api/kfgj/review/getWaitingPatient")
    Observable<BaseResponse<CurePersonBean>> getCurePerson(@Body RequestBody requestBody);

    // 查询患者复诊状态
    @POST("api/kfgj/review/getReviewStage")
    Observable<BaseResponse<ReviewStageBean>> getReviewStage(@Body RequestBody requestBody);

    // 获取复诊阶段选项
    @POST("api/kfgj/review/getReviewStageOptions")
    Observable<BaseResponse<ReviewStageOptions>> getReviewStageOptions();

    // 申请复诊
    @POST("api/kfgj/review/submitApply")
    Observable<Object> submitReview(@Body RequestBody requestBody);

    // 添加复诊记录
    @POST("api/kfgj/review/addReviewRecord")
    Observable<BaseResponse<AddReviewBean>> addReview(@Body RequestBody requestBody);

    // 根据预约编号查询看片者复诊数据类型
    @POST("api/kfgj/review/getReviewDataTypeList")
    Observable<BaseResponse<ReviewCheckList>> getReviewCheckList(@Body RequestBody requestBody);

    // 根据预约编号、类型编号上传复诊图片、视频
    @Multipart
    @POST("api/kfgj/review/addImages")
    Observable<BaseResponse<ReviewDataBean>> uploadReviewImgs(@Part("reviewId") RequestBody reviewId,
                                                              @Part("reviewDataId") RequestBody reviewDataId,
                                                              @PartMap Map<String, RequestBody> params);

    // 根据预约编号、类型编号查询复诊图片、视频
    @POST("api/kfgj/review/getImages")
    Observable<BaseResponse<ReviewDataBean>> getReviewImgs(@Body RequestBody requestBody);

    // 根据预约编号删除图片、视频
    @POST("api/kfgj/review/deleteImages")
    Observable<Object> deleteReviewImgs(@Body RequestBody requestBody);

    // 查询复诊图纸状态
    @POST("api/kfgj/review/getReviewResult")
    Observable<FxResult> getFxResult(@Body RequestBody requestBody);

    // 查询用户出院登记的医院列表
    @POST("api/kfgj/review/getUserReviewHospitalList")
    Observable<ReviewRecordBean> getUserReviewHospitalList();

    // 查询根据出院登记id获取用户的登记列表且审核通过并在审核通过的30天内
    @POST("api/kfgj/review/getReviewListByDisChargedId")
    Observable<ReviewListBean> getReviewListByDisChargedId(@Body RequestBody requestBody);

    // 查询复诊记录列表
    @POST("api/kfgj/review/getReviewRecordList")
    Observable<BaseResponse<ReviewHistoryBean>> getReviewHistory();

    // 删除于审核中状态的复诊记录
    @POST("api/kfgj/review/deleteReview")
    Observable<Object> deleteReviewHistory(@Body RequestBody requestBody);

    // 取消申请复诊
    @POST("api/kfgj/review/cancelApply")
    Observable<Object> cancelReview(@Body RequestBody requestBody);

    /**
     * 调查问卷
     */
    // 根据问卷编号及问卷类型编号,获取答卷信息
    @POST("api/kfgj/questionnaire/getQuestionnaireByIdAndTypeId")
    Observable<QuestionBean> getQuestion(@Body RequestBody requestBody);

    // 添加答卷信息
    @POST("api/kfgj/questionnaire/fillQuestionnaire")
    Observable<UploadQuestionBean> uploadQuestion(@Body RequestBody requestBody);

    // 获取复诊预约时间列表
    @POST("api/kfgj/review/getOrderTime")
    Observable<BaseResponse<ReviewTimeBean>> getReviewTimeList(@Body RequestBody requestBody);

    // 添加复诊预约时间
    @POST("api/kfgj/review/addOrderTime")
    Observable<Object> addReviewTime(@Body RequestBody requestBody);

    // 删除复诊预约时间
    @POST("api/kfgj/review/deleteOrderTime")
    Observable<Object> deleteReviewTime(@Body RequestBody requestBody);

    //检查更新
    @POST("api/kfgj/system/checkVersion")
    Observable<BaseResponse<DownloadApkBean>> getAppLaterVersion();

    /**
     * 获取首页的banner
     * @param requestBody
     * @return
     */
    @POST("api/kfgj/healthy/getBanner")
    Observable<BaseResponse<HomeBannerBean>> getBanner(@Body RequestBody requestBody);

    /**
     * 判断版本更新
     * @param requestBody
     * @return
     */
    @POST("api/feedback/version/checkVersion")
    Observable<CheckVersionBean> checkVersion(@Body RequestBody requestBody);

    /**
     * 上传体重单位
     * @param requestBody
     * @return
     */
    @POST("api/kfgj/targetNumber/addInitializeStept")
    Observable<Object> addInitializeStept(@Body RequestBody requestBody);


    /**
     * 用户免费手机一键拨打120
     */
    @POST("api/kfgj/system/emergencyCall")
    Observable<Object> emergencyCall();



    /**
     * 获取当前系统时间
     */
    @POST("api/uaa/sys/getTime")
    Observable<SystemTime> getSystemTime();


    /**
     * 获取系统默认后者用户设置的目标步数时间
     */
    @POST("api/kfgj/targetNumber/gainTargetNumber")
    Observable<BaseResponse> getTargetNumber();


    /**
     * 设置用户目标步数
     */
    @POST("api/kfgj/targetNumber/addOrUpdateTargetNumber")
    Observable<Object> addOrUpdateTargetNumber(@Body RequestBody requestBody);

    /**
     * 获取体重上次更新的单位
     */
    @POST("api/kfgj/targetNumber/gainInitializeStept")
    Observable<BaseResponse> getgainInitializeStept();


    /**
     * 功能未知的接口
     */
    @POST("api/kfgj/system/jgTest")
    Observable<Object> test(@Body RequestBody requestBody);

    /**
     * 添加复诊视频图片
     * @return
     */
    @POST("api/kfgj/review/addReviewPatientCheckPic")
    Observable<Object> addReviewPatientCheckPic(@Body RequestBody requestBody);

    /**
     * 获取患者调查列表接口
     * @param requestBody
     * @return
     */
    @POST("api/kfgj/review/getReviewPatientCheckPicList")
    Observable<ResultBean> getReviewPatientCheckPicList(@Body RequestBody requestBody);
    /**
     * 删除图片接口
     * @param requestBody
     * @return
     */
    @POST("api/kfgj/review/deleteReviewPatientCheckPicList")
    Observable<Object> deleteReviewPatientCheckPicList(@Body RequestBody requestBody);




    /**
     * 创建心电图记录
     * @param requestBody
     * @return
     */
    @POST("api/kfgj/knx/createKnxEcgRecord")
    Observable<Object> createKnxEcgRecord(@Body RequestBody requestBody);

    /**
     * 获取心电图列表
     * @return
     */
    @POST("api/kfgj/knx/getKnxEcg")
    Observable<KnxListBean> getKnxList();

    /**
     * 获取体检信息
     * @return
     */
    @POST("api/kfgj/knx/getKnxInfo")
    Observable<KnxInfo> getKnxInfo();


    /**
     * 设置小程登录状态
     */
    @POST("api/kfgj/review/setLoginState")
    Observable<Object> setWaitingState(@Body RequestBody requestBody);

    /**
     * 获取和血氧仪绑定的设备
     * @return
     */
    @POST("api/kfgj/recovery/getXYYstatus")
    Observable<BooldDeviceBean> getBooldDevice();

    /**
     * 用户绑定血氧仪的连接
     * @return
     */
    @POST("api/kfgj/boQunBpg/linkBQxyy")
    Observable<Object> cancelBdBooldDevice(@Body RequestBody requestBody);
}
