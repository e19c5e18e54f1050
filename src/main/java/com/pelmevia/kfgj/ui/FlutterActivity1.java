/*
 * Shows a full-screen Flutter view opened at a route that carries the stored token. It then sends
 * the token, the server date and the Encrypt.SHA256 result of "005" plus the server date to the
 * Dart side over the "kfgj" method channel, all once in onCreate.
 */
package com.pelmevia.kfgj.ui;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pelmevia.kfgj.preference.WorkPreference;
import com.pelmevia.kfgj.utils.DataUtils;
import com.pelmevia.kfgj.utils.Encrypt;
import com.pelmevia.kfgj.utils.StatuBarUtils;

import io.flutter.facade.Flutter;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

public class FlutterActivity1 extends AppCompatActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatuBarUtils.setStatusBar(getWindow());
        // The initial route is "route2?" followed by the raw token, so the Dart side has the token
        // before any channel message arrives.
        FlutterView flutterView = Flutter.createView(
                this,
                getLifecycle(),
                "route2?" + WorkPreference.INSTANCE.getToken()
        );
        addContentView(flutterView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        MethodChannel channel = new MethodChannel(flutterView, "kfgj");
        channel.invokeMethod("token", WorkPreference.INSTANCE.getToken());
        // getSeverDate is read again on the next line, so the date sent here and the date that is
        // hashed come from two separate calls.
        channel.invokeMethod("time",DataUtils.getSeverDate());

        String authenticationStr = "005" + DataUtils.getSeverDate();
        String authenticationStr1 = new Encrypt().SHA256(authenticationStr);
        channel.invokeMethod("authenticationStr",authenticationStr1);
    }
}
