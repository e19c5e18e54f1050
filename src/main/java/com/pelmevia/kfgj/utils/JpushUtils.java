package com.pelmevia.kfgj.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * Registers the device with the push service under the signed-in user's alias and tags (as the
 * server gave them at login), and clears them at log-out.
 */
public class JpushUtils {

    private final Context mContext;

    public JpushUtils(Context context) {
        this.mContext = context;
    }

    /**
     * tags is one tag or several separated by commas.
     */
    public void setTagAndAlias(String tags, String alias) {
        Set<String> tagSet = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(tags)) {
            for (String tag : tags.split(",")) {
                if (!tag.trim().isEmpty()) {
                    tagSet.add(tag.trim());
                }
            }
        }
        JPushInterface.setAliasAndTags(mContext, alias, tagSet, (code, setAlias, setTags) ->
                LogUtils.i("极光别名/标签设置结果：" + code + " " + setAlias + " " + setTags));
    }

    public void cancleTagAndAlias() {
        JPushInterface.setAliasAndTags(mContext, "", new LinkedHashSet<>(), null);
    }
}
