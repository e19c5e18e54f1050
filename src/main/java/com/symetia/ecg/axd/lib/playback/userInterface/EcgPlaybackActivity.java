/*
 * Shows one ECG recording and lets the user switch layouts and display settings. onCreate builds
 * the PlaybackPanel on the main looper and wires the buttons; a local ECGData extra takes
 * precedence over an ecg_id. Both paths end in showRecord, which redraws the panel from filePath
 * and the current settings fields. Those fields change only through the FilterDialog and apply at
 * once if a file is loaded, otherwise at the next showRecord. A server record is looked up and
 * downloaded on the callback's thread and shown back on the UI thread.
 */
package com.symetia.ecg.axd.lib.playback.userInterface;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.collect.bean.ECGData;
import com.symetia.ecg.axd.lib.collect.controls.FilterDialog;
import com.symetia.ecg.axd.lib.playback.bean.PlaybackServerBean;
import com.symetia.ecg.axd.lib.playback.others.PlaybackServerResponseResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 心电回放界面: 显示 ecg_source_obj (ECGData) 的本地文件, 或按 ecg_id 向服务器查询记录并下载其文件.
 * 布局可在 12, 2x6 和 3x4+1 之间切换; 纸速, 增益和滤波在 FilterDialog 中设置.
 */
public class EcgPlaybackActivity extends Activity {
    private static final String TAG = "EcgPlayback";

    private PlaybackPanel playbackPanel;
    private TextView titleText;
    /**
     * Null until a local file or a finished download is known, which is what lets the settings
     * dialog trigger a redraw.
     */
    private String filePath;

    // FilterDialog's defaults: 25 mm/s, 10 mm/mV, only the band-pass filter on
    private float paperSpeed = 25F;
    private float calibrationScale = 1.0F;
    private boolean bandPassFilter = true;
    private boolean powerlineFilter;
    private boolean baselineFilter;
    /**
     * The integer muscle-filter mode from the dialog, 0 by default, passed to the panel unchanged.
     */
    private int emgFilterMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blb_activity_playback);
        titleText = findViewById(R.id.playbackTitle);
        // Built on the main looper, so the panel's own handler work runs on the UI thread.
        playbackPanel = new PlaybackPanel(getMainLooper());
        playbackPanel.initViews(this, R.id.playbackRoot, R.id.playbackContent);

        findViewById(R.id.playbackBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.playbackLayout12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show12Layout();
            }
        });
        findViewById(R.id.playbackLayout26).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playbackPanel.show26Layout();
            }
        });
        findViewById(R.id.playbackLayout341).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playbackPanel.showBrowseLayout();
            }
        });
        findViewById(R.id.playbackSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });

        ECGData ecgData = getIntent().getParcelableExtra("ecg_source_obj");
        String ecgId = getIntent().getStringExtra("ecg_id");
        // With both extras present, the local file wins and no server request is made; with
        // neither, nothing is loaded.
        if (ecgData != null) {
            titleText.setText(ecgData.getName());
            filePath = ecgData.getEcgDataFile();
            showRecord();
        } else if (ecgId != null) {
            // The loading text stays until the fetch callback replaces it with the id or a failure
            // message.
            titleText.setText(R.string.wr_playback_loading);
            fetchRecord(ecgId);
        }
    }

    // the 12 layout is the one the panel's layout shows first; the panel switches only to the others
    private void show12Layout() {
        // These are the 3x4+1 and 2x6 views and their backgrounds, hidden so that only the 12-lead
        // view remains.
        int[] hidden = {R.id.layout341, R.id.layout341BG, R.id.xScrollView261, R.id.top261BG,
                R.id.xScrollView262, R.id.bottom262BG};
        for (int id : hidden) {
            findViewById(id).setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.xScrollView12).setVisibility(View.VISIBLE);
        findViewById(R.id.card12BG).setVisibility(View.VISIBLE);
        // Also hides the panel's print area, which the other layouts may have shown.
        playbackPanel.hidePrintArea();
    }

    private void showRecord() {
        try {
            // Every call redraws with the current speed, scale and filters, so the settings dialog
            // simply calls this again.
            playbackPanel.showCompareRecord(filePath, null, false, paperSpeed, calibrationScale,
                    baselineFilter, powerlineFilter, emgFilterMode, bandPassFilter, 0, this);
        } catch (Exception e) {
            Log.i(TAG, "show record failed: " + e.getMessage());
            Toast.makeText(this, R.string.wr_playback_file_missing, Toast.LENGTH_SHORT).show();
        }
    }

    private void showFilterDialog() {
        final FilterDialog dialog = new FilterDialog(this, R.style.Wr_MyDialog);
        // The dialog opens with the values now in use, not its defaults.
        dialog.setFilterState(paperSpeed, calibrationScale, bandPassFilter, powerlineFilter, baselineFilter, emgFilterMode);
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setRightListener(new FilterDialog.RightListener() {
            @Override
            public void rightListener(float speed, float scale, boolean zhpFilterSelected, boolean freFilterSelected,
                                      boolean baseFilterSelected, int muscleFilterMode) {
                dialog.cancel();
                paperSpeed = speed;
                calibrationScale = scale;
                bandPassFilter = zhpFilterSelected;
                powerlineFilter = freFilterSelected;
                baselineFilter = baseFilterSelected;
                emgFilterMode = muscleFilterMode;
                // While a server fetch is still running, the new values are only stored and take
                // effect when the download finishes.
                if (filePath != null) {
                    showRecord();
                }
            }
        });
        dialog.show();
    }

    /**
     * Looks the record up on the server, downloads its file into the cache and shows it.
     */
    private void fetchRecord(final String ecgId) {
        playbackPanel.fetchServerRecord(ecgId, null, new PlaybackServerResponseResult() {
            @Override
            public void result(boolean success, String body, PlaybackServerBean bean) {
                // A fixed name per id, such as ecg_123.bin for id 123, so fetching the same id
                // again overwrites the earlier file.
                File file = new File(getCacheDir(), "ecg_" + ecgId + ".bin");
                // The && stops bean from being read and skips the download when the lookup failed.
                final boolean loaded = success && download(bean.getEcgDataFile(), file);
                // Views may only be touched on the UI thread, and this callback runs on an OkHttp
                // worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have left while the download ran; then nothing is updated.
                        if (isFinishing()) {
                            return;
                        }
                        if (loaded) {
                            titleText.setText(ecgId);
                            filePath = file.getAbsolutePath();
                            showRecord();
                        } else {
                            titleText.setText(R.string.wr_playback_load_failed);
                        }
                    }
                });
            }
        });
    }

    private boolean download(String url, File target) {
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response, releasing its connection, on every path.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Any non-2xx status counts as failure, and no file is written.
            if (!response.isSuccessful()) {
                return false;
            }
            // Streams the body to the file in 8 KB chunks, never holding the whole recording in
            // memory.
            try (InputStream input = response.body().byteStream(); OutputStream output = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = input.read(buffer)) != -1; ) {
                    output.write(buffer, 0, read);
                }
            }
            // True only after the whole body has been copied and both streams have closed without
            // error.
            return true;
        } catch (IOException | IllegalArgumentException e) {
            Log.i(TAG, "download failed: " + e.getMessage());
            return false;
        }
    }
}
