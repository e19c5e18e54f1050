/*
 * Ties the camera to the surface's lifecycle. surfaceCreated opens the default camera and runs its
 * preview on this view's holder. surfaceDestroyed, and any failure while opening, stop and release
 * it, leaving mCamera null. takePicture only acts while mCamera is set. Its JPEG callback writes
 * the bytes to a new timestamped file, posts the path through the caller's Handler, then restarts
 * the preview, which the camera stops after each capture.
 */
package com.pelmevia.kfgj.view;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelmevia.kfgj.constant.SdPathConstant;
import com.pelmevia.kfgj.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The back camera's preview for photographing an ID card. takePicture saves the photo as a JPEG
 * in the app folder and sends the handler message 112 with the file's path.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public static final int MSG_PICTURE = 112;

    private Camera mCamera;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            LogUtils.e("相机打开失败：" + e);
            // Releasing here matters when open succeeded but setPreviewDisplay or startPreview
            // threw, so the camera is not left held.
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Nulling the field makes takePicture return early and keeps a later release from
            // touching a released camera.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void takePicture(final Handler handler) {
        if (mCamera == null) {
            return;
        }
        // The two nulls skip the shutter and raw callbacks; only the JPEG callback runs, with the
        // compressed bytes.
        mCamera.takePicture(null, null, (data, camera) -> {
            File dir = new File(SdPathConstant.PATH_APP);
            dir.mkdirs();
            File file = new File(dir, "idcard_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
                // The message is sent only after the whole write succeeded; on an IOException the
                // handler receives nothing.
                handler.obtainMessage(MSG_PICTURE, file.getAbsolutePath()).sendToTarget();
            } catch (IOException e) {
                LogUtils.e("照片保存失败：" + e);
            }
            // The preview restarts whether the save worked or not.
            camera.startPreview();
        });
    }
}
