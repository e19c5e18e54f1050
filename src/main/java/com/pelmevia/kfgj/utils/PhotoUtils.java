package com.pelmevia.kfgj.utils;

import android.app.Activity;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks one picture from the album and hands back a file path to it (a copy in the app's cache),
 * so the calling screen needs no onActivityResult of its own.
 */
public class PhotoUtils {

    public interface Callback {
        void getAlbumPath(String path);
    }

    private final Activity mActivity;
    private final Callback mCallback;
    private ActivityResultLauncher<String> mLauncher;

    public PhotoUtils(Activity activity, Callback callback) {
        this.mActivity = activity;
        this.mCallback = callback;
    }

    public void openAlbum() {
        // Registering on the registry directly, rather than through registerForActivityResult,
        // lets this run after the activity has started. The cast needs a ComponentActivity, and
        // the nanoTime suffix gives every call its own key.
        mLauncher = ((ComponentActivity) mActivity).getActivityResultRegistry()
                .register("album" + System.nanoTime(), new ActivityResultContracts.GetContent(), this::onPicked);
        mLauncher.launch("image/*");
    }

    private void onPicked(Uri uri) {
        // Unregistered before the null check, so the key is released on a cancelled pick too.
        mLauncher.unregister();
        if (uri == null) {
            return;
        }
        File file = new File(mActivity.getCacheDir(), "album_" + System.nanoTime() + ".jpg");
        try (InputStream in = mActivity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | NullPointerException e) {
            ToastUtils.toast(mActivity, "图片读取失败，请重新选择！");
            return;
        }
        mCallback.getAlbumPath(file.getAbsolutePath());
    }
}
