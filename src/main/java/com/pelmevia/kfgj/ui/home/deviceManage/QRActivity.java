/*
 * Hosts zxing's CaptureManager on top of a DecoratedBarcodeView. The scan setup comes from the
 * starting intent. Each lifecycle, permission and key callback is passed on to the manager or
 * view, which open and release the camera and deliver the result.
 */
package com.pelmevia.kfgj.ui.home.deviceManage;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.pelmevia.kfgj.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * The QR scanner that IntentIntegrator starts (setCaptureActivity): the camera preview under the
 * app's own viewfinder (QrView); the scanned text goes back to the caller's onActivityResult.
 */
public class QRActivity extends Activity {

    private CaptureManager mCapture;
    private DecoratedBarcodeView mBarcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        mBarcodeView = findViewById(R.id.dbv_qr);
        mCapture = new CaptureManager(this, mBarcodeView);
        // Reads the scan options that IntentIntegrator put in the intent, plus any restored state.
        mCapture.initializeFromIntent(getIntent(), savedInstanceState);
        // Starts decoding. The first result found finishes the activity with that result.
        mCapture.decode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera preview is opened here and closed in onPause; without passing these on, the
        // camera would stay held after leaving.
        mCapture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCapture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCapture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the manager keep its state, such as an orientation lock, across recreation.
        mCapture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passing on the camera permission result lets the preview start once access is granted.
        mCapture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the barcode view handles are consumed; all others fall through to normal handling,
        // so back still closes the screen.
        return mBarcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
