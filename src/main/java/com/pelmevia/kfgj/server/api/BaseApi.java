/*
 * Builds Retrofit instances for the server at BASEURL: one whose requests carry a form-urlencoded
 * Content-Type and one carrying JSON, both using Gson conversion and RxJava2 call adapters. It
 * also holds page URL templates and app-wide flags. Each getter builds a fresh OkHttpClient whose
 * application interceptors run in the order added: logging, then the common signed headers, then
 * the Content-Type header. Header values such as token and timestamp are computed once, when the
 * getter runs, so a Retrofit built before login keeps the token that was stored then.
 */
package com.pelmevia.kfgj.server.api;

import com.pelmevia.kfgj.preference.SettingPreference;
import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.server.interceptor.MyBasicParamsInterceptor;
import com.pelmevia.kfgj.server.interceptor.MyLoggingInterceptor;
import com.pelmevia.kfgj.utils.DataUtils;
import com.pelmevia.kfgj.utils.Encrypt;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaseApi {
    public static String YinsiID ;                 //隐私协议ID
    public static String SelectAgreeInfo = "0";     //隐私协议是否同意

    //服务请求地址
    public final static String BASEURL = System.getProperty("kfgj.baseurl", "https://api.example/");

    private final static long CONNECT_TIMEOUT = 5000;

    private static Retrofit mFormRetrofit; //表单类型
    private static Retrofit mJsonRetrofit; //json类型

    //提问问题界面H5地址
    public static final String ASK_URL = BASEURL + "patient/page1.html" + "?token=%s&platformCode=2";
    /**
     * Takes three %s arguments in order: token, reviewId, then T.
     */
    public static final String KFZS_URL = BASEURL + "patient/page4.html" + "?token=%s&reviewId=%s&T=%s";
    /**
     * Unlike the templates above it is not final, so other code may reassign it at run time.
     */
    public static String KNOWLEDGE_URL =  BASEURL + "patient/page2.html" + "?token=%s&platformCode=2";

    public static final String BUILDNUM = "16";

    public static boolean isToAsk = false;


    private static MyBasicParamsInterceptor createBasicParamsInterceptor() {
        //请求头参数
        String randomCodeUuid = UUID.randomUUID().toString().trim().replaceAll("-", "");
        String date = DataUtils.getSeverDate();
        Encrypt encrypt = new Encrypt();
        // The hash input is the system code followed by the same date sent as timeStamp. For a
        // date string D it hashes "005" + D, tying authenticationStr to that timestamp.
        String hashSHA256 = encrypt.SHA256("005" + date);

        MyBasicParamsInterceptor basicParamsInterceptor = new MyBasicParamsInterceptor.Builder()
                .addHeaderParams("systemCode", "005")
                .addHeaderParams("token", WorkPreference.INSTANCE.getToken())
                .addHeaderParams("timeStamp", date)
                .addHeaderParams("randomUUID", randomCodeUuid)
                .addHeaderParams("authenticationStr", hashSHA256)
                .addHeaderParams("platformCode", "2")
                .addHeaderParams("versionNum", SettingPreference.INSTANCE.getAppVersionName())
                .addHeaderParams("terminalCode", "1")
                .addHeaderParams("buildNum",BUILDNUM)
                .build();
        return basicParamsInterceptor;
    }


    public static Retrofit getFormRetrofit() {

        // Only the connect timeout is set to 5000 ms; read and write timeouts keep OkHttp's
        // defaults.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new MyLoggingInterceptor())
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(createBasicParamsInterceptor())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        Request compressedRequest = originalRequest.newBuilder()
                                .addHeader("Content-Type", "application/x-www-form-urlencoded")// 请求头
                                .build();
                        return chain.proceed(compressedRequest);
                    }
                })
                .build();
        // Every call builds a new Retrofit and overwrites mFormRetrofit. The field only remembers
        // the latest instance and is never reused as a cache.
        mFormRetrofit = new Retrofit.Builder()
                .baseUrl(BASEURL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
        return mFormRetrofit;
    }


    //json类型
    public static Retrofit getJsonRetrofit() {

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new MyLoggingInterceptor())
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(createBasicParamsInterceptor())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        Request compressedRequest = originalRequest.newBuilder()
                                .addHeader("Content-Type", "application/json")// 请求头
                                .build();
                        return chain.proceed(compressedRequest);
                    }
                })
                .build();
        // As with the form variant, each call replaces mJsonRetrofit, so the headers are re-read
        // and the timestamp re-signed each time.
        mJsonRetrofit = new Retrofit.Builder()
                .baseUrl(BASEURL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
        return mJsonRetrofit;
    }



}
