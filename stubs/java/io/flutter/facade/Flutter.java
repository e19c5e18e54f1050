// Stand-in for the Flutter add-to-app embedding (io.flutter, not served by any registry; the
// Flutter engine and the Dart code are not rebuilt):
// creates the view a Flutter route would be shown in.
package io.flutter.facade;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;

import io.flutter.view.FlutterView;

public final class Flutter {

    private Flutter() {
    }

    public static FlutterView createView(Activity activity, Lifecycle lifecycle, String initialRoute) {
        return new FlutterView(activity, initialRoute);
    }
}
