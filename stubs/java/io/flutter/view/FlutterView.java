// Stand-in for the Flutter add-to-app embedding (io.flutter, not served by any registry; the
// Flutter engine and the Dart code are not rebuilt):
// the view a route is shown in: an empty frame here, since there is no engine to draw it. It
// joins the two ends of its channels: the handlers the app sets and those of whoever plays the
// Dart side (a test or a host). Calls the app makes before the Dart side listens on a channel
// wait for it, as the engine holds a channel's messages until its Dart handler is set.
package io.flutter.view;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterView extends FrameLayout {

    private final String initialRoute;
    private final Map<String, MethodChannel.MethodCallHandler> appHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    private final Map<String, List<Runnable>> pending = new HashMap<>();

    public FlutterView(Context context, String initialRoute) {
        super(context);
        this.initialRoute = initialRoute;
    }

    /** The route the view was created for, as the Dart side reads it. */
    public String getInitialRoute() {
        return initialRoute;
    }

    public void setAppHandler(String channel, MethodChannel.MethodCallHandler handler) {
        appHandlers.put(channel, handler);
    }

    /** Plays the Dart side's end of a channel: handler takes the calls the app makes on it. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
        List<Runnable> waiting = pending.remove(channel);
        if (waiting != null) {
            waiting.forEach(Runnable::run);
        }
    }

    /** Plays the Dart side calling the app: the app's handler on the channel answers result. */
    public void invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        deliver(appHandlers.get(channel), new MethodCall(method, arguments), result);
    }

    public void invokeOnDart(String channel, MethodCall call, MethodChannel.Result result) {
        if (dartHandlers.containsKey(channel)) {
            deliver(dartHandlers.get(channel), call, result);
        } else {
            pending.computeIfAbsent(channel, name -> new ArrayList<>()).add(() -> deliver(dartHandlers.get(channel), call, result));
        }
    }

    private static void deliver(MethodChannel.MethodCallHandler handler, MethodCall call, MethodChannel.Result result) {
        MethodChannel.Result answer = result == null ? IGNORED : result;
        if (handler == null) {
            answer.notImplemented();
        } else {
            handler.onMethodCall(call, answer);
        }
    }

    private static final MethodChannel.Result IGNORED = new MethodChannel.Result() {
        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    };
}
