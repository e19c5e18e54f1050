/*
 * Uploads one ECG recording to the server as a multipart form and reports the outcome
 * asynchronously. uploadEcg hands off to uploadEcgEntity, which assembles app credentials from
 * ECGGlobalSettings, user fields from EcgUserInfo, a measurement JSON with blank values plus
 * optional location, a device JSON from getDeviceParams, and the ECG file itself. The request is
 * posted with OkHttp without blocking the caller. The server reply is then turned into an
 * UploadEcgResponse and delivered through UploadEcgResult.uploadResult as a success flag, the raw
 * reply text and the parsed object (null unless successful).
 */
package com.symetia.ecg.axd.lib.upload.tools;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.symetia.ecg.axd.lib.collect.bean.ECGData;
import com.symetia.ecg.axd.lib.collect.bean.EcgUserInfo;
import com.symetia.ecg.axd.lib.collect.bean.MeasurParaBean;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import com.symetia.ecg.axd.lib.settings.ServerUrls;
import com.symetia.ecg.axd.lib.upload.bean.DeviceParam;
import com.symetia.ecg.axd.lib.upload.bean.UploadEcgResponse;
import com.symetia.ecg.axd.lib.upload.otherTools.UploadEcgResult;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadEcgTools {
    public UploadEcgTools() {
    }

    /**
     * 获取设备信息参数JSON对象
     *
     * @param ecg_data 数据
     */
    private String getDeviceParams(ECGData ecg_data, EcgUserInfo ecgUserInfo) {
        // Copies the app, SDK, terminal and device fields of ecg_data into a DeviceParam, which is
        // serialized with Gson and sent as the device_para form field.
        DeviceParam deviceParam = new DeviceParam();
        deviceParam.setApp_name(ecg_data.getAppName());
        deviceParam.setApp_version(ecg_data.getAppVersion());
        deviceParam.setSdk_version(ecg_data.getSdkVersion());
        deviceParam.setTerminal_brand(ecg_data.getTerminalBrand());
        deviceParam.setTerminal_model(ecg_data.getTerminalMode());
        deviceParam.setDevice_mac(ecg_data.getDeviceMac());
        deviceParam.setDevice_version(ecg_data.getDeviceVersion());

        if (ecgUserInfo.getAppEcgId()!=null &&ecgUserInfo.getAppEcgId().length()!=0) {
            deviceParam.setApp_version(ecg_data.getAppVersion());
        }

        Log.v("bean--->", new Gson().toJson(deviceParam));
        return new Gson().toJson(deviceParam);
    }

    /**
     * Nothing is returned; every outcome, including network and parse failures, reaches the caller
     * only through uploadEcgResult.
     */
    private void uploadEcgEntity(Location location, ECGData ecg_data, EcgUserInfo ecgUserInfo, final UploadEcgResult uploadEcgResult) {

        String requestUrl = ServerUrls.getApiUrl();
        // The file is only named here; OkHttp reads its bytes later, when the request body is
        // written during the call.
        final File file = new File(ecg_data.getEcgDataFile());

        RequestBody formBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);

        // 测量参数暂未写入，均为空值
        MeasurParaBean measureParaBean = new MeasurParaBean();
        // The interval and heart-rate fields are sent as empty strings, so the server receives the
        // keys with blank values.
        measureParaBean.setPRInt("");
        measureParaBean.setQRSInt("");
        measureParaBean.setPRTAxis("");
        measureParaBean.setQTInt("");
        measureParaBean.setQTCInt("");
        measureParaBean.setAvgHeartRate("");

        if (location != null) {
            // Coordinates become decimal text via string concatenation, e.g. a latitude of 31.25
            // is sent as "31.25".
            measureParaBean.setLatitude(location.getLatitude() + "");
            measureParaBean.setLongitude(location.getLongitude() + "");
        }

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Appending "" turns each value into text, so a null setting is sent as the four
        // characters null instead of being left out.
        builder.addFormDataPart("app_id", ECGGlobalSettings.getAppId() + "")
                .addFormDataPart("app_secret", ECGGlobalSettings.getAppSecret() + "")
                .addFormDataPart("method", "sdk.upload")
                .addFormDataPart("ecg_card_no", ECGGlobalSettings.getEcgCardNo() + "")
                .addFormDataPart("ecg_card_key", ECGGlobalSettings.getEcgCardKey() + "");


        //以下这些为用户数据
        builder.addFormDataPart("user_name", ecgUserInfo.getName() + "")
                .addFormDataPart("sex", ecgUserInfo.getSex() + "")
                .addFormDataPart("birthday", ecgUserInfo.getBirthday() + "")
                .addFormDataPart("phone_number", ecgUserInfo.getPhoneNumber() + "")
                .addFormDataPart("app_user_id", ecgUserInfo.getUserId() + "")
                .addFormDataPart("pacemaker_ind", ecgUserInfo.getPacemaker_ind()+"")
                .addFormDataPart("measure_para", new Gson().toJson(measureParaBean))
                .addFormDataPart("device_para", getDeviceParams(ecg_data, ecgUserInfo))
                .addFormDataPart("ecg", file.getName(), formBody);


        // These optional parts are added only when the value is non-empty; TextUtils.isEmpty
        // treats both null and "" as empty, so neither is sent.
        if(!(TextUtils.isEmpty(ecgUserInfo.getIdCard()))){
            builder.addFormDataPart("id_card",ecgUserInfo.getIdCard());
        }


        // 用户病症特征描述
        if(!(TextUtils.isEmpty(ecgUserInfo.getPhysSign()))){
            builder.addFormDataPart("phys_sign",ecgUserInfo.getPhysSign());
        }


        if(!(TextUtils.isEmpty(ecgUserInfo.getAppEcgId()))){
            builder.addFormDataPart("app_ecg_id",ecgUserInfo.getAppEcgId());
        }

        MultipartBody multipartBody = builder.build();

        Request request = new Request.Builder().url(requestUrl).post(multipartBody).build();

        Log.i("blb", "start to upload data");
        // A new client is built for each upload. It accepts modern TLS, compatible TLS and
        // cleartext connections, so both https and http API URLs work. Connect and write timeouts
        // are 10 and 15 seconds; other timeouts keep OkHttp's defaults.
        OkHttpClient client = new OkHttpClient.Builder().connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
                .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                .writeTimeout(15, TimeUnit.SECONDS)//设置写的超时时间
                .build();


        // enqueue returns at once, and both callbacks run on an OkHttp worker thread, so
        // UploadEcgResult implementations must switch threads themselves before touching UI.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure there is no reply text, so an empty string and a null
                // response are reported.
                uploadEcgResult.uploadResult(false, "", null);
                Log.i("blb", "error msg:"+e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String responseString;
                try {
                    // The whole body is read into one string; if reading fails, the same
                    // empty-string failure as a network error is reported.
                    responseString = response.body().string();
                } catch (IOException e) {
                    uploadEcgResult.uploadResult(false, "", null);
                    Log.i("blb", "error msg:"+e.getMessage());
                    return;
                }
                Log.i("blb", "-------request server count's response string:" + responseString);
                try {
                    JSONObject responseJSON = new JSONObject(responseString);
                    // A code of 0 means success. optInt also yields 0 when "code" is absent or not
                    // numeric, so such replies take the success branch too.
                    int code = responseJSON.optInt("code");
                    if(code == 0){
                        Log.i("blb", "----------response successful");
                        JSONObject dataJSON = responseJSON.optJSONObject("data");
                        UploadEcgResponse uploadEcgResponse = new UploadEcgResponse();
                        // The return code is always set to the fixed "00000" on success rather
                        // than copied from the reply.
                        uploadEcgResponse.setRet_code("00000");
                        // optString returns "" for a missing key, so absent fields arrive as empty
                        // strings, not null.
                        uploadEcgResponse.setDialTotalNum(dataJSON.optString("diag_total_num"));
                        uploadEcgResponse.setDialUsedNum(dataJSON.optString("diag_used_num"));
                        uploadEcgResponse.setStopDate(dataJSON.optString("stop_date"));
                        uploadEcgResponse.setStartDate(dataJSON.optString("start_date"));
                        uploadEcgResponse.setVerifyTotalNum(dataJSON.optString("verify_total_num"));
                        uploadEcgResponse.setVerifyUsedNum(dataJSON.optString("verify_used_num"));
                        uploadEcgResponse.setMemberId(dataJSON.optString("member_id"));
                        uploadEcgResponse.setEcgId(dataJSON.optString("ecg_id"));

                        uploadEcgResult.uploadResult(true, responseString, uploadEcgResponse);
                    }else{
                        // A nonzero code reports failure but still passes the raw reply, so the
                        // caller can read the server's message.
                        uploadEcgResult.uploadResult(false, responseString, null);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON is reported as a failure, again with the raw
                    // text attached.
                    uploadEcgResult.uploadResult(false, responseString, null);
                    Log.i("blb", "error msg:"+e.getMessage());
                }

            }
        });
    }

    /**
     * 上传数据
     */
    public void uploadEcg(Location location, ECGData ecg_data, EcgUserInfo ecgUserInfo, final UploadEcgResult uploadEcgResult) {

        // The public entry point adds nothing of its own; all request building and callback
        // handling is in uploadEcgEntity.
        uploadEcgEntity(location, ecg_data, ecgUserInfo, uploadEcgResult);

    }
}
