/*
 * Turns the two Retrofit instances kept by BaseApi into service interfaces. It also builds the
 * JSON, text and file parts that requests carry, with each helper doing a single conversion.
 */
package com.pelmevia.kfgj.server;

import com.google.gson.Gson;
import com.pelmevia.kfgj.server.api.BaseApi;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builds the Retrofit services and the request bodies the *Api classes send.
 */
public class RetrofitServiceManager {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType TEXT = MediaType.parse("text/plain");
    private static final MediaType FILE = MediaType.parse("multipart/form-data");

    /**
     * The form and JSON variants differ only in which Retrofit instance BaseApi supplies.
     */
    public static <T> T createFormService(Class<T> service) {
        return BaseApi.getFormRetrofit().create(service);
    }

    public static <T> T createJsonService(Class<T> service) {
        return BaseApi.getJsonRetrofit().create(service);
    }

    //map转json请求体
    public static RequestBody makeRequstBody(Map map) {
        // The raw Map is serialized by a fresh Gson on every call, so its keys and values become
        // JSON as Gson renders them.
        return RequestBody.create(JSON, new Gson().toJson(map));
    }

    //表单文字
    public static RequestBody makeFormText(String text) {
        // A null text is sent as an empty part rather than failing.
        return RequestBody.create(TEXT, text == null ? "" : text);
    }

    //文件请求体
    public static RequestBody parseRequestBody(File file) {
        return RequestBody.create(FILE, file);
    }

    //PartMap的key：表单名加文件名
    public static String parseMapKey(String field, String fileName) {
        // The key is placed inside Content-Disposition's name="…", and the embedded quote closes
        // it and adds a filename. For example, ("files", "a.jpg") gives name="files";
        // filename="a.jpg".
        return field + "\"; filename=\"" + fileName;
    }

    //多个文件，表单名 files
    public static Map<String, RequestBody> createFilesBodyList(List<File> files) {
        // Keys include the file name, so two files with the same name collapse into one entry and
        // the later one wins.
        Map<String, RequestBody> map = new HashMap<>();
        for (File file : files) {
            map.put(parseMapKey("files", file.getName()), parseRequestBody(file));
        }
        return map;
    }
}
