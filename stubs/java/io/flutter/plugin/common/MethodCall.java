// Stand-in for the Flutter add-to-app embedding (io.flutter, not served by any registry; the
// Flutter engine and the Dart code are not rebuilt):
// one call over a MethodChannel: the method's name and its arguments.
package io.flutter.plugin.common;

public final class MethodCall {

    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
