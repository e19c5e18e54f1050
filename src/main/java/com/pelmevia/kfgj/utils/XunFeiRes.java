/*
 * Parses a JSON result and joins its text. For each entry of the "ws" array, in order, it takes
 * the first object of that entry's "cw" array and appends its "w" string to the returned buffer.
 */
package com.pelmevia.kfgj.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class XunFeiRes {
    public static StringBuffer getXunFeiRes(String json){
        JSONObject jsonObject = JSON.parseObject(json);
        JSONArray ws = jsonObject.getJSONArray("ws");
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < ws.size(); i++) {
            JSONObject jsonObject1 = ws.getJSONObject(i);
            JSONArray cw = jsonObject1.getJSONArray("cw");
            // Only the first candidate of each entry is used, and any others are ignored.
            JSONObject jsonObject2 = cw.getJSONObject(0);
            String w = jsonObject2.getString("w");
            stringBuffer.append(w) ;
        }
        return stringBuffer;
    }
}
