/*
 * Builds request parameter maps for the home, health-data, medication, review, agreement and
 * version screens, and forwards each one to the matching HomeService call, returning that call's
 * Observable unchanged. Callers get the single instance through getInstance, which also reassigns
 * the shared static mJsonService before returning. Because the constructor is private, every
 * instance method runs against a service that has already been built. Most methods fill a HashMap
 * with fixed key names, pass it through RetrofitServiceManager.makeRequstBody and hand the result
 * to the service. Queries without parameters call the service directly, and the two upload methods
 * turn files into multipart parts instead.
 */
package com.pelmevia.kfgj.server.api;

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
import com.pelmevia.kfgj.bean.KeyValueBean;
import com.pelmevia.kfgj.bean.KnxInfo;
import com.pelmevia.kfgj.bean.KnxListBean;
import com.pelmevia.kfgj.bean.MyDevice;
import com.pelmevia.kfgj.bean.QuestionAnswerBean;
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
import com.pelmevia.kfgj.server.RetrofitServiceManager;
import com.pelmevia.kfgj.server.service.HomeService;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeApi {
    private HomeApi() {
    }

    /**
     * Created lazily and written only inside getInstance's synchronized block.
     */
    private static HomeApi instance;
    /**
     * Every request method here goes through this static field, so all callers share whatever
     * service the latest getInstance call assigned.
     */
    private static HomeService mJsonService;
    private static HomeService mFormService;

    private static void initFormService() {
        mFormService = RetrofitServiceManager.createFormService(HomeService.class);
    }

    /**
     * Builds the HomeService through createJsonService. getInstance calls this on every call, not
     * only the first.
     */
    private static void initJsonService() {
        mJsonService = RetrofitServiceManager.createJsonService(HomeService.class);
    }

    /**
     * Creates the instance on the first call inside the lock, so two threads cannot both see null
     * and build two. The service is rebuilt outside the lock on every call. Since this is the only
     * way to reach an instance, mJsonService is always set before any request method can run.
     */
    public static HomeApi getInstance() {
        synchronized (LoginApi.class) {
            if (instance == null) {
                instance = new HomeApi();
            }
        }
        initJsonService();
        return instance;
    }


    //健康数据图表
    public Observable<BaseResponse<HealthManageMapBean>> getHealthMap(String startTime, String endTime) {
        // Both bounds are forwarded as given, with no parsing or checking of their format.
        HashMap<String, String> params = new HashMap<>();
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        return mJsonService.getHealthMap(RetrofitServiceManager.makeRequstBody(params));
    }

    //编辑健康数据
    public Observable<Object> editHealthData(String id, String time, String bp, String hbp, String hr, String bs, String lst, String tc, String tg, String hdl, String ldl) {
        // The argument names differ from the keys sent: time goes as date, bp as dbp, hbp as sbp,
        // lst as fhbs, tg as trig, hdl as hdlc and ldl as ldlc. A null argument is still put into
        // the map under its key.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("date", time);
        params.put("dbp", bp);
        params.put("sbp", hbp);
        params.put("hr", hr);
        params.put("bs", bs);
        params.put("fhbs", lst);
        params.put("tc", tc);
        params.put("trig", tg);
        params.put("hdlc", hdl);
        params.put("ldlc", ldl);
        return mJsonService.editHealthData(RetrofitServiceManager.makeRequstBody(params));
    }

    //新增血压记录
    public Observable<Object> addXueya(String id, String time) {
        // The first parameter, named id, is sent as hightBlood, and the second, named time, is
        // sent as lowBlood.
        HashMap<String, String> params = new HashMap<>();
        params.put("hightBlood", id);
        params.put("lowBlood", time);
        return mJsonService.addXueya(RetrofitServiceManager.makeRequstBody(params));
    }

    //数据编辑
    /**
     * 编辑血压
     */
    public Observable<Object> addXy(String id, String time, String bp, String hbp) {
        // Posted to editXy rather than to an add endpoint. bp maps to dbp and hbp maps to sbp, the
        // same pairing editHealthData uses.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("date", time);
        params.put("dbp", bp);
        params.put("sbp", hbp);
        return mJsonService.editXy(RetrofitServiceManager.makeRequstBody(params));
    }

    /**
     * 编辑心率
     */
    public Observable<Object> addXl(String id, String time, String hr) {
        // Uses the same id and date keys as editHealthData but carries only the hr field, and is
        // posted to editXl.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("date", time);
        params.put("hr", hr);
        return mJsonService.editXl(RetrofitServiceManager.makeRequstBody(params));
    }

    /**
     * 编辑血脂
     */
    public Observable<Object> addXz(String id, String time, String tc, String trig, String hdlc, String ldlc) {
        // The lipid subset of editHealthData's keys. Here the parameters already carry the names
        // they are sent under.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("date", time);
        params.put("tc", tc);
        params.put("trig", trig);
        params.put("hdlc", hdlc);
        params.put("ldlc", ldlc);
        return mJsonService.editXz(RetrofitServiceManager.makeRequstBody(params));
    }

    /**
     * 编辑血糖
     */
    public Observable<Object> addXt(String id, String time, String bs, String lxt) {
        // lxt is sent under fhbs, the key that editHealthData fills from lst.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("date", time);
        params.put("bs", bs);
        params.put("fhbs", lxt);
        return mJsonService.editXt(RetrofitServiceManager.makeRequstBody(params));
    }

    //获取轮播图
    public Observable<BaseResponse<HomeBannerBean>> getBanner(String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        return mJsonService.getBanner(RetrofitServiceManager.makeRequstBody(params));
    }

    //体征数据折线图
    public Observable<WeightBean> getWeightChart(String startTime, String endTime, String type) {
        // All five chart calls share this startTime/endTime body and the WeightBean result type.
        // Only the endpoint changes with type.
        HashMap<String, String> params = new HashMap<>();
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        // The code picks the endpoint as follows: tz goes to getWeightChart, xl to getHeartChart,
        // xy to getXueYangChart, tw to getTiwenChart and xueya to getXueyaChart. Because equals is
        // called on type, a null type throws NullPointerException instead of reaching the null
        // return.
        if (type.equals("tz")) {
            return mJsonService.getWeightChart(RetrofitServiceManager.makeRequstBody(params));
        } else if (type.equals("xl")) {
            return mJsonService.getHeartChart(RetrofitServiceManager.makeRequstBody(params));
        } else if (type.equals("xy")) {
            return mJsonService.getXueYangChart(RetrofitServiceManager.makeRequstBody(params));
        } else if (type.equals("tw")) {
            return mJsonService.getTiwenChart(RetrofitServiceManager.makeRequstBody(params));
        }else if (type.equals("xueya")) {
            return mJsonService.getXueyaChart(RetrofitServiceManager.makeRequstBody(params));
        }
        // Any type outside the five codes returns null instead of an Observable, so a caller
        // passing another code must check the result before subscribing.
        return null;
    }

    //添加体征
    public Observable<Object> addWeight(String weight,String type) {
        // One value feeds four endpoints, and the key it is stored under follows type. For
        // example, type xl sends {heartRate: weight} to addXinlv. The map stays empty until a
        // branch matches.
        HashMap<String, String> params = new HashMap<>();
        // As in getWeightChart, a null type throws here on equals.
        if (type.equals("tz")){
            params.put("weight", weight);
            return mJsonService.addWeight(RetrofitServiceManager.makeRequstBody(params));
        }else if (type.equals("xl")){
            params.put("heartRate", weight);
            return mJsonService.addXinlv(RetrofitServiceManager.makeRequstBody(params));
        }else if (type.equals("xy")){
            params.put("bloodOxygen", weight);
            return mJsonService.addXueyang(RetrofitServiceManager.makeRequstBody(params));
        }else if ( type.equals("tw")){
            params.put("temperature", weight);
            return mJsonService.addTiwen(RetrofitServiceManager.makeRequstBody(params));
        }

        // Returns null for any other type. This includes xueya, which getWeightChart accepts but
        // which has no branch here.
        return null;
    }
    //用药时间获取
    public Observable<TimeInfo> getTimeInfoByType(String startTime, String endTime, String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("type", type);
        return mJsonService.getTimeInfoByType(RetrofitServiceManager.makeRequstBody(params));
    }

    //设置用药时间
    public Observable<Object> setDrugTime(String startTime, String endTime) {
        // The parameter named startTime is sent under type, and endTime is sent under time.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", startTime);
        params.put("time", endTime);
        return mJsonService.setDrugTime(RetrofitServiceManager.makeRequstBody(params));
    }

    //获取Knx列表
    public Observable<KnxListBean> getKnxList() {
        return mJsonService.getKnxList();
    }

    //添加自定义药物
    public Observable<Object> addDrug(String drugId, String drugName, String drugUnit, ArrayList<KeyValueBean> data, String imageUrl, String imageSmallUrl) {
        // The map holds Object values so the KeyValueBean list can be nested under data next to
        // the string fields. The image URLs use snake_case keys, unlike the other fields.
        HashMap<String, Object> params = new HashMap<>();
        params.put("drugId", drugId);
        params.put("drugName", drugName);
        params.put("drugUnit", drugUnit);
        params.put("data", data);
        params.put("drug_image_url", imageUrl);
        params.put("drug_image_small_url", imageSmallUrl);
        return mJsonService.addDrug(RetrofitServiceManager.makeRequstBody(params));
    }

    //删除自定义药物
    public Observable<Object> deleteDrug(String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        return mJsonService.deleteDrug(RetrofitServiceManager.makeRequstBody(params));
    }

    //获取问卷
    public Observable<QuestionBean> getQuestion(String questionnaireCode, String questionTypeId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("questionnaireCode", questionnaireCode);
        params.put("questionTypeId", questionTypeId);
        return mJsonService.getQuestion(RetrofitServiceManager.makeRequstBody(params));
    }

    //问卷上传
    public Observable<UploadQuestionBean> uploadQuestion(String type, String id, List<QuestionAnswerBean.FillQuestionAndItemModelsBean> list) {
        // The questionnaire code arrives as type and the record id as id. The whole answer list is
        // nested under fillQuestionAndItemModels, which is why this map holds Object values.
        HashMap<String, Object> params = new HashMap<>();
        params.put("questionnaireCode", type);
        params.put("patientQuestionnaireRecordId", id);
        params.put("fillQuestionAndItemModels", list);
        return mJsonService.uploadQuestion(RetrofitServiceManager.makeRequstBody(params));
    }

    //获取血压设备类型
    public Observable<MyDevice> getDevice() {
        return mJsonService.getDevice();
    }

    //巴德获取血压设备类型
    public Observable<BooldDeviceBean> getBooldDevice() {
        return mJsonService.getBooldDevice();
    }

    //解除血压设备绑定
    public Observable<Object> cancelBdBooldDevice(String deviceNo) {
        HashMap<String, String> params = new HashMap<>();
        // Sends only the device number; the response is untyped, so the caller only learns whether
        // the call succeeded.
        params.put("deviceNo", deviceNo);
        return mJsonService.cancelBdBooldDevice(RetrofitServiceManager.makeRequstBody(params));
    }

    //获取爱脉健单次心电报告输入参数
    public Observable<KnxInfo> getKnxInfo() {
        return mJsonService.getKnxInfo();
    }

    //创建爱脉健心电记录
    public Observable<Object> createKnxEcgRecord(String appEcgId,String ecgId) {
        HashMap<String, String> params = new HashMap<>();
        // Both ids are forwarded unchanged under keys with the same names as the parameters.
        params.put("appEcgId", appEcgId);
        params.put("ecgId", ecgId);
        return mJsonService.createKnxEcgRecord(RetrofitServiceManager.makeRequstBody(params));
    }
    //获取下一期复诊列表
    public Observable<ReviewListBean> getReviewListByDisChargedId(String id) {
        HashMap<String, String> params = new HashMap<>();
        // The id is sent as disChargedId.
        params.put("disChargedId", id);
        return mJsonService.getReviewListByDisChargedId(RetrofitServiceManager.makeRequstBody(params));
    }
    //提交复诊信息
    public Observable<Object> submitReview(String id) {
        HashMap<String, String> params = new HashMap<>();
        // submitReview and cancelReview send an identical single-key reviewId body and differ only
        // in the endpoint called.
        params.put("reviewId", id);
        return mJsonService.submitReview(RetrofitServiceManager.makeRequstBody(params));
    }
    //取消复诊
    public Observable<Object> cancelReview(String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("reviewId", id);
        return mJsonService.cancelReview(RetrofitServiceManager.makeRequstBody(params));
    }
    //新增复诊
    public Observable<BaseResponse<AddReviewBean>> addReview(String id) {
        HashMap<String, String> params = new HashMap<>();
        // The argument is sent as reviewStage, not as a review id.
        params.put("reviewStage", id);
        return mJsonService.addReview(RetrofitServiceManager.makeRequstBody(params));
    }
    //获取复诊检查项目列表
    public Observable<BaseResponse<ReviewCheckList>> getReviewCheckList(String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("reviewId", id);
        return mJsonService.getReviewCheckList(RetrofitServiceManager.makeRequstBody(params));
    }
    //复诊提醒状态修改
    public Observable<Object> setWaitingState(String id, String state) {
        HashMap<String, String> params = new HashMap<>();
        // state is sent under loginState.
        params.put("reviewId", id);
        params.put("loginState", state);
        return mJsonService.setWaitingState(RetrofitServiceManager.makeRequstBody(params));
    }
    //查询复诊结果
    public Observable<FxResult> getFxResult(String reviewId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("reviewId", reviewId);
        return mJsonService.getFxResult(RetrofitServiceManager.makeRequstBody(params));
    }
    //查询就诊记录
    public Observable<BaseResponse<CurePersonBean>> getCurePerson(String lishiId) {
        HashMap<String, String> params = new HashMap<>();
        // lishiId is sent under reviewId.
        params.put("reviewId", lishiId);
        return mJsonService.getCurePerson(RetrofitServiceManager.makeRequstBody(params));
    }
    //修改复诊时间
    public Observable<Object> addReviewTime(String reviewId, String reviewTime) {
        HashMap<String, String> params = new HashMap<>();
        params.put("reviewId", reviewId);
        // reviewTime is sent under orderTime.
        params.put("orderTime", reviewTime);
        return mJsonService.addReviewTime(RetrofitServiceManager.makeRequstBody(params));
    }
    //复诊检查项目图片列表
    public Observable<ResultBean> getReviewPatientCheckPicList(String reviewId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("reviewId", reviewId);
        return mJsonService.getReviewPatientCheckPicList(RetrofitServiceManager.makeRequstBody(params));
    }
    //删除复诊检查项目图片列表
    public Observable<Object> deleteReviewPatientCheckPicList(String id) {
        HashMap<String, String> params = new HashMap<>();
        // The argument is an image record id, sent as id, not a review id.
        params.put("id", id);
        return mJsonService.deleteReviewPatientCheckPicList(RetrofitServiceManager.makeRequstBody(params));
    }
    //新增复诊检查项目图片
    public Observable<Object> addReviewPatientCheckPic(String reviewId, String image_url, String image_small_url) {
        HashMap<String, String> params = new HashMap<>();
        // Both image URLs use snake_case keys, the same style addDrug uses for its drug images.
        params.put("reviewId", reviewId);
        params.put("image_url", image_url);
        params.put("image_small_url", image_small_url);
        return mJsonService.addReviewPatientCheckPic(RetrofitServiceManager.makeRequstBody(params));
    }
    //复诊时间获取
    public Observable<BaseResponse<ReviewTimeBean>> getReviewTimeList(String full) {
        HashMap<String, String> params = new HashMap<>();
        // full is sent as reviewId.
        params.put("reviewId", full);
        return mJsonService.getReviewTimeList(RetrofitServiceManager.makeRequstBody(params));
    }
    //复诊时间删除
    public Observable<Object> deleteReviewTime(String full) {
        HashMap<String, String> params = new HashMap<>();
        // Here full is an order-time id, sent as orderTimeId rather than as a review id.
        params.put("orderTimeId", full);
        return mJsonService.deleteReviewTime(RetrofitServiceManager.makeRequstBody(params));
    }
    //取药图片上传
    public Observable<UplodImgResult> uploadDrugImgs(List<File> files) {
        // The files go through createFilesBodyList instead of makeRequstBody, and no other fields
        // travel with them.
        return mJsonService.uploadDrugImgs(RetrofitServiceManager.createFilesBodyList(files));
    }
    //复诊作废列表
    public Observable<BaseResponse<ReviewHistoryBean>> getReviewHistory() {
        return mJsonService.getReviewHistory();
    }
    //删除复诊的一页信息
    public Observable<Object> deleteReviewHistory(String id) {
        HashMap<String, String> params = new HashMap<>();
        // Uses the same reviewId body as submitReview, but posted to deleteReviewHistory.
        params.put("reviewId", id);
        return mJsonService.deleteReviewHistory(RetrofitServiceManager.makeRequstBody(params));
    }
    //获取复诊阶段
    public Observable<BaseResponse<ReviewStageBean>> getReviewStage(String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("reviewId", id);
        return mJsonService.getReviewStage(RetrofitServiceManager.makeRequstBody(params));
    }
    //获取复诊阶段选项
    public Observable<BaseResponse<ReviewStageOptions>> getReviewStageOptions() {
        return mJsonService.getReviewStageOptions();
    }
    //获取药物单位
    public Observable<BaseResponse<DrugUnitBean>> getDrugUnitList(String id) {
        HashMap<String, String> params = new HashMap<>();
        // likeQueryDrug sends the same single drugName key. In both methods, id holds a drug name.
        params.put("drugName", id);
        return mJsonService.getDrugUnitList(RetrofitServiceManager.makeRequstBody(params));
    }
    //模糊搜索药物
    public Observable<BaseResponse<DrugQueryBean>> likeQueryDrug(String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("drugName", id);
        return mJsonService.likeQueryDrug(RetrofitServiceManager.makeRequstBody(params));
    }

    //测试接口
    public Observable<Object> test() {
        HashMap<String, String> params = new HashMap<>();
        // Always sends type 1 and takes no input.
        params.put("type", "1");
        return mJsonService.test(RetrofitServiceManager.makeRequstBody(params));
    }
    //查询协议签名信息
    public Observable<selectAgreeInfo> selectAgreeInfo(String id) {
        HashMap<String, String> params = new HashMap<>();
        // The id is sent as agreementId, the same key that insertAgreeInfo uses.
        params.put("agreementId", id);
        return mJsonService.selectAgreeInfo(RetrofitServiceManager.makeRequstBody(params));
    }
    //获取协议ID
    public Observable<AgreeId> getAgreeId(String appId,String agreenmtType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", appId);
        // appId is sent unchanged, and agreenmtType is sent under the key agreemenmtType.
        params.put("agreemenmtType", agreenmtType);
        return mJsonService.getAgreeId(RetrofitServiceManager.makeRequstBody(params));
    }
    //添加协议签名
    public Observable<Object> insertAgreeInfo(String agreementId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("agreementId", agreementId);
        return mJsonService.insertAgreeInfo(RetrofitServiceManager.makeRequstBody(params));
    }

    //获取目标
    public Observable<BaseResponse> getTargetNumber() {
        // Returns a raw BaseResponse with no type argument, so reading the payload's type is left
        // to the caller. getgainInitializeStept does the same.
        return mJsonService.getTargetNumber();
    }

    //目标录入
    public Observable<Object> addOrUpdateTargetNumber(String targetNumber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("targetNumber", targetNumber);
        return mJsonService.addOrUpdateTargetNumber(RetrofitServiceManager.makeRequstBody(params));
    }
    //获取初始化步骤
    public Observable<BaseResponse> getgainInitializeStept() {
        return mJsonService.getgainInitializeStept();
    }
    //保存初始化步骤
    public Observable<Object> addInitializeStept(String step) {
        HashMap<String, String> params = new HashMap<>();
        // step is sent under initializeStept.
        params.put("initializeStept", step);
        return mJsonService.addInitializeStept(RetrofitServiceManager.makeRequstBody(params));
    }

    //紧急呼叫
    public Observable<Object> emergencyCall() {
        return mJsonService.emergencyCall();
    }

    //获取最新版本
    public Observable<BaseResponse<DownloadApkBean>> getAppLaterVersion() {
        return mJsonService.getAppLaterVersion();
    }

    //获取健康数据列表
    public Observable<HealthManageNewBean> getHealthDList() {
        return mJsonService.getHealthDList();
    }

    // 用户已使用的药物列表
    public Observable<BaseResponse<UseDrugBean>> getUseDrugList() {
        return mJsonService.getUseDrugList();
    }
//检查版本
public Observable<CheckVersionBean> checkVersion(String v) {
    HashMap<String, String> params = new HashMap<>();
    // v is sent as app_id.
    params.put("app_id",v);
    return mJsonService.checkVersion(RetrofitServiceManager.makeRequstBody(params));
}
    // 获取复诊图片信息
    public Observable<BaseResponse<ReviewDataBean>> getReviewImgs(String reviewId, String reviewDataId) {
        HashMap<String, String> params = new HashMap<>();
        // Both ids are sent. uploadReviewImgs takes the same pair of ids as form-text parts.
        params.put("reviewId", reviewId);
        params.put("reviewDataId", reviewDataId);
        return mJsonService.getReviewImgs(RetrofitServiceManager.makeRequstBody(params));
    }
//删除复诊图片
    public Observable<Object> deleteReviewImg(ArrayList<String> ids) {
        // The map holds Object values so the whole ids list is nested under one key. The service
        // method called is deleteReviewImgs.
        HashMap<String, Object> params = new HashMap<>();
        params.put("ids", ids);
        return mJsonService.deleteReviewImgs(RetrofitServiceManager.makeRequstBody(params));
    }
    //获取用户出院信息
    public Observable<BingliBean> getUserDischargeCaseInfo(String disChargedId) {
        HashMap<String, String> params = new HashMap<>();
        // Uses the same disChargedId key as getReviewListByDisChargedId.
        params.put("disChargedId", disChargedId);
        return mJsonService.getUserDischargeCaseInfo(RetrofitServiceManager.makeRequstBody(params));
    }
//获取用户复诊医院列表
    public Observable<ReviewRecordBean> getUserReviewHospitalList() {
        return mJsonService.getUserReviewHospitalList();
    }
//获取系统时间
    public Observable<SystemTime> getSystemTime() {
        return mJsonService.getSystemTime();
    }
//复诊图片上传
    public Observable<BaseResponse<ReviewDataBean>> uploadReviewImgs(List<File> files,String reviewId,String reviewDataId) {
        // Unlike uploadDrugImgs, the two ids travel as separate form-text parts made by
        // makeFormText. They are passed in the order reviewId, then reviewDataId, ahead of the
        // file parts.
        return mJsonService.uploadReviewImgs(RetrofitServiceManager.makeFormText(reviewId),RetrofitServiceManager.makeFormText(reviewDataId),RetrofitServiceManager.createFilesBodyList(files));
    }
}
