/*
 * Calls a named JavaScript function in a WebView with one string argument, escaping that argument
 * so it stays inside a double-quoted literal.
 */
package com.pelmevia.kfgj.manager;

import android.webkit.WebView;

public class JSManager {

    public static void reloadJs(WebView mWeb, String functionName, String data){
        mWeb.loadUrl(String.format("javascript:%s(\"%s\")", functionName, escapeJsString(data)));
    }

    private static String escapeJsString(String data) {
        // String.valueOf turns a null argument into the text "null".
        String value = String.valueOf(data);
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '\\' || c == '"' || c == '\'' || c == '%'
                    || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }


}
