// Stand-in for the JPush Android SDK (cn.jpush.android.api, not served by any registry; the push
// service is not rebuilt): told the result of setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /** @param responseCode 0 when the alias and tags were set */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
