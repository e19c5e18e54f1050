// Stand-in for the Flutter add-to-app embedding (io.flutter, not served by any registry; the
// Flutter engine and the Dart code are not rebuilt):
// a named channel between the app and the Dart side of a FlutterView. The app's handler is kept
// in the view, which hands it the calls the Dart side makes (FlutterView.invokeFromDart); the
// app's own calls go to the Dart side's handler (FlutterView.setDartHandler), once it is set.
package io.flutter.plugin.common;

import io.flutter.view.FlutterView;

public final class MethodChannel {

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final FlutterView view;
    private final String name;

    public MethodChannel(FlutterView view, String name) {
        this.view = view;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        view.setAppHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        view.invokeOnDart(name, new MethodCall(method, arguments), callback);
    }
}
