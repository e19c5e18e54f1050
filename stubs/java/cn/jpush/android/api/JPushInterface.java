// Stand-in for the JPush Android SDK (cn.jpush.android.api, not served by any registry; the push
// service is not rebuilt). No pushes arrive from a service; it keeps, per app, whether push is
// stopped and the alias and tags the device is registered under (setAliasAndTags with "" and no
// tags clears them). A custom message reaches the app as the ACTION_MESSAGE_RECEIVED broadcast
// (category: the app's package) with its text under EXTRA_MESSAGE.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public final class JPushInterface {

    /** The broadcast a custom message is handed to the app's receiver with. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** The custom message's text. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private JPushInterface() {
    }

    private static SharedPreferences state(Context context) {
        return context.getSharedPreferences("jpush_interface", Context.MODE_PRIVATE);
    }

    public static void stopPush(Context context) {
        state(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        state(context).edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return state(context).getBoolean("stopped", false);
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        state(context).edit().putString("alias", alias).putStringSet("tags", tags == null ? new HashSet<>() : tags).apply();
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }
}
