/*
 * Displays one or two twelve-lead waveform recordings in an Android screen, with pages for a full
 * 12-lead strip, two six-lead halves and a per-lead browse grid. Call initViews first. It inflates
 * the layouts and binds every view into fields. showSingleRecord or showCompareRecord then sets
 * the filters on the shared PlaybackDataLoader and reads the files into the point, index and
 * per-lead fields. refreshDisplay picks the visible pages and posts numbered messages to three
 * Handlers, which push those shared fields into the cardiograph views and refresh the speed,
 * filter and sensitivity texts. Scroll listeners keep the two records, and the rows of the browse
 * grid, at the same horizontal position. fetchServerRecord separately posts a form request and
 * parses the JSON reply into a PlaybackServerBean.
 */
package com.symetia.ecg.axd.lib.playback.userInterface;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.collect.bean.EffectivePointData;
import com.symetia.ecg.axd.lib.collect.otherTools.ServerResponseResult;
import com.symetia.ecg.axd.lib.playback.bean.PlaybackServerBean;
import com.symetia.ecg.axd.lib.playback.others.PlaybackDataLoader;
import com.symetia.ecg.axd.lib.playback.others.PlaybackServerResponseResult;
import com.symetia.ecg.axd.lib.playback.others.SensitivityInfoCallBack;
import com.symetia.ecg.axd.lib.playback.views.Cardiograph12ViewStatic;
import com.symetia.ecg.axd.lib.playback.views.Cardiograph12ViewStaticBG;
import com.symetia.ecg.axd.lib.playback.views.Cardiograph261ViewStatic;
import com.symetia.ecg.axd.lib.playback.views.Cardiograph261ViewStaticBG;
import com.symetia.ecg.axd.lib.playback.views.Cardiograph262ViewStatic;
import com.symetia.ecg.axd.lib.playback.views.Cardiograph262ViewStaticBG;
import com.symetia.ecg.axd.lib.playback.views.Cardiograph341ViewStatic;
import com.symetia.ecg.axd.lib.playback.views.Cardiograph341ViewStaticBG;
import com.symetia.ecg.axd.lib.playback.views.LinkageHScrollView;
import com.symetia.ecg.axd.lib.playback.views.ScrollViewListener;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import com.symetia.ecg.axd.lib.settings.ServerUrls;

import heartrate.tools.GuidePoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all state for one playback screen. Every drawing method reads the fields below when its
 * message is handled, not when it is posted. So a load followed by a post always draws the latest
 * data.
 */
class PlaybackPanel implements ScrollViewListener {
    /**
     * Sets the size of both linkage id arrays and the bound of the loop in onScrollChanged. It
     * covers the twelve leads plus the selected-lead row.
     */
    private int linkageCount = 13;
    private View contentView;
    private View compareRoot;
    private View firstPanel;
    private View secondPanel;

    /**
     * The names starting with "second" are the comparison record's copies of each first-record
     * view. Nearly every method updates both sets in parallel.
     */
    private Cardiograph12ViewStatic view12, secondView12;
    private Cardiograph12ViewStaticBG bg12, secondBg12;

    private Cardiograph261ViewStatic view261, secondView261;
    private Cardiograph261ViewStaticBG bg261, secondBg261;
    private Cardiograph262ViewStatic view262, secondView262;
    private Cardiograph262ViewStaticBG bg262, secondBg262;

    private Cardiograph341ViewStatic leadI341View;
    private Cardiograph341ViewStatic leadII341View;
    private Cardiograph341ViewStatic leadIII341View;
    private Cardiograph341ViewStatic avr341View;
    private Cardiograph341ViewStatic avl341View;
    private Cardiograph341ViewStatic avf341View;
    private Cardiograph341ViewStatic v1_341View;
    private Cardiograph341ViewStatic v2_341View;
    private Cardiograph341ViewStatic v3_341View;
    private Cardiograph341ViewStatic v4_341View;
    private Cardiograph341ViewStatic v5_341View;
    private Cardiograph341ViewStatic v6_341View;
    /**
     * The enlarged row in the browse grid. Each per-lead view gets its resource id in case 7, and
     * nothing here assigns it data directly.
     */
    private Cardiograph341ViewStatic selected341View;

    private Cardiograph341ViewStatic secondLeadI341View;
    private Cardiograph341ViewStatic secondLeadII341View;
    private Cardiograph341ViewStatic secondLeadIII341View;
    private Cardiograph341ViewStatic secondAvr341View;
    private Cardiograph341ViewStatic secondAvl341View;
    private Cardiograph341ViewStatic secondAvf341View;
    private Cardiograph341ViewStatic secondV1_341View;
    private Cardiograph341ViewStatic secondV2_341View;
    private Cardiograph341ViewStatic secondV3_341View;
    private Cardiograph341ViewStatic secondV4_341View;
    private Cardiograph341ViewStatic secondV5_341View;
    private Cardiograph341ViewStatic secondV6_341View;
    private Cardiograph341ViewStatic secondSelected341View;

    private Cardiograph341ViewStaticBG leadIBg341;
    private Cardiograph341ViewStaticBG leadIIBg341;
    private Cardiograph341ViewStaticBG leadIIIBg341;
    private Cardiograph341ViewStaticBG avrBg341;
    private Cardiograph341ViewStaticBG avlBg341;
    private Cardiograph341ViewStaticBG avfBg341;
    private Cardiograph341ViewStaticBG v1Bg341;
    private Cardiograph341ViewStaticBG v2Bg341;
    private Cardiograph341ViewStaticBG v3Bg341;
    private Cardiograph341ViewStaticBG v4Bg341;
    private Cardiograph341ViewStaticBG v5Bg341;
    private Cardiograph341ViewStaticBG v6Bg341;
    private Cardiograph341ViewStaticBG selectedBg341;

    private Cardiograph341ViewStaticBG secondLeadIBg341;
    private Cardiograph341ViewStaticBG secondLeadIIBg341;
    private Cardiograph341ViewStaticBG secondLeadIIIBg341;
    private Cardiograph341ViewStaticBG secondAvrBg341;
    private Cardiograph341ViewStaticBG secondAvlBg341;
    private Cardiograph341ViewStaticBG secondAvfBg341;
    private Cardiograph341ViewStaticBG secondV1Bg341;
    private Cardiograph341ViewStaticBG secondV2Bg341;
    private Cardiograph341ViewStaticBG secondV3Bg341;
    private Cardiograph341ViewStaticBG secondV4Bg341;
    private Cardiograph341ViewStaticBG secondV5Bg341;
    private Cardiograph341ViewStaticBG secondV6Bg341;
    private Cardiograph341ViewStaticBG secondSelectedBg341;

    /**
     * Ids of per-lead controls inside the 12-lead layout, in the order I, II, III, aVR, aVL, aVF,
     * V1 to V6. They are handed to the view along with the data.
     */
    private int[] extraIds12;
    private int[] extraIds261;
    private int[] extraIds261Second;
    private int[] extraIdsV262;
    private int[] extraIdsV262Second;
    private int[] secondExtraIds12;
    /**
     * Filled in place by the loader while the first file is read. The same list is then handed to
     * every first-record view.
     */
    private List<Integer> firstPointIndexes = new ArrayList<>();

    private List<Integer> secondPointIndexes = new ArrayList<>();

    private List<EffectivePointData> firstPoints = new ArrayList<>();
    /**
     * Stays null until loadSecondFile has read a comparison file. Messages 2, 3, 5 and 6 pass it
     * to the second-record views.
     */
    private List<EffectivePointData> secondPoints;
    /**
     * The result of maxAmplitude over firstData. It is passed to every browse-grid lead view.
     */
    private float firstScale;
    private float secondScale;

    /**
     * The paper speed in mm/s. A non-positive value given to loadFirstFile is replaced with 25.
     * speedText colours any value other than 25 red.
     */
    private float paperSpeed = 25.0F;
    /**
     * Copied from the show methods after loading. It is passed unchanged to every view update.
     */
    private float startOffset;
    /**
     * Set to 250 by showSingleRecord and to 500 by showCompareRecord. Only the 12-lead views
     * receive it.
     */
    private float pixelScale;
    /**
     * The small-grid width. It scales the loader's point layout and every info text size, which is
     * 2.5 times this value in pixels.
     */
    private float gridWidth = 10.0F;
    /**
     * Set from the loader's getFirstRatio after the second file is read. The second-record views
     * take it in the slot where first-record views take sampleRate.
     */
    private float secondWidthParam;

    private LayoutInflater inflater;

    /**
     * Starts as a 12 by 3 array of zeros, so the browse handler can index rows 0 to 11 and column
     * 2 even before any file is loaded. Loading replaces it with the loader's result.
     */
    private float[][] firstData = new float[12][3];
    private float[][] secondData;

    /**
     * Built by alignData from firstData and secondData. Message 2 draws the first 12-lead record
     * with it instead of firstData.
     */
    private float[][] alignedData;
    /**
     * Taken from the loader's getSecondRatio after the first file is read. It is passed to every
     * first-record view.
     */
    private float sampleRate;

    private LinkageHScrollView scroll261;
    private LinkageHScrollView secondScroll261;
    private  LinkageHScrollView scroll262;
    private  LinkageHScrollView secondScroll262;
    private LinkageHScrollView scroll12;
    private LinkageHScrollView secondScroll12;

    private View top261Bg;
    private View secondTop261Bg;
    private View bottom262Bg;
    private View secondBottom262Bg;

    /**
     * Ids for the first record's 13 browse-grid scroll views. Index i here matches index i in
     * linkageViews.
     */
    private int[] linkageIds;
    private LinkageHScrollView[] linkageViews;
    private View layout341;
    private View layout341Bg;

    private int[] secondLinkageIds;
    private LinkageHScrollView[] secondLinkageViews;
    private View secondLayout341;
    private View secondLayout341Bg;

    /**
     * Changed only by showCompareRecord, and only after every file has loaded. showSingleRecord
     * leaves it as it was.
     */
    private boolean isCompareMode;
    private boolean baselineFilter;
    private boolean powerlineFilter;
    /**
     * 0 means off, 1 means 25Hz and 2 means 35Hz in buildFilterText. It is forced to 0 whenever
     * the band-pass filter is on.
     */
    private int emgFilterMode;
    private boolean bandPassFilter;
    /**
     * Remembers the last path given. The load methods can then be called with null to reread the
     * same file.
     */
    private String firstFilePath;
    private String secondFilePath;

    /**
     * Built once by createScrollListeners. attachSyncListeners puts them on or takes them off the
     * paired scroll views.
     */
    private ScrollViewListener sync261Listener, sync262Listener, sync12Listener;

    private TextView filterInfo, speedInfo, sensitivityInfo;
    private View splitLine;
    private TextView currentHeartRateFlag, previousHeartRateFlag;

    /**
     * Handles 1, 2 and 3 for the 12-lead page. It runs on the Looper given to the constructor.
     */
    private Handler waveHandler;
    /**
     * Handles 4, 5 and 6 for the six-lead pages. It is built with the no-argument Handler
     * constructor, so it runs on the Looper of the thread that runs the constructor.
     */
    private Handler compareHandler;
    /**
     * Handles 7 for the browse grid. Like compareHandler, it is bound to the constructing thread's
     * Looper.
     */
    private Handler lead341Handler;

    /**
     * The process-wide loader obtained in initViews. Its filter flags are shared state that each
     * show method overwrites before reading a file.
     */
    private PlaybackDataLoader dataLoader;

    /**
     * Builds the red or plain speed label from paperSpeed. The shown caller passes paperSpeed as
     * the argument, so both refer to the same value.
     */
    private CharSequence speedText(float speed) {
        String strSpeedTemp = "";
        StringBuilder speedBuilder = new StringBuilder(strSpeedTemp);
        // The float's decimal string decides the format. 25.0 prints as "25.0", ends in "0" and
        // gives "25mm/s", while 12.5 prints as "12.5" and gives "12.5mm/s".
        if (("" + speed).endsWith("0")) {
            speedBuilder.append(((int) paperSpeed) + "mm/s");
        } else {
            speedBuilder.append(paperSpeed + "mm/s");
        }
        SpannableStringBuilder speedBuilder1 = new SpannableStringBuilder(speedBuilder);
        // Only the default 25 mm/s stays uncoloured. Any other speed is spanned red across the
        // whole label.
        if (speed != 25) {
            speedBuilder1.setSpan(new ForegroundColorSpan(Color.RED), 0,
                    speedBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return speedBuilder1;
    }

    /**
     * Builds the gain label, for example "10mm/mv". It is reached only from the
     * sensitivityInfoReady callbacks of the background and lead views.
     */
    private CharSequence sensitivityText(int gain) {
        String strSensiTemp = "";
        StringBuilder builderSensi = new StringBuilder(strSensiTemp);
        builderSensi.append(gain);
        builderSensi.append("mm/mv");
        SpannableStringBuilder builderSensi1 = new SpannableStringBuilder(builderSensi);
        // A gain of 20 gives "20mm/mv" in red. The default 10 stays uncoloured.
        if (gain != 10) {
            builderSensi1.setSpan(new ForegroundColorSpan(Color.RED), 0, builderSensi.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builderSensi1;
    }

    /**
     * Binds the three bottom info labels. They must be bound before any handler message runs,
     * because every handler ends in updateInfoText.
     */
    private void bindInfoViews(Activity activity) {
        filterInfo = (TextView) activity.findViewById(R.id.horizontalFilterInfo);
        speedInfo = (TextView) activity.findViewById(R.id.horizontalSpeedInfo);
        sensitivityInfo = (TextView) activity.findViewById(R.id.horizontalSensitivityInfo);
    }

    private void handleServerResult(ServerResponseResult callback) {}

    /**
     * Reads the comparison file with the same gridWidth as the first file and builds secondData,
     * secondScale and alignedData from it. It depends on loadFirstFile or loadFirstFileAlt having
     * run first, because alignData reads firstData and the loader call reads gridWidth.
     */
    private void loadSecondFile(String filePath, float niRenCount) {
        // With a null path it reloads the remembered secondFilePath. If that is also null, nothing
        // below runs and the old second-record fields stay.
        if (filePath == null) {
            filePath = secondFilePath;
        } else {
            this.secondFilePath = filePath;
        }
        // Overwrites the panel's paper speed with the argument. showCompareRecord passes the
        // current paperSpeed, so the value does not change there.
        this.paperSpeed = niRenCount;
        if (filePath != null) {
            this.secondPoints = dataLoader
                    .loadPointsWithMarks(filePath, niRenCount, gridWidth, secondPointIndexes);
            // The point count alone picks the computation. With 75 or fewer points the loader's
            // computeChannelRanges is used, and with 76 or more its computeGuideStatistics.
            if (this.secondPoints.size() <= 75) {
                secondData = dataLoader.computeChannelRanges(this.secondPoints);
            } else {
                secondData = dataLoader.computeGuideStatistics(this.secondPoints);
            }
            // Both ratios are read from the loader after the second load. The first record's
            // sampleRate, which came from getSecondRatio during the first load, is not touched
            // here.
            secondWidthParam = dataLoader.getFirstRatio();
            secondScale = dataLoader.maxAmplitude(secondData);
            // Rows come from secondData's length, and each row also reads firstData. So firstData
            // needs at least as many rows as secondData.
            alignedData = alignData(firstData, secondData);
        }
    }

    /**
     * Reads the first file for single-record playback. It settles paperSpeed and gridWidth first,
     * because the loader call takes gridWidth. It also fills firstPoints, firstPointIndexes,
     * firstData, sampleRate and firstScale.
     */
    private void loadFirstFile(String filePath, float speed, float width, Activity activity) {
        if (filePath == null) {
            filePath = firstFilePath;
        } else {
            this.firstFilePath = filePath;
        }
        this.paperSpeed = speed;
        // A zero or negative speed falls back to 25 mm/s. The loader call below still receives the
        // speed argument as it was given.
        if (this.paperSpeed <= 0) {
            this.paperSpeed = 25;//mm/s
        }
        this.gridWidth = width;
        // A non-positive width is taken from the screen height divided by 250 and rounded. For
        // example, a height of 1080 pixels gives 4.32, which rounds to 4.
        if (this.gridWidth <= 0) {
            DisplayMetrics metric = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            gridWidth = Math.round(metric.heightPixels/250f);
        }
        // This catches screens under 125 pixels tall, where the rounded result is 0. The width
        // then becomes 10.
        if (this.gridWidth <= 0) {
            this.gridWidth = 10;
        }
        Log.i("EcgPlayback", "small grid width:" + this.gridWidth);
        if (filePath != null) {
            // The loader fills firstPointIndexes in place and returns the point list. The Skip4500
            // variant is used only for single-record playback.
            firstPoints = dataLoader.loadPointsSkip4500(filePath, speed, gridWidth, firstPointIndexes);
            Log.i("EcgPlayback", "-----mListEffectivePoint size:" + firstPoints.size());
            if (firstPoints.size() <= 75) {
                firstData = dataLoader.computeChannelRanges(firstPoints);
            } else {
                firstData = dataLoader.computeGuideStatistics(firstPoints);
            }
            // The loader's ratios are read after the load, so they describe the file just read.
            sampleRate = dataLoader.getSecondRatio();
            // firstScale is derived from whichever per-lead array the 75-point threshold produced.
            firstScale = dataLoader.maxAmplitude(firstData);
        }
    }

    // Copies columns 0 and 1 from targetData and column 2 from baseData.
    private float[][] alignData(float[][] baseData, float[][] targetData) {
        // Each aligned row keeps columns 0 and 1 from the second record and column 2 from the
        // first. For example, rows {1,2,9} and {5,6,7} give {5,6,9}.
        float[][] aligned = new float[targetData.length][3];
        for (int i = 0; i < targetData.length; i++) {
            aligned[i][0] = targetData[i][0];
            aligned[i][1] = targetData[i][1];
            aligned[i][2] = baseData[i][2];
        }
        return aligned;
    }

    /**
     * Binds the first record's two six-lead pages and wires their page buttons. The click handlers
     * read layout341, scroll12 and the second-record fields when clicked, so all binding in
     * initViews must finish before a click.
     */
    private void bindPrimaryViews(Activity activity) {
        view261 = (Cardiograph261ViewStatic) activity.findViewById(R.id.playback261ViewStatic);
        bg261 = (Cardiograph261ViewStaticBG) activity.findViewById(R.id.card261BG);
        extraIds261 = new int[] {
                R.id.extraControlView126,
                R.id.extraControlView226,
                R.id.extraControlView326,
                R.id.extraControlViewavr26,
                R.id.extraControlViewavl26,
                R.id.extraControlViewavf26
        };
        this.scroll261 = (LinkageHScrollView) activity.findViewById(R.id.xScrollView261);
        top261Bg = activity.findViewById(R.id.top261BG);

        view262 = (Cardiograph262ViewStatic) activity.findViewById(R.id.playback262ViewStatic);
        bg262 = (Cardiograph262ViewStaticBG) activity.findViewById(R.id.card262BG);
        extraIdsV262 = new int[] {
                R.id.extraControlViewv126,
                R.id.extraControlViewv226,
                R.id.extraControlViewv326,
                R.id.extraControlViewv426,
                R.id.extraControlViewv526,
                R.id.extraControlViewv626
        };
        this.scroll262 = (LinkageHScrollView) activity.findViewById(R.id.xScrollView262);
        bottom262Bg = activity.findViewById(R.id.bottom262BG);

        // Switches both records from the upper six-lead page to the lower one. It hides the
        // 12-lead and browse layouts, then redraws.
        activity.findViewById(R.id.nextPage261).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout341.setVisibility(View.INVISIBLE);
                layout341Bg.setVisibility(View.INVISIBLE);
                scroll12.setVisibility(View.INVISIBLE);
                bg12.setVisibility(View.INVISIBLE);
                scroll261.setVisibility(View.INVISIBLE);
                top261Bg.setVisibility(View.INVISIBLE);
                scroll262.setVisibility(View.VISIBLE);
                bottom262Bg.setVisibility(View.VISIBLE);
                // The second record's pages are switched only when its panel is shown. A GONE
                // panel is left untouched.
                if (secondPanel.getVisibility() == View.VISIBLE) {
                    secondLayout341.setVisibility(View.INVISIBLE);
                    secondLayout341Bg.setVisibility(View.INVISIBLE);
                    secondScroll12.setVisibility(View.INVISIBLE);
                    secondBg12.setVisibility(View.INVISIBLE);
                    secondScroll261.setVisibility(View.INVISIBLE);
                    secondTop261Bg.setVisibility(View.INVISIBLE);
                    secondScroll262.setVisibility(View.VISIBLE);
                    secondBottom262Bg.setVisibility(View.VISIBLE);
                }
                // A visible second panel redraws both records with message 5. A GONE panel redraws
                // only the first record with message 4. An INVISIBLE panel triggers no redraw.
                if (secondPanel.getVisibility() == View.VISIBLE) {
                    compareHandler.sendEmptyMessage(5);
                } else if (secondPanel.getVisibility() == View.GONE) {
                    compareHandler.sendEmptyMessage(4);
                }
            }
        });

        // The reverse of the next-page button. It returns both records to the upper six-lead page.
        activity.findViewById(R.id.previousPage262).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout341.setVisibility(View.INVISIBLE);
                layout341Bg.setVisibility(View.INVISIBLE);
                scroll12.setVisibility(View.INVISIBLE);
                bg12.setVisibility(View.INVISIBLE);
                scroll261.setVisibility(View.VISIBLE);
                top261Bg.setVisibility(View.VISIBLE);
                scroll262.setVisibility(View.INVISIBLE);
                bottom262Bg.setVisibility(View.INVISIBLE);
                // Message 4 is queued before the visibility check below, so the first record is
                // redrawn in every case.
                compareHandler.sendEmptyMessage(4);
                if (secondPanel.getVisibility() == View.VISIBLE) {
                    secondLayout341.setVisibility(View.INVISIBLE);
                    secondLayout341Bg.setVisibility(View.INVISIBLE);
                    secondScroll12.setVisibility(View.INVISIBLE);
                    secondBg12.setVisibility(View.INVISIBLE);
                    secondScroll261.setVisibility(View.VISIBLE);
                    secondTop261Bg.setVisibility(View.VISIBLE);
                    secondScroll262.setVisibility(View.INVISIBLE);
                    secondBottom262Bg.setVisibility(View.INVISIBLE);
                }
                if (secondPanel.getVisibility() == View.VISIBLE) {
                    compareHandler.sendEmptyMessage(5);
                } else if (secondPanel.getVisibility() == View.GONE) {
                    compareHandler.sendEmptyMessage(4);
                }
            }
        });
    }

    /**
     * Behaves exactly like loadFirstFile except for the loader call. showCompareRecord uses this
     * variant.
     */
    private void loadFirstFileAlt(String filePath, float speed, float width, Activity activity) {
        if (filePath == null) {
            filePath = firstFilePath;
        } else {
            this.firstFilePath = filePath;
        }
        this.paperSpeed = speed;
        if (this.paperSpeed <= 0) {
            this.paperSpeed = 25;//mm/s
        }
        this.gridWidth = width;
        if (this.gridWidth <= 0) {
            DisplayMetrics metric = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            gridWidth = Math.round(metric.heightPixels/250f);
        }
        if (this.gridWidth <= 0) {
            this.gridWidth = 10;
        }
        Log.i("EcgPlayback", "small grid width:" + this.gridWidth);
        if (filePath != null) {
            // This variant uses the loader's Skip9000 read in place of Skip4500. Everything after
            // it matches loadFirstFile.
            firstPoints = dataLoader.loadPointsSkip9000(filePath, speed, gridWidth, firstPointIndexes);
            Log.i("EcgPlayback", "-----mListEffectivePoint size:" + firstPoints.size());
            if (firstPoints.size() <= 75) {
                firstData = dataLoader.computeChannelRanges(firstPoints);
            } else {
                firstData = dataLoader.computeGuideStatistics(firstPoints);
            }
            sampleRate = dataLoader.getSecondRatio();
            firstScale = dataLoader.maxAmplitude(firstData);
        }
    }

    /**
     * Binds the second record's six-lead views, backgrounds and scroll views. It does not wire any
     * page buttons, because the first record's buttons also switch these views.
     */
    private void bindSecondViews(Activity activity) {
        secondView261 = (Cardiograph261ViewStatic) activity.findViewById(R.id.playback261ViewStaticSecond);
        secondBg261 = (Cardiograph261ViewStaticBG) activity.findViewById(R.id.card261BGSecond);
        secondTop261Bg = activity.findViewById(R.id.top261BGSecond);
        extraIds261Second = new int[] {
                R.id.extraControlView126Second,
                R.id.extraControlView226Second,
                R.id.extraControlView326Second,
                R.id.extraControlViewavr26Second,
                R.id.extraControlViewavl26Second,
                R.id.extraControlViewavf26Second
        };
        secondScroll261 = (LinkageHScrollView) activity.findViewById(R.id.xScrollView261Second);

        secondView262 = (Cardiograph262ViewStatic) activity.findViewById(R.id.playback262ViewStaticSecond);
        secondBg262 = (Cardiograph262ViewStaticBG) activity.findViewById(R.id.card262BGSecond);
        secondBottom262Bg = activity.findViewById(R.id.bottom262BGSecond);
        extraIdsV262Second = new int[] {
                R.id.extraControlViewv126Second,
                R.id.extraControlViewv226Second,
                R.id.extraControlViewv326Second,
                R.id.extraControlViewv426Second,
                R.id.extraControlViewv526Second,
                R.id.extraControlViewv626Second
        };
        secondScroll262 = (LinkageHScrollView) activity.findViewById(R.id.xScrollView262Second);
    }

    /**
     * Binds the second record's browse grid in the same index order as bindFirstSeries. A lookup
     * that finds no view would fail at the scroll-bar call in the loop.
     */
    private void bindSecondSeries(Activity activity) {
        secondLinkageIds = new int[linkageCount];
        secondLinkageIds[0] = R.id.linkageHScrollView1Second;
        secondLinkageIds[1] = R.id.linkageHScrollView2Second;
        secondLinkageIds[2] = R.id.linkageHScrollView3Second;
        secondLinkageIds[3] = R.id.linkageHScrollViewAVRSecond;
        secondLinkageIds[4] = R.id.linkageHScrollViewAVLSecond;
        secondLinkageIds[5] = R.id.linkageHScrollViewAVFSecond;
        secondLinkageIds[6] = R.id.linkageHScrollViewV1Second;
        secondLinkageIds[7] = R.id.linkageHScrollViewV2Second;
        secondLinkageIds[8] = R.id.linkageHScrollViewV3Second;
        secondLinkageIds[9] = R.id.linkageHScrollViewV4Second;
        secondLinkageIds[10] = R.id.linkageHScrollViewV5Second;
        secondLinkageIds[11] = R.id.linkageHScrollViewV6Second;
        secondLinkageIds[12] = R.id.linkageHScrollViewSelectedSecond;
        secondLinkageViews = new LinkageHScrollView[linkageCount];
        for (int i = 0; i < secondLinkageViews.length; i ++) {
            secondLinkageViews[i] = (LinkageHScrollView)activity.findViewById(secondLinkageIds[i]);
            secondLinkageViews[i].setHorizontalScrollBarEnabled(false);
            // These views register the panel itself. onScrollChanged moves only the first record's
            // linkageViews, so scrolling a second-record row moves all 13 first-record rows.
            secondLinkageViews[i].setOnScrollViewListener(PlaybackPanel.this);
        }
        secondLayout341 = activity.findViewById(R.id.layout341Second);
        secondLayout341Bg = activity.findViewById(R.id.layout341BGSecond);
        secondSelected341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341ViewSelectedSecond);
        secondLeadI341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341View1Second);
        secondLeadII341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341View2Second);
        secondLeadIII341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341View3Second);
        secondAvr341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341ViewAVRSecond);
        secondAvl341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341ViewAVLSecond);
        secondAvf341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341ViewAVFSecond);
        secondV1_341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341ViewV1Second);
        secondV2_341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341ViewV2Second);
        secondV3_341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341ViewV3Second);
        secondV4_341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341ViewV4Second);
        secondV5_341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341ViewV5Second);
        secondV6_341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341ViewV6Second);

        secondLeadIBg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view3411BGSecond);
        secondLeadIIBg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view3412BGSecond);
        secondLeadIIIBg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view3413BGSecond);
        secondAvrBg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view341AVRBGSecond);
        secondAvlBg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view341AVLBGSecond);
        secondAvfBg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view341AVFBGSecond);
        secondV1Bg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view341V1BGSecond);
        secondV2Bg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view341V2BGSecond);
        secondV3Bg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view341V3BGSecond);
        secondV4Bg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view341V4BGSecond);
        secondV5Bg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view341V5BGSecond);
        secondV6Bg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view341V6BGSecond);
        secondSelectedBg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view341SelectedBGSecond);
    }

    /**
     * Only builds the three listeners. attachSyncListeners installs them later, from
     * refreshDisplay.
     */
    private void createScrollListeners() {
        // keeps the scroll views of the first and the second record in step
        sync12Listener = new ScrollViewListener() {
            @Override
            public void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oldx, int oldy) {
                int max1, max2, max;
                if (scrollView == scroll12) {
                    // The furthest each view can scroll is its content width minus its own visible
                    // width.
                    max1 = scroll12.getChildAt(0).getMeasuredWidth() - scroll12.getMeasuredWidth();
                    max2 = secondScroll12.getChildAt(0).getMeasuredWidth() - secondScroll12.getMeasuredWidth();
                    // The smaller limit is used, so neither record can scroll past the end of the
                    // shorter one.
                    max = (max1 > max2 ? max2 : max1);
                    // Suppose the first view's limit is 3000 minus 1000, which is 2000, and the
                    // second's is 2500 minus 1000, which is 1500. Dragging the first to 1800 then
                    // snaps both views to 1500.
                    if (x > max) {
                        scroll12.scrollTo(max, y);
                        secondScroll12.scrollTo(max, y);
                    } else {
                        secondScroll12.scrollTo(x, y);
                    }
                } else if (scrollView == secondScroll12) {
                    max1 = scroll12.getChildAt(0).getMeasuredWidth() - scroll12.getMeasuredWidth();
                    max2 = secondScroll12.getChildAt(0).getMeasuredWidth() - secondScroll12.getMeasuredWidth();
                    max = (max1 > max2 ? max2 : max1);
                    if (x > max) {
                        secondScroll12.scrollTo(max, y);
                        scroll12.scrollTo(max, y);
                    } else {
                        scroll12.scrollTo(x, y);
                    }
                }
            }
        };

        // The same clamp-and-follow logic as the 12-lead listener, applied to the upper six-lead
        // pair.
        sync261Listener = new ScrollViewListener() {
            @Override
            public void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oldx, int oldy) {
                if (scrollView == scroll261) {
                    int max1 = scroll261.getChildAt(0).getMeasuredWidth() - scroll261.getMeasuredWidth();
                    int max2 = secondScroll261.getChildAt(0).getMeasuredWidth() - secondScroll261.getMeasuredWidth();
                    int max = (max1 > max2 ? max2 : max1);
                    if (x > max) {
                        scroll261.scrollTo(max, y);
                        secondScroll261.scrollTo(max, y);
                    } else {
                        secondScroll261.scrollTo(x, y);
                    }
                } else if (scrollView == secondScroll261) {
                    int max1 = scroll261.getChildAt(0).getMeasuredWidth() - scroll261.getMeasuredWidth();
                    int max2 = secondScroll261.getChildAt(0).getMeasuredWidth() - secondScroll261.getMeasuredWidth();
                    int max = (max1 > max2 ? max2 : max1);
                    if (x > max) {
                        secondScroll261.scrollTo(max, y);
                        scroll261.scrollTo(max, y);
                    } else {
                        scroll261.scrollTo(x, y);
                    }
                }
            }
        };

        // The same clamp-and-follow logic, applied to the lower six-lead pair.
        sync262Listener = new ScrollViewListener() {
            @Override
            public void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oldx, int oldy) {
                int max1, max2, max;
                if (scrollView == scroll262) {
                    max1 = scroll262.getChildAt(0).getMeasuredWidth() - scroll262.getMeasuredWidth();
                    max2 = secondScroll262.getChildAt(0).getMeasuredWidth() - secondScroll262.getMeasuredWidth();
                    max = (max1 > max2 ? max2 : max1);
                    if (x > max) {
                        scroll262.scrollTo(max, y);
                        secondScroll262.scrollTo(max, y);
                    } else {
                        secondScroll262.scrollTo(x, y);
                    }
                } else if (scrollView == secondScroll262) {
                    max1 = scroll262.getChildAt(0).getMeasuredWidth() - scroll262.getMeasuredWidth();
                    max2 = secondScroll262.getChildAt(0).getMeasuredWidth() - secondScroll262.getMeasuredWidth();
                    max = (max1 > max2 ? max2 : max1);
                    if (x > max) {
                        secondScroll262.scrollTo(max, y);
                        scroll262.scrollTo(max, y);
                    } else {
                        scroll262.scrollTo(x, y);
                    }
                }
            }
        };
    }

    /**
     * When off, it clears the listener on all six views, so each record scrolls on its own. It
     * requires every scroll view to be bound and createScrollListeners to have run.
     */
    private void attachSyncListeners(boolean on) {
        scroll12.setOnScrollViewListener(on ? sync12Listener : null);
        secondScroll12.setOnScrollViewListener(on ? sync12Listener : null);
        scroll261.setOnScrollViewListener(on ? sync261Listener : null);
        secondScroll261.setOnScrollViewListener(on ? sync261Listener : null);
        scroll262.setOnScrollViewListener(on ? sync262Listener : null);
        secondScroll262.setOnScrollViewListener(on ? sync262Listener : null);
    }

    /**
     * optJSONObject gives null when the key is missing or holds something other than an object.
     * The empty object returned instead makes every later optString give an empty string.
     */
    private static JSONObject objectOrEmpty(JSONObject parent, String name) {
        JSONObject child = parent.optJSONObject(name);
        return child != null ? child : new JSONObject();
    }

    /**
     * Binds the first record's browse grid. Each scroll view gets its scroll bar hidden and the
     * panel as its scroll listener.
     */
    private void bindFirstSeries(Activity activity) {
        linkageIds = new int[linkageCount];
        // The slot order is I, II, III, aVR, aVL, aVF, V1 to V6, then selected. onScrollChanged
        // relies only on the array holding all 13 views.
        linkageIds[0] = R.id.linkageHScrollView1;
        linkageIds[1] = R.id.linkageHScrollView2;
        linkageIds[2] = R.id.linkageHScrollView3;
        linkageIds[3] = R.id.linkageHScrollViewAVR;
        linkageIds[4] = R.id.linkageHScrollViewAVL;
        linkageIds[5] = R.id.linkageHScrollViewAVF;
        linkageIds[6] = R.id.linkageHScrollViewV1;
        linkageIds[7] = R.id.linkageHScrollViewV2;
        linkageIds[8] = R.id.linkageHScrollViewV3;
        linkageIds[9] = R.id.linkageHScrollViewV4;
        linkageIds[10] = R.id.linkageHScrollViewV5;
        linkageIds[11] = R.id.linkageHScrollViewV6;
        linkageIds[12] = R.id.linkageHScrollViewSelected;
        linkageViews = new LinkageHScrollView[linkageCount];
        // The loop length is linkageCount, so a missing id makes the cast store null and the next
        // call fail.
        for (int i = 0; i < linkageViews.length; i ++) {
            linkageViews[i] = (LinkageHScrollView)activity.findViewById(linkageIds[i]);
            linkageViews[i].setHorizontalScrollBarEnabled(false);
            linkageViews[i].setOnScrollViewListener(PlaybackPanel.this);
        }
        layout341 = activity.findViewById(R.id.layout341);
        layout341Bg = activity.findViewById(R.id.layout341BG);
        selected341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341ViewSelected);
        leadI341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341View1);
        leadII341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341View2);
        leadIII341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341View3);
        avr341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341ViewAVR);
        avl341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341ViewAVL);
        avf341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341ViewAVF);
        v1_341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341ViewV1);
        v2_341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341ViewV2);
        v3_341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341ViewV3);
        v4_341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341ViewV4);
        v5_341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341ViewV5);
        v6_341View = (Cardiograph341ViewStatic) activity.findViewById(R.id.static341ViewV6);

        leadIBg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view3411BG);
        leadIIBg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view3412BG);
        leadIIIBg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view3413BG);
        avrBg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view341AVRBG);
        avlBg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view341AVLBG);
        avfBg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view341AVFBG);
        v1Bg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view341V1BG);
        v2Bg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view341V2BG);
        v3Bg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view341V3BG);
        v4Bg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view341V4BG);
        v5Bg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view341V5BG);
        v6Bg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view341V6BG);
        selectedBg341 = (Cardiograph341ViewStaticBG) activity.findViewById(R.id.view341SelectedBG);
    }

    /**
     * Matches the second record's page to whichever first-record page is visible. It then redraws
     * every page and refreshes the backgrounds. The show methods call it after loading.
     */
    private void refreshDisplay() {
        // Installs the sync listeners only in compare mode, so single playback scrolls just the
        // first record.
        attachSyncListeners(isCompareMode);
        if (isCompareMode) {
            // Checks run in the order 12-lead, upper six-lead, lower six-lead, browse, and the
            // first visible one wins. If none is visible, the second panel keeps its current
            // state.
            if (scroll12.getVisibility() == View.VISIBLE) {
                secondPanel.setVisibility(View.VISIBLE);
                secondScroll12.setVisibility(View.VISIBLE);
                secondBg12.setVisibility(View.VISIBLE);
                secondScroll261.setVisibility(View.INVISIBLE);
                secondTop261Bg.setVisibility(View.INVISIBLE);
                secondScroll262.setVisibility(View.INVISIBLE);
                secondBottom262Bg.setVisibility(View.INVISIBLE);
                secondLayout341Bg.setVisibility(View.INVISIBLE);
                secondLayout341.setVisibility(View.INVISIBLE);
            } else if (scroll261.getVisibility() == View.VISIBLE) {
                secondPanel.setVisibility(View.VISIBLE);
                secondLayout341.setVisibility(View.INVISIBLE);
                secondLayout341Bg.setVisibility(View.INVISIBLE);
                secondScroll12.setVisibility(View.INVISIBLE);
                secondBg12.setVisibility(View.INVISIBLE);
                secondScroll261.setVisibility(View.VISIBLE);
                secondTop261Bg.setVisibility(View.VISIBLE);
                secondScroll262.setVisibility(View.INVISIBLE);
                secondBottom262Bg.setVisibility(View.INVISIBLE);
            } else if (scroll262.getVisibility() == View.VISIBLE) {
                secondPanel.setVisibility(View.VISIBLE);
                secondLayout341.setVisibility(View.INVISIBLE);
                secondLayout341Bg.setVisibility(View.INVISIBLE);
                secondScroll12.setVisibility(View.INVISIBLE);
                secondBg12.setVisibility(View.INVISIBLE);
                secondScroll261.setVisibility(View.INVISIBLE);
                secondTop261Bg.setVisibility(View.INVISIBLE);
                secondScroll262.setVisibility(View.VISIBLE);
                secondBottom262Bg.setVisibility(View.VISIBLE);
            } else if (layout341.getVisibility() == View.VISIBLE) {
                secondPanel.setVisibility(View.GONE);
            }
            // All three pages are redrawn, hidden ones included: 12-lead aligned, both six-lead
            // records, then the browse grid. Switching pages later then shows current data.
            waveHandler.sendEmptyMessage(2);
            compareHandler.sendEmptyMessage(5);
            lead341Handler.sendEmptyMessage(7);
            // The filter label is hidden in compare mode. updateInfoText then skips rebuilding it.
            filterInfo.setVisibility(View.INVISIBLE);
        } else {
            // In single mode the second panel is removed, and the first record is redrawn with
            // messages 1, 4 and 7.
            secondPanel.setVisibility(View.GONE);
            waveHandler.sendEmptyMessage(1);
            compareHandler.sendEmptyMessage(4);
            lead341Handler.sendEmptyMessage(7);
            filterInfo.setVisibility(View.VISIBLE);
        }
        // This runs last, because it reads the second panel's visibility set above.
        refreshBackground();
    }

    /**
     * Binds the first record's 12-lead view, its background and scroll view, and the twelve
     * per-lead control ids.
     */
    private void bindFirst12Views(Activity activity) {
        view12 = (Cardiograph12ViewStatic) activity.findViewById(R.id.playback12ViewStatic);
        bg12 = (Cardiograph12ViewStaticBG) activity.findViewById(R.id.card12BG);
        // Twelve slots in lead order I, II, III, aVR, aVL, aVF, V1 to V6.
        extraIds12 = new int[12];
        extraIds12[0] = R.id.extraControlView1;
        extraIds12[1] = R.id.extraControlView2;
        extraIds12[2] = R.id.extraControlView3;
        extraIds12[3] = R.id.extraControlViewavr;
        extraIds12[4] = R.id.extraControlViewavl;
        extraIds12[5] = R.id.extraControlViewavf;
        extraIds12[6] = R.id.extraControlViewv1;
        extraIds12[7] = R.id.extraControlViewv2;
        extraIds12[8] = R.id.extraControlViewv3;
        extraIds12[9] = R.id.extraControlViewv4;
        extraIds12[10] = R.id.extraControlViewv5;
        extraIds12[11] = R.id.extraControlViewv6;

        scroll12 = (LinkageHScrollView) activity.findViewById(R.id.xScrollView12);
    }

    /**
     * Builds the four-part filter label and colours each OFF part red. Each start index is taken
     * before the value is appended. Each end index is recorded only on the OFF branch, which is
     * the only case where a span is set.
     */
    private CharSequence buildFilterText() {
        StringBuilder temp = new StringBuilder("");
        StringBuilder builder = temp.append("工频|");
        // For example, with powerline off the text is "工频|OFF". The span then covers 3 to 6,
        // exactly the "OFF".
        int powerlineStart = builder.length();
        int powerlineEnd = 0;
        if (powerlineFilter) {
            builder.append("50Hz");
        } else {
            builder.append("OFF");
            // The end is recorded only when OFF is written. An enabled filter keeps end 0 and gets
            // no span.
            powerlineEnd = builder.length();
        }
        builder.append(",基线|");
        int baselineStart = builder.length();
        int baselineEnd = 0;
        if (baselineFilter) {
            builder.append("0.5Hz");
        } else {
            builder.append("OFF");
            baselineEnd = builder.length();
        }
        builder.append(",肌电|");
        int emgStart = builder.length();
        int emgEnd = 0;
        // Modes other than 0, 1 and 2 append nothing after "肌电|" and get no colour.
        if (emgFilterMode == 0) {
            builder.append("OFF");
            emgEnd = builder.length();
        } else if (emgFilterMode == 1) {
            builder.append("25Hz");
        } else if (emgFilterMode == 2) {
            builder.append("35Hz");
        }
        builder.append(",带通|");
        int bandPassStart = builder.length();
        int bandPassEnd = 0;
        // showSingleRecord and showCompareRecord turn the other three filters off when this is on.
        // So the label then reads OFF, in red, for those three.
        if (bandPassFilter) {
            builder.append("0.5-35Hz");
        } else {
            builder.append("OFF");
            bandPassEnd = builder.length();
        }

        // The spans are applied after all the text is built, so every recorded index still points
        // at the right characters.
        SpannableStringBuilder span = new SpannableStringBuilder(builder);
        if (!powerlineFilter) {
            span.setSpan(new ForegroundColorSpan(Color.RED),
                    powerlineStart, powerlineEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (!baselineFilter) {
            span.setSpan(new ForegroundColorSpan(Color.RED),
                    baselineStart, baselineEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (emgFilterMode == 0) {
            span.setSpan(new ForegroundColorSpan(Color.RED),
                    emgStart, emgEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (!bandPassFilter) {
            span.setSpan(new ForegroundColorSpan(Color.RED),
                    bandPassStart, bandPassEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * Binds the second record's 12-lead view, background and scroll view, with per-lead ids in the
     * same order as bindFirst12Views.
     */
    private void bindSecond12Views(Activity activity) {
        secondView12 = (Cardiograph12ViewStatic)activity.findViewById(R.id.playback12ViewStaticSecond);
        secondBg12 = (Cardiograph12ViewStaticBG) activity.findViewById(R.id.card12BGSecond);
        secondExtraIds12 = new int[12];
        secondExtraIds12[0] = R.id.extraControlView1Second;
        secondExtraIds12[1] = R.id.extraControlView2Second;
        secondExtraIds12[2] = R.id.extraControlView3Second;
        secondExtraIds12[3] = R.id.extraControlViewavrSecond;
        secondExtraIds12[4] = R.id.extraControlViewavlSecond;
        secondExtraIds12[5] = R.id.extraControlViewavfSecond;
        secondExtraIds12[6] = R.id.extraControlViewv1Second;
        secondExtraIds12[7] = R.id.extraControlViewv2Second;
        secondExtraIds12[8] = R.id.extraControlViewv3Second;
        secondExtraIds12[9] = R.id.extraControlViewv4Second;
        secondExtraIds12[10] = R.id.extraControlViewv5Second;
        secondExtraIds12[11] = R.id.extraControlViewv6Second;
        secondScroll12 = (LinkageHScrollView) activity.findViewById(R.id.xScrollView12Second);
    }

    /**
     * Refreshes the filter and speed labels from the current fields. Every handler message that
     * draws something ends here.
     */
    private void updateInfoText() {
        if (filterInfo.getVisibility() == View.VISIBLE) {
            // The text size follows the grid width. For example, a gridWidth of 4 gives 10-pixel
            // text.
            filterInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, gridWidth*2.5f);
            filterInfo.setText(buildFilterText());
        }
        // The speed label is refreshed even when the filter label is hidden in compare mode.
        speedInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, gridWidth*2.5f);
        speedInfo.setText(speedText(paperSpeed));
        Log.i("EcgPlayback", "refresh bottom filter text size speed:" + speedInfo.getTextSize()
                + ", content:" + speedInfo.getText());
    }

    /**
     * The print-area marker and its region. The panel only hides them, in hidePrintArea.
     */
    private TextView printAreaStart;
    private View printAreaView;

    /**
     * Binds the print-area views. hidePrintArea needs them bound before any layout switch.
     */
    private void bindPrintArea(Activity activity) {
        printAreaStart = (TextView)activity.findViewById(R.id.wr_select_print_area_start);
        printAreaView = activity.findViewById(R.id.wr_select_print_area);
    }

    /**
     * Creates the three redraw handlers. No view is touched here, so initViews must bind the views
     * before any message is sent.
     */
    public PlaybackPanel(Looper looper) {
        // A starting scale only. Each show method sets pixelScale again before drawing.
        this.pixelScale = 500.0F;
        this.startOffset = 0.0F;
        // Draws the 12-lead page. It reads all inputs from fields when a message is handled, so
        // posting after changing a field draws the new value.
        this.waveHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Single-record mode: draws the first record with its own firstData.
                    case 1:
                        view12.updateDisplay(firstPoints, firstPointIndexes, contentView, sampleRate,
                                firstData, extraIds12, 1, paperSpeed, startOffset, gridWidth, pixelScale);
                        Log.i("PlaybackTrace", "-------------run tools to set data");
                        // The gain callback is given only while the 12-lead page is visible.
                        // Hidden pages then cannot overwrite the sensitivity label.
                        bg12.updateData(sampleRate, firstData, paperSpeed, startOffset, scroll12.getVisibility() == View.VISIBLE ? new SensitivityInfoCallBack() {
                            @Override
                            public void sensitivityInfoReady(int i) {
                                sensitivityInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, gridWidth*2.5f);
                                sensitivityInfo.setText(sensitivityText(i));
                            }
                        } : null, gridWidth);
                        break;
                    // Compare mode: draws the first record against alignedData rather than
                    // firstData. Then it draws the second record with its own data.
                    case 2:
                        view12.updateDisplay(firstPoints, firstPointIndexes, contentView, sampleRate,
                                alignedData, extraIds12, 1, paperSpeed, startOffset, gridWidth, pixelScale);
                        bg12.updateData(sampleRate, alignedData, paperSpeed, startOffset, scroll12.getVisibility() == View.VISIBLE ? new SensitivityInfoCallBack() {
                            @Override
                            public void sensitivityInfoReady(int i) {
                                sensitivityInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, gridWidth*2.5f);
                                sensitivityInfo.setText(sensitivityText(i));
                            }
                        } : null, gridWidth);

                        // Uses the second record's points, indexes and width ratio, with display
                        // mode 2 in place of 1.
                        secondView12.updateDisplay(secondPoints, secondPointIndexes, contentView, secondWidthParam,
                                secondData, secondExtraIds12, 2, paperSpeed, startOffset, gridWidth, pixelScale);
                        // A null callback here means only the first record's background reports
                        // sensitivity.
                        secondBg12.updateData(secondWidthParam, secondData, paperSpeed, startOffset, null, gridWidth);
                        Log.i("PlaybackTrace", "width 12:" + view12.getLayoutParams().width + ", second 12 width:"
                                + secondView12.getLayoutParams().width + ", width 12 get:" + view12.getWidth());
                        break;
                    // Draws the second record's points against firstData, the first record's
                    // per-lead array. The gain callback depends on the second 12-lead view being
                    // visible.
                    case 3:
                        secondView12.updateDisplay(secondPoints, secondPointIndexes, contentView, secondWidthParam,
                                firstData, secondExtraIds12, 2, paperSpeed, startOffset, gridWidth, pixelScale);
                        secondBg12.updateData(secondWidthParam, firstData, paperSpeed, startOffset, secondScroll12.getVisibility() == View.VISIBLE ? new SensitivityInfoCallBack() {
                            @Override
                            public void sensitivityInfoReady(int i) {
                                sensitivityInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, gridWidth*2.5f);
                                sensitivityInfo.setText(sensitivityText(i));
                            }
                        } : null, gridWidth);
                        break;
                    // Unknown codes return before updateInfoText, so they change nothing on
                    // screen.
                    default:
                        return;
                }
                // This runs for cases 1 to 3 only, after the views have received their data.
                updateInfoText();
            }
        };

        // Draws the two six-lead pages. Unlike the other handlers it has no default branch, so any
        // code reaches updateInfoText.
        this.compareHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Single-record mode: fills both of the first record's six-lead halves. Each
                    // half reports gain only while its own page is visible.
                    case 4:
                        Log.i("PlaybackTrace", "------handler 26 single");
                        view261.setData(firstPoints, firstPointIndexes, contentView, sampleRate,
                                firstData, extraIds261, 1, paperSpeed, startOffset, gridWidth);
                        // The upper and lower background classes use differently named methods,
                        // configure and applyConfig, but both take the same arguments.
                        bg261.configure(sampleRate, firstData, paperSpeed, startOffset, scroll261.getVisibility() == View.VISIBLE ? new SensitivityInfoCallBack() {
                            @Override
                            public void sensitivityInfoReady(int i) {
                                sensitivityInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, gridWidth*2.5f);
                                sensitivityInfo.setText(sensitivityText(i));
                                Log.i("EcgPlayback", "-----------handler261 BG's text ready");
                            }
                        } : null, gridWidth);

                        view262.bindData(firstPoints, firstPointIndexes, contentView, sampleRate,
                                firstData, extraIdsV262, 1, paperSpeed, startOffset, gridWidth);
                        bg262.applyConfig(sampleRate, firstData, paperSpeed, startOffset, scroll262.getVisibility() == View.VISIBLE ? new SensitivityInfoCallBack() {
                            @Override
                            public void sensitivityInfoReady(int i) {
                                sensitivityInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, gridWidth*2.5f);
                                sensitivityInfo.setText(sensitivityText(i));
                                Log.i("EcgPlayback", "-----------handler262 BG's text ready");
                            }
                        } : null, gridWidth);
                        break;
                    // Compare mode: the same first-record drawing as case 4, followed by the
                    // second record's two halves.
                    case 5:
                        Log.i("PlaybackTrace", "-------handler 26 compare");
                        view261.setData(firstPoints, firstPointIndexes, contentView, sampleRate,
                                firstData, extraIds261, 1, paperSpeed, startOffset, gridWidth);
                        bg261.configure(sampleRate, firstData, paperSpeed, startOffset, scroll261.getVisibility() == View.VISIBLE ? new SensitivityInfoCallBack() {
                            @Override
                            public void sensitivityInfoReady(int i) {
                                sensitivityInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, gridWidth*2.5f);
                                sensitivityInfo.setText(sensitivityText(i));
                                Log.i("EcgPlayback", "-----------handler261 BG's text ready");
                            }
                        } : null, gridWidth);

                        view262.bindData(firstPoints, firstPointIndexes, contentView, sampleRate,
                                firstData, extraIdsV262, 1, paperSpeed, startOffset, gridWidth);
                        bg262.applyConfig(sampleRate, firstData, paperSpeed, startOffset, scroll262.getVisibility() == View.VISIBLE ? new SensitivityInfoCallBack() {
                            @Override
                            public void sensitivityInfoReady(int i) {
                                sensitivityInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, gridWidth*2.5f);
                                sensitivityInfo.setText(sensitivityText(i));
                                Log.i("EcgPlayback", "-----------handler262 BG's text ready");
                            }
                        } : null, gridWidth);

                        // The second record's backgrounds get null callbacks, so only the first
                        // record sets the sensitivity label here.
                        secondView261.setData(secondPoints, secondPointIndexes, contentView, secondWidthParam,
                                secondData, extraIds261Second, 2, paperSpeed, startOffset, gridWidth);
                        secondBg261.configure(secondWidthParam, secondData, paperSpeed, startOffset, null, gridWidth);
                        secondView262.bindData(secondPoints, secondPointIndexes, contentView, secondWidthParam,
                                secondData, extraIdsV262Second, 2, paperSpeed, startOffset, gridWidth);
                        secondBg262.applyConfig(secondWidthParam, secondData, paperSpeed, startOffset, null, gridWidth);
                        break;
                    // Redraws only the second record. Each half reports gain when the second
                    // record's page of that half is visible.
                    case 6:
                        Log.i("PlaybackTrace", "-----second points size:" + secondPoints.size() + ", widthparam:" + secondWidthParam);
                        secondView261.setData(secondPoints, secondPointIndexes, contentView, secondWidthParam,
                                secondData, extraIds261Second, 2, paperSpeed, startOffset, gridWidth);
                        secondBg261.configure(secondWidthParam, secondData, paperSpeed, startOffset, secondScroll261.getVisibility() == View.VISIBLE ? new SensitivityInfoCallBack() {
                            @Override
                            public void sensitivityInfoReady(int i) {
                                sensitivityInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, gridWidth*2.5f);
                                sensitivityInfo.setText(sensitivityText(i));
                            }
                        } : null, gridWidth);

                        secondView262.bindData(secondPoints, secondPointIndexes, contentView, secondWidthParam,
                                secondData, extraIdsV262Second, 2, paperSpeed, startOffset, gridWidth);
                        secondBg262.applyConfig(secondWidthParam, secondData, paperSpeed, startOffset, secondScroll262.getVisibility() == View.VISIBLE ? new SensitivityInfoCallBack() {
                            @Override
                            public void sensitivityInfoReady(int i) {
                                sensitivityInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, gridWidth*2.5f);
                                sensitivityInfo.setText(sensitivityText(i));
                            }
                        } : null, gridWidth);
                        break;
                }
                // Unmatched codes fall through the switch to here as well.
                updateInfoText();
            }
        };

        // Builds the browse grid from the first record only. It flattens every point's per-lead
        // guide lists and hands each list to its lead view.
        this.lead341Handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 7:
                        // One list per lead, rebuilt on each message, so repeated redraws never
                        // append to older data.
                        List<GuidePoint> mList1 = new ArrayList<>();
                        List<GuidePoint> mList2 = new ArrayList<>();
                        List<GuidePoint> mList3 = new ArrayList<>();
                        List<GuidePoint> mListAVR = new ArrayList<>();
                        List<GuidePoint> mListAVL = new ArrayList<>();
                        List<GuidePoint> mListAVF = new ArrayList<>();
                        List<GuidePoint> mListV1 = new ArrayList<>();
                        List<GuidePoint> mListV2 = new ArrayList<>();
                        List<GuidePoint> mListV3 = new ArrayList<>();
                        List<GuidePoint> mListV4 = new ArrayList<>();
                        List<GuidePoint> mListV5 = new ArrayList<>();
                        List<GuidePoint> mListV6 = new ArrayList<>();
                        // Points are visited in list order, so each lead list holds the points'
                        // guide data end to end. Empty points add nothing.
                        for(int i = 0; i < firstPoints.size(); i ++) {
                            EffectivePointData pointData = firstPoints.get(i);
                            List<GuidePoint> mlist = pointData.getOneGuideData();
                            mList1.addAll(mlist);

                            mlist = pointData.getTwoGuideData();
                            mList2.addAll(mlist);

                            mlist = pointData.getThreeGuideData();
                            mList3.addAll(mlist);

                            mlist = pointData.getAVRGuideData();
                            mListAVR.addAll(mlist);

                            mlist = pointData.getAVLGuideData();
                            mListAVL.addAll(mlist);

                            mlist = pointData.getAVFGuideData();
                            mListAVF.addAll(mlist);

                            mlist = pointData.getV1GuideData();
                            mListV1.addAll(mlist);

                            mlist = pointData.getV2GuideData();
                            mListV2.addAll(mlist);

                            mlist = pointData.getV3GuideData();
                            mListV3.addAll(mlist);

                            mlist = pointData.getV4GuideData();
                            mListV4.addAll(mlist);

                            mlist = pointData.getV5GuideData();
                            mListV5.addAll(mlist);

                            mlist = pointData.getV6GuideData();
                            mListV6.addAll(mlist);
                        }
                        leadI341View.setLeadData(mList1, firstPointIndexes, 0, firstScale, R.id.static341ViewSelected,
                                R.id.view341SelectedBG, R.id.view3411BG, contentView, sampleRate, paperSpeed, (int)firstData[0][2], startOffset, layout341.getVisibility() == View.VISIBLE ? new SensitivityInfoCallBack() {
                                    @Override
                                    public void sensitivityInfoReady(int i) {
                                        sensitivityInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, gridWidth*2.5f);
                                        sensitivityInfo.setText(sensitivityText(i));
                                        Log.i("EcgPlayback", "341 view sensitivity");
                                    }
                                } : null, gridWidth);
                        // The remaining leads pass null for the callback, so at most one
                        // sensitivity update comes from the grid.
                        leadII341View.setLeadData(mList2, firstPointIndexes, 1, firstScale, R.id.static341ViewSelected,
                                R.id.view341SelectedBG, R.id.view3412BG, contentView, sampleRate, paperSpeed, (int)firstData[1][2], startOffset, null, gridWidth);
                        leadIII341View.setLeadData(mList3, firstPointIndexes, 2, firstScale, R.id.static341ViewSelected,
                                R.id.view341SelectedBG, R.id.view3413BG, contentView, sampleRate, paperSpeed, (int)firstData[2][2], startOffset, null, gridWidth);
                        avr341View.setLeadData(mListAVR, firstPointIndexes, 3, firstScale, R.id.static341ViewSelected,
                                R.id.view341SelectedBG, R.id.view341AVRBG, contentView, sampleRate, paperSpeed, (int)firstData[3][2], startOffset, null, gridWidth);
                        avl341View.setLeadData(mListAVL, firstPointIndexes, 4, firstScale, R.id.static341ViewSelected,
                                R.id.view341SelectedBG, R.id.view341AVLBG, contentView, sampleRate, paperSpeed, (int)firstData[4][2], startOffset, null, gridWidth);
                        avf341View.setLeadData(mListAVF, firstPointIndexes, 5, firstScale, R.id.static341ViewSelected,
                                R.id.view341SelectedBG, R.id.view341AVFBG, contentView, sampleRate, paperSpeed, (int)firstData[5][2], startOffset, null, gridWidth);
                        v1_341View.setLeadData(mListV1, firstPointIndexes, 6, firstScale, R.id.static341ViewSelected,
                                R.id.view341SelectedBG, R.id.view341V1BG, contentView, sampleRate, paperSpeed, (int)firstData[6][2], startOffset, null, gridWidth);
                        v2_341View.setLeadData(mListV2, firstPointIndexes, 7, firstScale, R.id.static341ViewSelected,
                                R.id.view341SelectedBG, R.id.view341V2BG, contentView, sampleRate, paperSpeed, (int)firstData[7][2], startOffset, null, gridWidth);
                        v3_341View.setLeadData(mListV3, firstPointIndexes, 8, firstScale, R.id.static341ViewSelected,
                                R.id.view341SelectedBG, R.id.view341V3BG, contentView, sampleRate, paperSpeed, (int)firstData[8][2], startOffset, null, gridWidth);
                        v4_341View.setLeadData(mListV4, firstPointIndexes, 9, firstScale, R.id.static341ViewSelected,
                                R.id.view341SelectedBG, R.id.view341V4BG, contentView, sampleRate, paperSpeed, (int)firstData[9][2], startOffset, null, gridWidth);
                        v5_341View.setLeadData(mListV5, firstPointIndexes, 10, firstScale, R.id.static341ViewSelected,
                                R.id.view341SelectedBG, R.id.view341V5BG, contentView, sampleRate, paperSpeed, (int)firstData[10][2], startOffset, null, gridWidth);
                        v6_341View.setLeadData(mListV6, firstPointIndexes, 11, firstScale, R.id.static341ViewSelected,
                                R.id.view341SelectedBG, R.id.view341V6BG, contentView, sampleRate, paperSpeed, (int)firstData[11][2], startOffset, null, gridWidth);
                        break;
                    // Codes other than 7 skip updateInfoText.
                    default:
                        return;
                }
                updateInfoText();
            }
        };

    }

    /**
     * Must run before any show or switch method, because every field used by the handlers and
     * listeners is bound here. layoutId names the container handed to the views as contentView.
     * previousLayoutId names the root that receives the comparison layout.
     */
    public void initViews(Activity activity, int layoutId, int previousLayoutId) {
        // The loader is a single shared instance, so filter settings made here affect any other
        // user of it.
        dataLoader = PlaybackDataLoader.getInstance();

        contentView = activity.findViewById(layoutId);

        inflater = LayoutInflater.from(activity);
        compareRoot = activity.findViewById(previousLayoutId);
        // The comparison container is inflated first. The two record layouts below are inflated
        // into child views it provides, so this order cannot change.
        inflater.inflate(R.layout.blb_comare_two, (ViewGroup)compareRoot, true);
        firstPanel = activity.findViewById(R.id.compareView1);
        inflater.inflate(R.layout.blb_playback_total, (ViewGroup)firstPanel, true);
        secondPanel = activity.findViewById(R.id.compareView2);
        inflater.inflate(R.layout.blb_playback_total_second, (ViewGroup)secondPanel, true);
        splitLine = activity.findViewById(R.id.spitLine);

        currentHeartRateFlag = (TextView)activity.findViewById(R.id.heartRateFlagCurrent);
        previousHeartRateFlag = (TextView)activity.findViewById(R.id.heartRateFlagPrevious);

        // Binding must follow all three inflations, since the ids live in the inflated layouts.
        bindFirst12Views(activity);
        bindFirstSeries(activity);
        bindPrimaryViews(activity);

        bindSecond12Views(activity);
        bindSecondSeries(activity);
        bindSecondViews(activity);

        // Listeners are built after every scroll view is bound, though attachSyncListeners
        // installs them later.
        createScrollListeners();

        bindInfoViews(activity);

        bindPrintArea(activity);
    }

    /**
     * Shows one file. It sets the filters on the loader, reads the file, stores the start offset
     * and redraws. It throws before any redraw when the file is missing. It does not reset
     * isCompareMode.
     */
    public void showSingleRecord(String fileName, float paperSpeed, float startOffset,
        boolean baselineFilter, boolean powerlineFilter, int emgFilterMethod,
        boolean bandPassFilter, float widthParam, Activity activity) throws Exception {
        // 250 here against 500 in showCompareRecord. The value reaches only the 12-lead views.
        this.pixelScale = 250.f;

        this.baselineFilter = baselineFilter;
        this.powerlineFilter = powerlineFilter;
        this.emgFilterMode = emgFilterMethod;
        this.bandPassFilter = bandPassFilter;
        // Band-pass takes precedence: turning it on clears the baseline, powerline and EMG
        // settings before they reach the loader.
        if (this.bandPassFilter) {
            this.baselineFilter = false;
            this.powerlineFilter = false;
            this.emgFilterMode = 0;
        }
        // The loader flags are set before the file is read below.
        dataLoader.setBandFilter(this.baselineFilter);
        dataLoader.setNotchFilter(this.powerlineFilter);
        dataLoader.setFilterMode(this.emgFilterMode);
        dataLoader.setFilterEnabled(this.bandPassFilter);
        // A null name or a path with no file ends in an exception, leaving the previous record's
        // fields in place.
        if (fileName != null && new File(fileName).exists()) {
            loadFirstFile(fileName, paperSpeed, widthParam, activity);
        } else {
            throw new Exception("first bin file not found exception") ;
        }
        // Set after loading and before refreshDisplay, which posts messages that read it.
        this.startOffset = startOffset;
        // refreshDisplay also reads isCompareMode, so the mode from an earlier comparison still
        // applies here.
        refreshDisplay();
    }

    /**
     * Asks the server for one recording by either id and maps the JSON reply into a
     * PlaybackServerBean. The callback runs on OkHttp's background thread, not the UI thread, so
     * any view update it makes must be posted to the main thread.
     */
    public void fetchServerRecord(String ecgId, String appEcgId, PlaybackServerResponseResult callback) {
        String apiHost = ServerUrls.getApiBaseUrl();
        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_id", ECGGlobalSettings.getAppId())
                .addFormDataPart("app_secret", ECGGlobalSettings.getAppSecret())
                .addFormDataPart("method", "sdk.ecg_data");
        // Each id is sent only when it is non-null and non-empty, so either one or both may be
        // sent.
        if (ecgId != null && ecgId.length() != 0) {
            requestBodyBuilder.addFormDataPart("ecg_id", ecgId);
        }
        if (appEcgId != null && appEcgId.length() != 0) {
            requestBodyBuilder.addFormDataPart("app_ecg_id", appEcgId);
        }
        MultipartBody requestBody = requestBodyBuilder.build();
        Request request = new Request.Builder()
                .url(apiHost)
                .post(requestBody)
                .build();
        // A new client is built per call, with a 10-second connect and a 15-second write timeout.
        // The read timeout keeps OkHttp's default.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        Call apiCall = httpClient.newCall(request);
        // enqueue returns at once, and the result arrives later through callback.result.
        apiCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call request, IOException ioex) {
                callback.result(false, "", null);
            }
            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                String bodyText;
                try {
                    // The body can be read only once, so its text is kept for logging, parsing and
                    // the callback.
                    bodyText = response.body().string();
                } catch (IOException e) {
                    callback.result(false, "", null);
                    return;
                }
                Log.i("EcgPlayback", "-------request server count's response string:" + bodyText);
                try {
                    JSONObject json = new JSONObject(bodyText);
                    // A missing code counts as 0 under optInt, so a reply without a code is
                    // treated as success.
                    if (json.optInt("code") == 0) {
                        Log.i("EcgPlayback", "----------response successful");
                        // Unlike the nested objects below, data is required. If it is absent,
                        // getJSONObject throws and the catch reports failure.
                        JSONObject data = json.getJSONObject("data");
                        PlaybackServerBean serverBean = new PlaybackServerBean();
                        serverBean.setEcgId(data.optString("ecg_id"));
                        serverBean.setEcgDataFile(data.optString("ecg_data"));
                        serverBean.setAppEcgId(data.optString("app_ecg_id"));
                        serverBean.setDiagnosis(data.optString("diagnosis"));
                        serverBean.setRequestTime(data.optString("request_time"));
                        serverBean.setVerifyTime(data.optString("verify_time"));
                        // A missing value becomes the string "-1".
                        serverBean.setPacemakerInd("" + data.optInt("pacemaker_ind", -1));
                        serverBean.setPhysSign(data.optString("phys_sign"));
                        serverBean.setEcgStatus(data.optString("ecg_status"));
                        serverBean.setEcgReport(data.optString("ecg_report"));
                        {
                            // Each nested block reads an object that may be missing. objectOrEmpty
                            // then gives empty strings for its fields instead of throwing.
                            JSONObject userObject = objectOrEmpty(data, "user");
                            PlaybackServerBean.User user = serverBean.initialUser();
                            user.setName(userObject.optString("name"));
                            // A missing sex becomes the string "0", because optInt defaults to 0.
                            user.setSex("" + userObject.optInt("sex"));
                            user.setBirthday(userObject.optString("birthday"));
                            user.setAge(userObject.optString("age"));
                            user.setPhoneNumber(userObject.optString("phone_number"));
                        }
                        {
                            JSONObject deviceObject = objectOrEmpty(data, "device");
                            PlaybackServerBean.Device device = serverBean.initialDevice();
                            device.setDeviceMac(deviceObject.optString("device_mac"));
                            device.setDeviceVersion(deviceObject.optString("device_version"));
                            device.setTerminalOs(deviceObject.optString("terminal_os"));
                            device.setTerminalBrand(deviceObject.optString("terminal_brand"));
                            device.setTerminalMode(deviceObject.optString("terminal_mode"));
                            {
                                // The location sits inside the device object. A missing device
                                // therefore also gives an empty location.
                                JSONObject locationObject = objectOrEmpty(deviceObject, "location");
                                PlaybackServerBean.Location location = device.initialLocation();
                                location.setLatitude(locationObject.optString("latitude"));
                                location.setLongitude(locationObject.optString("longitude"));
                            }
                        }
                        {
                            JSONObject measureNode = objectOrEmpty(data, "measure_para");
                            PlaybackServerBean.MeasurePara measure = serverBean.initialMeasureParam();
                            measure.setAvgHeartRate(measureNode.optString("AvgHeartRate"));
                            measure.setPRInt(measureNode.optString("PRInt"));
                            measure.setPRTAxis(measureNode.optString("PRTAxis"));
                            measure.setQRSInt(measureNode.optString("QRSInt"));
                            measure.setQTCInt(measureNode.optString("QTCInt"));
                            measure.setQTInt(measureNode.optString("QTInt"));
                            measure.setQTcd(measureNode.optString("QTcd"));
                            measure.setRV5(measureNode.optString("RV5"));
                            measure.setSV1(measureNode.optString("SV1"));
                            measure.setMinHR(measureNode.optString("MinHR"));
                            measure.setMaxHR(measureNode.optString("MaxHR"));
                        }
                        // Success passes the raw body text as well as the bean.
                        callback.result(true, bodyText, serverBean);
                    } else {
                        callback.result(false, bodyText, null);
                    }
                } catch (JSONException jsonException) {
                    // Malformed JSON reports failure, but still passes the body text for logging
                    // or display.
                    callback.result(false, bodyText, null);
                }
            }
        });
    }

    /**
     * Loads a first file, and also a second one when isCompareMode is set, then redraws. A missing
     * file throws. Because the mode is stored only after both loads, a failure keeps the previous
     * mode.
     */
    public void showCompareRecord(String firstFile, String secondFile, boolean isCompareMode,
        float paperSpeed, float startOffset, boolean baselineFilter, boolean powerlineFilter,
        int emgFilterMethod, boolean bandPassFilter, float widthParam, Activity activity) throws Exception {
        this.handleServerResult(new ServerResponseResult() {
            @Override
            public boolean responseResult(boolean success, String errmsg) {
                return true;
            }
        });

        // Compare playback uses a pixel scale of 500, where showSingleRecord uses 250.
        this.pixelScale = 500;

        this.baselineFilter = baselineFilter;
        this.powerlineFilter = powerlineFilter;
        this.emgFilterMode = emgFilterMethod;
        this.bandPassFilter = bandPassFilter;
        // Band-pass overrides the other filters, exactly as in showSingleRecord.
        if (this.bandPassFilter) {
            this.baselineFilter = false;
            this.powerlineFilter = false;
            this.emgFilterMode = 0;
        }
        dataLoader.setBandFilter(this.baselineFilter);
        dataLoader.setNotchFilter(this.powerlineFilter);
        dataLoader.setFilterMode(this.emgFilterMode);
        dataLoader.setFilterEnabled(this.bandPassFilter);
        // The first file is read with the Skip9000 variant.
        if (firstFile != null && new File(firstFile).exists()) {
            loadFirstFileAlt(firstFile, paperSpeed, widthParam, activity);
        } else {
            throw new Exception("first bin file not found exception");
        }
        // The second file is checked and read only in compare mode. Otherwise secondPoints and
        // secondData keep any earlier values.
        if (isCompareMode) {
            if (secondFile != null && new File(secondFile).exists()) {
                // Passing the current paperSpeed keeps loadSecondFile's overwrite of it from
                // changing the value.
                loadSecondFile(secondFile, this.paperSpeed);
            } else {
                throw new Exception("second bin file not found exception");
            }
        }
        // Both fields are set after loading and before refreshDisplay, which reads them.
        this.startOffset = startOffset;
        // The mode is stored only after both files have loaded.
        this.isCompareMode = isCompareMode;
        refreshDisplay();
    }

    /**
     * Switches both records to the upper six-lead page and redraws. It also hides the print area
     * and resets the backgrounds.
     */
    public void show26Layout() {
        layout341.setVisibility(View.INVISIBLE);
        layout341Bg.setVisibility(View.INVISIBLE);
        scroll12.setVisibility(View.INVISIBLE);
        bg12.setVisibility(View.INVISIBLE);
        scroll261.setVisibility(View.VISIBLE);
        top261Bg.setVisibility(View.VISIBLE);
        scroll262.setVisibility(View.INVISIBLE);
        bottom262Bg.setVisibility(View.INVISIBLE);
        // Compare mode forces the second panel visible. It is never hidden here, so in single mode
        // it stays as it was.
        if (isCompareMode) {
            secondPanel.setVisibility(View.VISIBLE);
        }
        // The second record's page is switched only when its panel is visible.
        if (secondPanel.getVisibility() == View.VISIBLE) {
            secondLayout341.setVisibility(View.INVISIBLE);
            secondLayout341Bg.setVisibility(View.INVISIBLE);
            secondScroll12.setVisibility(View.INVISIBLE);
            secondBg12.setVisibility(View.INVISIBLE);
            secondScroll261.setVisibility(View.VISIBLE);
            secondTop261Bg.setVisibility(View.VISIBLE);
            secondScroll262.setVisibility(View.INVISIBLE);
            secondBottom262Bg.setVisibility(View.INVISIBLE);
        }
        // A visible panel redraws both records with message 5, and a GONE one redraws just the
        // first with message 4.
        if (secondPanel.getVisibility() == View.VISIBLE) {
            compareHandler.sendEmptyMessage(5);
        } else if (secondPanel.getVisibility() == View.GONE) {
            compareHandler.sendEmptyMessage(4);
        }
        // The backgrounds are refreshed last, because they depend on the second panel's visibility
        // set above.
        hidePrintArea();
        refreshBackground();
    }

    /**
     * Switches to the first record's browse grid. It removes the second panel, since the grid has
     * no comparison view, then redraws.
     */
    public void showBrowseLayout() {
        secondPanel.setVisibility(View.GONE);
        layout341.setVisibility(View.VISIBLE);
        layout341Bg.setVisibility(View.VISIBLE);
        scroll12.setVisibility(View.INVISIBLE);
        bg12.setVisibility(View.INVISIBLE);
        scroll261.setVisibility(View.INVISIBLE);
        top261Bg.setVisibility(View.INVISIBLE);
        scroll262.setVisibility(View.INVISIBLE);
        bottom262Bg.setVisibility(View.INVISIBLE);
        // Only the grid is redrawn. The other pages keep their last drawing.
        lead341Handler.sendEmptyMessage(7);
        hidePrintArea();
        refreshBackground();
    }

    /**
     * Both print-area views are set to GONE, so they take no layout space.
     */
    public void hidePrintArea() {
        printAreaStart.setVisibility(View.GONE);
        printAreaView.setVisibility(View.GONE);
    }

    /**
     * The panel listens on the first and second browse rows. Any scroll moves every first-record
     * row, except the one that reported it, to the same position.
     */
    @Override
    public void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oldx, int oldy) {
        for (int i = 0; i < linkageCount; i ++) {
            // Skipping the source view avoids scrolling it again from its own event.
            if (linkageViews[i] == scrollView) {
                continue;
            }
            linkageViews[i].scrollTo(x, y);
        }
    }

    /**
     * Chooses the background drawable and the extra comparison views from the mode and the second
     * panel's current visibility. Callers set the visibility before calling.
     */
    private void refreshBackground() {
        // Both conditions must hold. In compare mode the browse grid hides the second panel, which
        // takes the single-record look.
        if (isCompareMode && secondPanel.getVisibility() == View.VISIBLE) {
            bg12.setBackgroundResource(R.drawable.blb_customview341bg);
            secondBg12.setBackgroundResource(R.drawable.blb_customview341bg);
            bg261.setBackgroundResource(R.drawable.blb_customview341bg);
            bg262.setBackgroundResource(R.drawable.blb_customview341bg);
            secondBg261.setBackgroundResource(R.drawable.blb_customview341bg);
            secondBg262.setBackgroundResource(R.drawable.blb_customview341bg);

            splitLine.setVisibility(View.VISIBLE);
            currentHeartRateFlag.setVisibility(View.VISIBLE);
            previousHeartRateFlag.setVisibility(View.VISIBLE);
        } else {
            // A resource id of 0 removes the background, and the comparison-only views are set to
            // GONE.
            bg12.setBackgroundResource(0);
            secondBg12.setBackgroundResource(0);
            bg261.setBackgroundResource(0);
            bg262.setBackgroundResource(0);
            secondBg261.setBackgroundResource(0);
            secondBg262.setBackgroundResource(0);

            splitLine.setVisibility(View.GONE);
            currentHeartRateFlag.setVisibility(View.GONE);
            previousHeartRateFlag.setVisibility(View.GONE);
        }
    }
}
