/*
 * Runs 12-lead ECG acquisition from either a Bluetooth device or a bundled simulation asset. Each
 * block is filtered, drawn on the waveform view, kept in a 3000-slot history and, when enabled,
 * fed to heart-rate estimation. In real-time mode mainHandler takes what 611 messages in mode 1,
 * carrying CompletePackageData, and what 613 messages in mode 2, carrying CompletePackageData2
 * frames whose one-byte sequence is turned into a lap-adjusted position in frameRing. In
 * simulation mode a Timer posts stored blocks every 16 ms to simulationHandler. Three save paths
 * share recordName and countdownSeconds: startSave writes a window around the trigger,
 * scheduleSave writes the next countdownSeconds, and beginSaveSession with saveAll writes
 * everything in between, each reporting through onFileSaved from a worker thread.
 */
package com.symetia.ecg.axd.lib.collect.btTools;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.symetia.ecg.axd.lib.collect.bean.CompletePackageData;
import com.symetia.ecg.axd.lib.collect.bean.CompletePackageData2;
import com.symetia.ecg.axd.lib.collect.bean.ErrorReceiveData;
import com.symetia.ecg.axd.lib.collect.bean.PersonInfoFor24Hours;
import com.symetia.ecg.axd.lib.collect.controls.Cardiograph12View1;
import com.symetia.ecg.axd.lib.collect.otherTools.ConnectionSettings;
import com.symetia.ecg.axd.lib.playback.bean.EffectivePackageData;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import heartrate.tools.HeartRateEstimator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @classname    CollectController
 * @description  获取12导联数据的控制类,负责监听蓝牙事件,获取数据,时间监听的事件定义以及分段动作触发无封装
 *
 */
public abstract class CollectController {

    private static List<CompletePackageData2> frameBuffer = new ArrayList<>();

    /**
     * Created only in real-time mode and set to null by stopCollect; it handles what 611 in mode
     * 1, what 613 in mode 2 and refreshMessageId on the main looper.
     */
    public static Handler mainHandler;
    /**
     * A message with this what clears the waveform view in both the real-time and the simulation
     * handler.
     */
    public static int refreshMessageId = 701;
    /**
     * Static, so a later instance's constructor replaces the view that every handler draws to.
     */
    private static Cardiograph12View1 waveView;
    /**
     * History of mode-1 packages at sampleIndexV1 % 3000; segment saves read their window back
     * from it modulo 3000, so packages more than 3000 positions old have been replaced.
     */
    private static List<CompletePackageData> packageBuffer = new ArrayList<>();

    private static BtTools processor;

    /**
     * Counts every mode-2 frame; together with lastFrameCount, the count at the previous sequence
     * 0, it decides whether a sequence 0 starts a new 256-frame lap.
     */
    private int frameCount;
    private int lastFrameCount;
    /**
     * Passed as the second argument of every filterSamples call.
     */
    private static int filterOrder = 8;
    /**
     * Next block of simulationData the timer posts; it returns to 0 at the end of the list, so the
     * recording loops.
     */
    private int simulationIndex;
    /**
     * Set by startSearch and cleared by stopCollect; until set, the simulation handler drops every
     * block.
     */
    private boolean simulationRunning;
    private boolean simulatedSegmentSave;

    /**
     * Number of simulated blocks handled so far; it indexes simulationRing modulo 3000 and is
     * counted at 64 blocks per second in the save arithmetic.
     */
    private int simulationCounter;

    /**
     * Blocks handled since a simulated segment save took its trigger; it drives that save's
     * countdown.
     */
    private int segmentCounter;
    /**
     * Set by startSearch; until then the Bluetooth receiver ignores every broadcast.
     */
    private boolean searchActive;
    private int deviceType;
    private List<ErrorReceiveData> errorList;

    /**
     * Latest power value and lead states, replaced from each received package and passed to
     * onLeadStatus; simulation fixes them at 4 and eight zeros.
     */
    private static int power;
    private static int[] leadStatus;
    /**
     * Gate for mode-1 packages, set by startSearch and cleared by stopCollect.
     */
    private static boolean realTimeActive;
    /**
     * Gate for mode-2 frames, set by startSearch and saveAll and cleared by stopCollect.
     */
    private static boolean receivingData;

    /**
     * Created only in the constructor's real-time branch.
     */
    private BluetoothDeviceManager holterDevice;
    private HeartRateEstimator heartRateCalculator;

    /**
     * All blocks cut from the simulation asset, loaded once in the constructor.
     */
    private List<EffectivePackageData> simulationData = new ArrayList<>();
    private LayoutInflater inflater;
    private ViewGroup container;
    /**
     * Packages gathered for a mode-1 scheduleSave; every 32 packages count as one second of
     * countdown.
     */
    private static List<CompletePackageData> holterPackages = new ArrayList<>();
    /**
     * Filled in the worker thread from frameRing when a mode-2 scheduleSave completes, and cleared
     * after the write.
     */
    private static List<CompletePackageData2> holterFrames = new ArrayList<>();
    /**
     * Kept by startHolter so the delayed 105 step can send it.
     */
    private PersonInfoFor24Hours holterInfo;
    private final int startMessageId = 101;
    private final int stopMessageId = 102;
    /**
     * Runs the holter restart in two delayed steps: what 104 sends the end command and schedules
     * 105 for 400 ms later, which sends the start command with holterInfo.
     */
    private Handler controlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case startMessageId:
                    break;
                case stopMessageId:
                    break;
                case 103:
                    break;
                case 104:
                    stopHolterCommand();
                    controlHandler.sendEmptyMessageDelayed(105, 400);
                    break;
                case 105:
                    sendHolterCommand(holterInfo);
                    break;
            }
        }
    };

    /**
     * Length in seconds of the save in progress; startSave and scheduleSave overwrite the default
     * of 15.
     */
    private int countdownSeconds = 15;
    private boolean simulatedFullSave;
    /**
     * Simulated blocks gathered for a scheduleSave; 64 blocks count as one second.
     */
    private List<EffectivePackageData> holterBuffer = new ArrayList<>();
    /**
     * History of simulated blocks, grown to 3000 and then overwritten in place at
     * simulationCounter % 3000.
     */
    private List<EffectivePackageData> simulationRing = new ArrayList<>();
    private List<EffectivePackageData> segmentFrames = new ArrayList<>();
    /**
     * -1 means no simulated segment has its trigger yet; otherwise the simulationCounter at which
     * it was taken.
     */
    private int segmentStart = -1;
    private Dialog loadingDialog;
    private BroadcastReceiver bluetoothReceiver;
    /**
     * Cached by queryDeviceAddress on each connect; a disconnect broadcast is acted on only when
     * it matches the manager's connected address.
     */
    private String deviceAddress;
    private String recordName;
    /**
     * Set by beginSaveSession and cleared by saveAll; while set, every package or frame is also
     * kept for the whole-session file.
     */
    private boolean collectingV1;
    private boolean collectingV2;
    /**
     * -1 until the first mode-1 package after startSave, then the sampleIndexV1 of that package.
     */
    private int segmentStartV1 = -1;
    private List<CompletePackageData> segmentBufferV1 = new ArrayList<>();
    private boolean saveSegmentV1;
    /**
     * Packages handled since the mode-1 segment trigger; drives that countdown.
     */
    private int pendingSampleCount;
    /**
     * frameIndex at which a mode-2 scheduleSave began, -1 when none is running.
     */
    private int holterStart = -1;
    /**
     * Absolute frame number, laps × 256 + sequence, of the first frame of a session; positions in
     * collectedFramesV2 are measured from it, so that frame lands at 0.
     */
    private int holterStartIndex = -1;
    /**
     * Count of mode-1 packages received since construction; no method resets it, so it keeps
     * rising across sessions.
     */
    private int sampleIndexV1;
    private boolean pendingSaveV1;
    private boolean pendingSaveV2;
    /**
     * Chosen once in the constructor; it selects between the device path and the simulation path
     * in most public methods.
     */
    private boolean realTime;
    private TextView countDownView;
    private List<CompletePackageData> collectedPackagesV1 = new ArrayList<>();
    /**
     * Session frames by position from holterStartIndex; a skipped sequence is held by a
     * placeholder from buildFrameRequest until a resent frame replaces it.
     */
    private List<CompletePackageData2> collectedFramesV2 = new ArrayList<>();
    /**
     * Mode-2 frames stored at ringIndex(frameIndex); segment and scheduled saves read their
     * windows from it.
     */
    private CompletePackageData2[] frameRing = new CompletePackageData2[3000];
    /**
     * Marks which frameRing slots hold a frame; the 20 slots ahead of each in-order frame are
     * cleared so frames stored 3000 positions earlier are not taken as received.
     */
    private boolean[] frameFilled = new boolean[3000];
    private boolean saveSegmentV2;
    private List<CompletePackageData2> segmentBufferV2 = new ArrayList<>();
    private int segmentStartV2 = -1;
    private int bufferIndex;
    /**
     * Position of the latest in-order mode-2 frame counted from the first one, so it starts at 0;
     * resent frames do not move it.
     */
    private int frameIndex;
    private int pendingSampleCountV2;
    /**
     * Seconds kept before the trigger of a segment save; startSave sets it to half the length, and
     * a trigger too close to the start shortens it.
     */
    private int preSeconds = 5;
    private int postSeconds = 5;
    /**
     * Bytes per simulated block in the asset.
     */
    private int simulationBlockSize = 128;
    /**
     * Used as packages or frames per second in every countdown and window calculation; simulated
     * blocks are counted at twice this rate, 64 per second.
     */
    private int samplesPerBlock = 32;
    /**
     * Sequence of the first mode-2 frame after startSearch, subtracted so that frame sits at
     * position 0.
     */
    private int firstFrameSequence = -1;
    /**
     * Number of completed 256-frame laps of the mode-2 sequence, reset by startSearch and
     * stopCollect.
     */
    private int frameWrapCount = 0;
    /**
     * Sequence of the last in-order mode-2 frame; -1 marks that no frame has arrived since
     * startSearch.
     */
    private int lastFrameSequence = -1;

    /**
     *
     * @param ac           应用 Activity
     * @param layout       xml layout 中添加的 View ID
     * @param realTimeFlag   true:读取实时数据, false: 读取 assets 中预存数据
     * @param digestViewId  xml layout 中添加 PCECG View 的 ID
     * @param filterLevel 由于数据要满足心率滤波算法要求, 要对数据进行滤波, 该参数为滤波算法的程度
     * @param prefixName 过滤设备名称
     * @param filterAddress 备参数
     * 第一步:
     * 构造本类实例, 所有参数都要输入正确,否则无法正常运行;
     * 第二步:
     * 调用 startSearch() 启动蓝牙连接;
     * 第三步:
     * 等待回调函数 onBluetoothOn() 被调用,该回调函数表明蓝牙已经成功打开;
     * 第四步:
     * 等待回调函数 onDeviceConnected() 被调用,该回调函数表明蓝牙已经成功连接外部设备;
     * 第五步:
     * 调用 startSave() 开始缓存数据;
     * 第六步:
     * 等待回调函数 onFileSaved() 被调用,该回调函数表明已经成功存储了数据;
     * 第七步:
     * 调用 resetState() 重置各种状态
     * 第八步:
     * 调用 stopCollect() 切断连接,释放资源
     */

    public CollectController(Activity ac, int layout,
                             boolean realTimeFlag, int digestViewId, int filterLevel,
                             String prefixName, List<String> filterAddress) {
        this.realTime = realTimeFlag;
        processor = BtTools.getInstance();
        leadStatus = new int[8];
        inflater = LayoutInflater.from(ac);
        // The field keeps the view named by digestViewId; the local container further down is the
        // one named by layout.
        container = (ViewGroup) ac.findViewById(digestViewId);

        View loadingDialogView = LayoutInflater.from(ac).inflate(ac.getResources()
                .getIdentifier("wr_loading_layout","layout", ac.getPackageName()), null);
        // Back is consumed so it does not dismiss this dialog, and touches outside are ignored, so
        // it closes only through cancel() calls in this class.
        loadingDialog = new Dialog(ac, ac.getResources()
                .getIdentifier("wr_common_dialog", "style", ac.getPackageName())) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i("ecg", "-----key event back");
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(loadingDialogView);
        Window window = loadingDialog.getWindow();
        // Zero decor padding and centered gravity place the inflated layout in the middle of the
        // window without the default inset.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        ViewGroup container = (ViewGroup) ac.findViewById(layout);
        // Inflates the waveform layout into the container named by layout; the waveform view and
        // countdown TextView are then looked up by resource name, so the host package must define
        // those ids.
        inflater.inflate(ac.getResources().getIdentifier("cardiograph_view_layout",
                "layout", ac.getPackageName()), container, true);
        waveView = (Cardiograph12View1) ac
                .findViewById(ac.getResources().getIdentifier("digestView", "id", ac.getPackageName()));
        countDownView = (TextView) ac.findViewById(ac.getResources().getIdentifier("countDownTimer",
                "id", ac.getPackageName()));

        heartRateCalculator = new HeartRateEstimator();
        // stopCollect unregisters the Bluetooth receiver through this context and then clears it.
        BluetoothConfig.context = ac;

        if (!realTimeFlag) {
            // Calls onDeviceConnected from inside this constructor, so a subclass override runs
            // before the subclass's own field initializers have run.
            prepareCollection();
            power = 4;

            for (int i = 0; i < leadStatus.length; i++) {
                leadStatus[i] = 0;
            }

            simulationData = loadSimulationData(ac);

            // Bound to the constructing thread's looper; each what 611 message carries one
            // EffectivePackageData block from the timer.
            simulationHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 611) {
                        // Blocks that arrive before startSearch are dropped, while the timer keeps
                        // advancing simulationIndex.
                        if (!simulationRunning) {
                            return;
                        }

                        EffectivePackageData data = (EffectivePackageData) msg.obj;
                        short[][] samples = data.getDataFromPackage();
                        onLeadStatus(power, leadStatus);
                        waveView.appendSamples(samples, processor.getFilterMode());
                        // The slot is replaced once the ring is full, as for packageBuffer. Until
                        // then each block is appended.
                        placeAt(simulationRing, simulationCounter % 3000, data);
                        onSegmentProgress(simulationCounter);
                        // Scheduled simulated save: remaining seconds are countdownSeconds minus
                        // blocks gathered / 64, so with 15 s the file is written once 960 blocks
                        // are gathered.
                        if (simulatedFullSave) {
                            holterBuffer.add(data);
                            onCountdownTick(countdownSeconds -
                                    holterBuffer.size() / (samplesPerBlock * 2));
                            if (countdownSeconds -
                                    holterBuffer.size() / (samplesPerBlock * 2) <= 0) {
                                // Cleared before the worker starts, so later blocks are not
                                // appended to holterBuffer while it is being written.
                                simulatedFullSave = false;
                                loadingDialog.show();
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        String filePath = processor.writeEffectivePackages(holterBuffer, recordName);
                                        holterBuffer.clear();
                                        File dataFile = new File(filePath);
                                        if (dataFile.exists() && dataFile.length() != 0) {
                                            onFileSaved(true, dataFile.getName(), dataFile.getAbsolutePath(), 0);
                                        } else {
                                            onFileSaved(false, null, null, 0);
                                        }
                                    }
                                }.start();
                            }
                        }
                        if (simulatedSegmentSave) {
                            // The first block after startSave is the trigger. Example with 10 s
                            // (pre 5, post 5): at counter 500, which is at least 320, post stays
                            // 5; at counter 128 pre becomes 2 and post 8, so the file still spans
                            // 10 s.
                            if (segmentStart == -1) {
                                segmentStart = simulationCounter;
                                if (simulationCounter >= samplesPerBlock * 2 * preSeconds) {
                                    postSeconds = countdownSeconds - preSeconds;
                                } else {
                                    preSeconds = simulationCounter / (samplesPerBlock * 2);
                                    postSeconds = countdownSeconds - simulationCounter / (samplesPerBlock * 2);
                                }
                            }
                            // Remaining seconds are postSeconds minus blocks since the trigger /
                            // 64.
                            onCountdownTick(postSeconds - segmentCounter / (samplesPerBlock * 2));

                            // Enough blocks follow the trigger; with trigger 500 and post 5 the
                            // save runs at counter 820.
                            if (simulationCounter >= segmentStart + postSeconds * samplesPerBlock * 2) {
                                simulatedSegmentSave = false;

                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        segmentFrames.clear();
                                        // Copies blocks from trigger − pre × 64 up to, but not
                                        // including, trigger + post × 64, modulo 3000: 640 blocks
                                        // for a 10 s window.
                                        for (int i = segmentStart - preSeconds * samplesPerBlock * 2;
                                             i < segmentStart + postSeconds * samplesPerBlock * 2;
                                             i++) {
                                            segmentFrames.add(simulationRing.get(i % 3000));
                                        }

                                        String filePath = processor.writeEffectivePackages(segmentFrames, recordName);
                                        Log.i("ecg","----ecg save data");
                                        File dataFile = new File(filePath);
                                        if (dataFile.exists() &&
                                                dataFile.length() != 0) {
                                            onFileSaved(true, dataFile.getName(),
                                                    dataFile.getAbsolutePath(), 1);
                                        } else {
                                            onFileSaved(false, null, null, 1);
                                        }

                                        Log.i("ecg", "-----ecg save handler");
                                        // Reset here so the next startSave takes a fresh trigger.
                                        segmentCounter = 0;
                                        segmentFrames.clear();
                                        segmentStart = -1;
                                    }
                                };
                                thread.start();
                                //wait for thread quit.
                                try {
                                    // Joining holds the handler thread until the file is written,
                                    // so no new block enters simulationRing during the copy.
                                    thread.join();
                                } catch (InterruptedException e) {
                                    Log.i("ecg", "----ecg thread join exception");
                                    e.printStackTrace();
                                }
                            }

                            // Counted after the save test, so the trigger block itself counts as 0
                            // seconds elapsed.
                            if (simulatedSegmentSave) {
                                segmentCounter++;
                            }
                        }

                        simulationCounter++;
                        // From 100 blocks on, a loading dialog still shown is closed and
                        // onCollectionFinished fires; later blocks find it hidden and skip this.
                        if (simulationCounter >= 100) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.cancel();
                                onCollectionFinished();
                            }
                        }
                    } else if (msg.what == refreshMessageId) {
                        waveView.reset();
                    }
                }
            };

            // Posts every 16 ms after a 200 ms delay, about 62 blocks per second, from the timer's
            // own thread; the work itself runs on simulationHandler's looper.
            simulationTimer = new Timer();
            simulationTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = simulationHandler.obtainMessage();
                    message.what = 611;
                    if (simulationIndex >= simulationData.size()) {
                        simulationIndex = 0;
                    }
                    message.obj = simulationData.get(simulationIndex);

                    simulationIndex++;
                    simulationHandler.sendMessage(message);
                }
            };
            //frame interval
            simulationTimer.scheduleAtFixedRate(simulationTask, 200, 16);
        } else {
            // The shared processor is put in real-time mode with filterLevel and filtering
            // switched on before any package arrives.
            processor.setRealTimeMode(true);
            processor.setFilterMode(filterLevel);
            processor.enableFiltering(true);

            holterDevice = new BluetoothDeviceManager(ac) {
                @Override
                public void notifyHolterResult(boolean result) {
                    Log.i("ecg", "holter write 24 hours cmd's result's status:" + result);
                    CollectController.this.onHolterResult(result);
                }

                @Override
                public void notifyConnectFailed() {
                    // reported as when discovery finds no device
                    onDeviceStatus(1);
                    loadingDialog.cancel();
                }

                @Override
                public boolean startDiscovery(int type) {
                    return super.startDiscovery(type);
                }
            };
            // stopCollect sends the end command to the manager and destroys it through this
            // reference.
            BluetoothConfig.signalProcessor = holterDevice;
            holterDevice.setDeviceNameFilter(prefixName);
            if (filterAddress != null) {
                holterDevice.setAddressWhitelist(filterAddress);
            }
            registerBluetoothReceiver(ac);

            errorList = new ArrayList<>();
            // Built on the main looper, so drawing and the subclass callbacks it calls run on the
            // UI thread.
            mainHandler = new Handler(ac.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // Mode-1 path; unless BluetoothConfig.mode is 1 the message is ignored.
                    if (msg.what == 611 && BluetoothConfig.mode == 1) {
                        // Cleared by stopCollect, so packages still queued after the stop are
                        // dropped.
                        if (!realTimeActive) {
                            return;
                        }

                        if (msg.arg1 == 0) {
                            CompletePackageData receivedPackage = (CompletePackageData) msg.obj;
                            short[][] samples = receivedPackage.getDataFromPackage();

                            // Samples are flattened, filtered with filterOrder and reshaped; the
                            // unfiltered samples array is used afterwards only for its column
                            // count in the heart-rate loop.
                            short[] oneDimenSamples = receivedPackage.transformTwoDimensArrayToOneDimenArray(samples);
                            short[] filteredOneDimenSamples = processor.filterSamples(oneDimenSamples, filterOrder);
                            short[][] filtedSamples = receivedPackage.transformOneDimenArrayToTwoDimensArray(filteredOneDimenSamples);
                            // Lead states and power come from the package itself and replace the
                            // static values.
                            leadStatus = receivedPackage.getLeadStatus();
                            power = receivedPackage.getPower();
                            CollectController.this.onLeadStatus(power, leadStatus);
                            Log.i("ecgdbg", "--------filter result:" + filtedSamples.length);
                            waveView.appendSamples(filtedSamples, processor.getFilterMode());

                            // The slot is replaced once the list holds 3000 packages, so it never
                            // grows past that. Until then each package is appended.
                            placeAt(packageBuffer, sampleIndexV1 % 3000, receivedPackage);
                            onSegmentProgress(sampleIndexV1);

                            // Scheduled mode-1 save: remaining seconds are countdownSeconds minus
                            // packages / 32, so with 15 s the file is written after 480 packages.
                            if (pendingSaveV1) {
                                holterPackages.add(receivedPackage);
                                onCountdownTick(countdownSeconds - holterPackages.size() / samplesPerBlock);
                                if (countdownSeconds - holterPackages.size() / samplesPerBlock <= 0) {
                                    // Cleared before the worker starts, so later packages are not
                                    // appended to holterPackages while it is written.
                                    pendingSaveV1 = false;
                                    loadingDialog.show();
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            String filePath = processor.saveAndCombinePackages(holterPackages, recordName);
                                            holterPackages.clear();
                                            File dataFile = new File(filePath);
                                            if (dataFile.exists() && dataFile.length() != 0) {
                                                onFileSaved(true, dataFile.getName(), dataFile.getAbsolutePath(), 0);
                                            } else {
                                                onFileSaved(false, null, null, 0);
                                            }
                                        }
                                    }.start();
                                }
                            }

                            // Example with startSave(name, 10): pre 5, post 5. A trigger at index
                            // 1000 saves at 1160, writing packages 840 to 1159; a trigger at 64
                            // sets pre 2 and post 8, saving at 320 and writing packages 0 to 319.
                            if (saveSegmentV1) {
                                if (segmentStartV1 == -1) {
                                    segmentStartV1 = sampleIndexV1;
                                    if (sampleIndexV1 >= samplesPerBlock * preSeconds) {
                                        postSeconds = countdownSeconds - preSeconds;
                                    } else {
                                        preSeconds = sampleIndexV1 / samplesPerBlock;
                                        postSeconds = countdownSeconds - sampleIndexV1 / samplesPerBlock;
                                    }
                                }

                                // Remaining seconds are postSeconds minus packages since the
                                // trigger / 32.
                                onCountdownTick(postSeconds - pendingSampleCount / samplesPerBlock);

                                if (sampleIndexV1 >= segmentStartV1 + postSeconds * samplesPerBlock) {
                                    Log.i("ecg","-----ecg try to save data");
                                    saveSegmentV1 = false;
                                    Thread thread = new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            segmentBufferV1.clear();
                                            for (int i = segmentStartV1 - preSeconds * samplesPerBlock;
                                                 i < segmentStartV1 + postSeconds * samplesPerBlock;
                                                 i++) {
                                                // Read modulo 3000 from packageBuffer, which already
                                                // holds the package at the current index.
                                                segmentBufferV1.add(packageBuffer.get(i % 3000));
                                            }

                                            String filePath = processor.writeCompletePackages(recordName, segmentBufferV1);
                                            Log.i("ecg","----ecg save data");
                                            File dataFile = new File(filePath);
                                            if (dataFile.exists() &&
                                                    dataFile.length() != 0) {
                                                onFileSaved(true, dataFile.getName(),
                                                        dataFile.getAbsolutePath(), 1);
                                            } else {
                                                onFileSaved(false, null, null, 1);
                                            }

                                            Log.i("ecg", "-----ecg save handler");
                                            pendingSampleCount = 0;
                                            segmentBufferV1.clear();
                                            segmentStartV1 = -1;
                                        }
                                    };
                                    thread.start();
                                    //wait for thread quit.
                                    try {
                                        // As in simulation, the handler waits here so
                                        // packageBuffer does not change during the copy.
                                        thread.join();
                                    } catch (InterruptedException e) {
                                        Log.i("ecg", "----ecg thread join exception");
                                        e.printStackTrace();
                                    }
                                }

                                // Counted after the save test, so the trigger package counts as 0
                                // seconds elapsed.
                                if (saveSegmentV1) {
                                    pendingSampleCount++;
                                }
                            }
                            if (collectingV1) {
                                collectedPackagesV1.add(receivedPackage);
                            }
                            // Advanced last, so every use above sees this package's own index.
                            sampleIndexV1++;

                            // When the heart-rate setting is "0", each sample column of filtered
                            // leads 0, 1, 3 and 6 is posted as its own 4×1 message to
                            // heartRateHandler.
                            if ("0".equalsIgnoreCase(ECGGlobalSettings.getCalEcgHR())) {
                                for (int ii = 0; ii < samples[0].length; ii++) {
                                    short[][] dataNumber1 = new short[4][1];
                                    dataNumber1[0][0] = filtedSamples[0][ii];
                                    dataNumber1[1][0] = filtedSamples[1][ii];
                                    dataNumber1[2][0] = filtedSamples[3][ii];
                                    dataNumber1[3][0] = filtedSamples[6][ii];
                                    Message msgCalEcgHR = heartRateHandler.obtainMessage();
                                    msgCalEcgHR.obj = dataNumber1;
                                    msgCalEcgHR.what = 301;
                                    heartRateHandler.sendMessage(msgCalEcgHR);
                                }
                            }

                            // The loading dialog is closed and onCollectionFinished called only
                            // once 50 packages are buffered and only while the dialog is showing.
                            if (packageBuffer.size() < 50) {
                                return;
                            }
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.cancel();
                                onCollectionFinished();
                            }
                        } else if (msg.arg1 == 408) {
                            ErrorReceiveData errorPackage = (ErrorReceiveData) msg.obj;
                            // The error is tagged with the packageBuffer size at arrival, which
                            // stays at 3000 once that buffer is full.
                            errorPackage.setErrorIndex(packageBuffer.size());
                            errorList.add(errorPackage);
                        }
                    } else if (msg.what == refreshMessageId) {
                        waveView.reset();
                    } else if (msg.what == 613 && BluetoothConfig.mode == 2) {
                        Log.i("ecg", "----receive data from remote device 2.0");
                        // Cleared by stopCollect, so frames still queued after the stop are
                        // dropped.
                        if (!CollectController.receivingData) {
                            return;
                        }
                        CompletePackageData2 receivedPackage = (CompletePackageData2) msg.obj;
                        short[][] samples = receivedPackage.getDataFromPackage();
                        short[] oneDimenSamples = receivedPackage.transformTwoDimensArrayToOneDimenArray(samples);
                        short[] filteredOneDimenSamples = processor.filterSamples(oneDimenSamples, filterOrder);
                        short[][] filtedSamples = receivedPackage.transformOneDimenArrayToTwoDimensArray(filteredOneDimenSamples);
                        leadStatus = receivedPackage.getLeadStatus();
                        power = receivedPackage.getPower();
                        CollectController.this.onLeadStatus(power, leadStatus);
                        Log.i("ecgdbg", "--------filter result:" + filtedSamples.length);
                        // Counts every frame, in order or not, for the lap test below.
                        frameCount++;
                        if ("0".equalsIgnoreCase(ECGGlobalSettings.getCalEcgHR())) {
                            for (int ii = 0; ii < samples[0].length; ii++) {
                                short[][] dataNumber1 = new short[4][1];
                                dataNumber1[0][0] = filtedSamples[0][ii];
                                dataNumber1[1][0] = filtedSamples[1][ii];
                                dataNumber1[2][0] = filtedSamples[3][ii];
                                dataNumber1[3][0] = filtedSamples[6][ii];
                                Message msgCalEcgHR = heartRateHandler.obtainMessage();
                                msgCalEcgHR.obj = dataNumber1;
                                msgCalEcgHR.what = 301;
                                heartRateHandler.sendMessage(msgCalEcgHR);
                            }
                        }
                        // The frame's one-byte counter; a frame's position is laps × 256 +
                        // sequence − firstFrameSequence.
                        int sequence = receivedPackage.getFrameSequence();

                        // The first frame after startSearch sets both sequence anchors, so it sits
                        // at position 0, and is drawn and stored like an in-order frame.
                        if (lastFrameSequence == -1) {
                            lastFrameSequence = sequence;
                            firstFrameSequence = sequence;
                            waveView.appendSamples(filtedSamples, processor.getFilterMode());
                            frameIndex = frameWrapCount * 256 + sequence - firstFrameSequence;
                            bufferIndex = ringIndex(frameIndex);
                            frameFilled[bufferIndex] = true;
                            frameRing[bufferIndex] = receivedPackage;
                            onSegmentProgress(frameIndex);
                            if (collectingV2) {
                                if (holterStartIndex == -1) {
                                    holterStartIndex = frameWrapCount * 256 + sequence;
                                }
                                addCollectedFrame(frameWrapCount * 256 + sequence - holterStartIndex, receivedPackage);
                            }
                        } else {
                            // A sequence 0 starts a new lap only when at least 230 frames came
                            // since the previous sequence 0 (for the first lap, frames plus
                            // firstFrameSequence), so a repeated 0 does not count twice. Example:
                            // first sequence 10, sequence 0 as frame 247: 247 + 10 − 0 = 257, at
                            // least 230, so laps become 1 and its frameIndex is 256 + 0 − 10 =
                            // 246.
                            if (sequence == 0) {
                                if (frameWrapCount >= 1 &&
                                        frameCount - lastFrameCount < 230) {
                                } else if (frameWrapCount < 1 &&
                                        frameCount + firstFrameSequence - lastFrameCount < 230) {
                                } else {
                                    frameWrapCount++;
                                }
                                lastFrameCount = frameCount;
                            }
                            // a sequence outside the next 19 expected ones and up to 127 behind
                            // the last in-order one is a resent lost frame; one further ahead is
                            // taken in order
                            if (sequence != (lastFrameSequence + 1) % 256 &&
                                    sequence != (lastFrameSequence + 2) % 256 &&
                                    sequence != (lastFrameSequence + 3) % 256 &&
                                    sequence != (lastFrameSequence + 4) % 256 &&
                                    sequence != (lastFrameSequence + 5) % 256 &&
                                    sequence != (lastFrameSequence + 6) % 256 &&
                                    sequence != (lastFrameSequence + 7) % 256 &&
                                    sequence != (lastFrameSequence + 8) % 256 &&
                                    sequence != (lastFrameSequence + 9) % 256 &&
                                    sequence != (lastFrameSequence + 10) % 256 &&
                                    sequence != (lastFrameSequence + 11) % 256 &&
                                    sequence != (lastFrameSequence + 12) % 256 &&
                                    sequence != (lastFrameSequence + 13) % 256 &&
                                    sequence != (lastFrameSequence + 14) % 256 &&
                                    sequence != (lastFrameSequence + 15) % 256 &&
                                    sequence != (lastFrameSequence + 16) % 256 &&
                                    sequence != (lastFrameSequence + 17) % 256 &&
                                    sequence != (lastFrameSequence + 18) % 256 &&
                                    sequence != (lastFrameSequence + 19) % 256 &&
                                    (lastFrameSequence - sequence + 256) % 256 < 128) {
                                // Example: last 200, incoming 190 gives (200 − 190 + 256) % 256 =
                                // 10, below 128, so it is stored at its own position without
                                // moving frameIndex or lastFrameSequence; an equal sequence also
                                // lands here and replaces its slot. updateLostPackage is then
                                // called with this sequence and true.
                                int insertIndex = ringIndex(frameWrapCount * 256 + sequence - firstFrameSequence);
                                frameFilled[insertIndex] = true;
                                frameRing[insertIndex] = receivedPackage;
                                holterDevice.updateLostPackage((byte) ((sequence + 256) % 256), true);
                                Log.i("ecg", "lost information: get lost data from device, sequence:" + (byte) (sequence) + ", insert index:" + insertIndex);
                                if (collectingV2) {
                                    // The resent frame replaces the placeholder added at its
                                    // position when its gap was first seen.
                                    addCollectedFrame(frameWrapCount * 256 + sequence - holterStartIndex, receivedPackage);
                                }
                            } else {
                                frameIndex = frameWrapCount * 256 + sequence - firstFrameSequence;
                                bufferIndex = ringIndex(frameIndex);
                                frameFilled[bufferIndex] = true;
                                frameRing[bufferIndex] = receivedPackage;
                                // From position 20 on, each in-order frame clears frameFilled for
                                // the 20 slots ahead and checks the 20 behind, reporting each
                                // unfilled one with false. Example at frameIndex 100: j = 1 clears
                                // slot 101 and checks slot 80, reported as sequence − 20.
                                if (frameIndex >= 20) {
                                    for (int j = 1; j <= 20; j++) {
                                        frameFilled[(frameIndex + j) % 3000] = false;
                                        if (!frameFilled[(frameIndex - (21 - j)) % 3000]) {
                                            holterDevice.updateLostPackage((byte) ((sequence - (21 - j) + 256) % 256), false);
                                        }
                                    }
                                }
                                waveView.appendSamples(filtedSamples, processor.getFilterMode());
                                onSegmentProgress(frameIndex);
                                if (collectingV2) {
                                    if (holterStartIndex == -1) {
                                        holterStartIndex = frameWrapCount * 256 + sequence;
                                    }
                                    // A placeholder is added for each sequence skipped since the
                                    // last in-order frame, so later positions stay aligned; the
                                    // loop runs only when sequence is numerically above
                                    // lastFrameSequence + 1.
                                    for (int ss = lastFrameSequence + 1; ss < sequence; ss++) {
                                        addCollectedFrame(frameWrapCount * 256 + ss - holterStartIndex, buildFrameRequest((byte) ss));
                                    }
                                    addCollectedFrame(frameWrapCount * 256 + sequence - holterStartIndex, receivedPackage);
                                }
                                // Only in-order frames move lastFrameSequence, which anchors the
                                // window test above.
                                lastFrameSequence = sequence;
                            }
                        }

                        // Same window rule as mode 1, at 32 frames per second, but measured on
                        // frameIndex, so the countdown uses frames since the trigger rather than a
                        // separate counter.
                        if (saveSegmentV2) {
                            if (segmentStartV2 == -1) {
                                segmentStartV2 = frameIndex;
                                if (frameIndex >= samplesPerBlock * preSeconds) {
                                    postSeconds = countdownSeconds - preSeconds;
                                } else {
                                    preSeconds = frameIndex / samplesPerBlock;
                                    postSeconds = countdownSeconds - frameIndex / samplesPerBlock;
                                }
                            }

                            onCountdownTick(postSeconds - (frameIndex - segmentStartV2) / samplesPerBlock);

                            if (frameIndex >= segmentStartV2 + postSeconds * samplesPerBlock) {
                                saveSegmentV2 = false;

                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        segmentBufferV2.clear();
                                        for (int i = segmentStartV2 - preSeconds * samplesPerBlock;
                                             i < segmentStartV2 + postSeconds * samplesPerBlock;
                                             i++) {
                                            // Window frames are read modulo 3000 from frameRing.
                                            segmentBufferV2.add(frameRing[i % 3000]);
                                        }

                                        String filePath = processor.writeCompletePackages2(recordName, segmentBufferV2);
                                        Log.i("ecg","----ecg save data");
                                        File dataFile = new File(filePath);
                                        if (dataFile.exists() &&
                                                dataFile.length() != 0) {
                                            onFileSaved(true, dataFile.getName(),
                                                    dataFile.getAbsolutePath(), 1);
                                        } else {
                                            onFileSaved(false, null, null, 1);
                                        }

                                        Log.i("ecg", "-----ecg save handler");
                                        segmentBufferV2.clear();
                                        segmentStartV2 = -1;
                                    }
                                };
                                thread.start();
                                //wait for thread quit.
                                try {
                                    thread.join();
                                } catch (InterruptedException e) {
                                    Log.i("ecg", "----ecg thread join exception");
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Mode-2 scheduled save. Example with 15 s and holterStart 100: the
                        // countdown reaches 0 at frameIndex 580, and frames 100 to 579, 480 in
                        // all, are written.
                        if (pendingSaveV2) {
                            if (holterStart == -1) {
                                holterStart = frameIndex;
                            }
                            onCountdownTick(countdownSeconds - (frameIndex - holterStart) / samplesPerBlock);

                            if (countdownSeconds - (frameIndex - holterStart) / samplesPerBlock <= 0) {
                                pendingSaveV2 = false;
                                // Copied because the worker is not joined and reads the ring after
                                // frameIndex has moved on.
                                final int endIndex = frameIndex;
                                loadingDialog.show();
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        for (int i = holterStart; i < endIndex; i++) {
                                            holterFrames.add(frameRing[i % 3000]);
                                        }
                                        String filePath = processor.saveCompletePackages2(holterFrames, recordName);
                                        holterFrames.clear();
                                        File dataFile = new File(filePath);
                                        if (dataFile.exists() && dataFile.length() != 0) {
                                            onFileSaved(true, dataFile.getName(), dataFile.getAbsolutePath(), 0);
                                        } else {
                                            onFileSaved(false, null, null, 0);
                                        }
                                        // Reset after the write so the next scheduled save takes a
                                        // new start frame.
                                        holterStart = -1;
                                    }
                                }.start();
                            }
                        }

                        // The loading dialog is closed, and onCollectionFinished called, only once
                        // frameIndex reaches 50.
                        if (frameIndex < 50) {
                            return;
                        }
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                            onCollectionFinished();
                        }
                    }
                }
            };
        }
    }
    /**
     * Bound to the looper of the thread that builds the instance; it feeds each 4×1 sample column
     * to the estimator and reports result[1] through onSampleCount whenever the estimator returns
     * non-null.
     */
    private Handler heartRateHandler = new Handler() {
        @Override
        public void handleMessage(Message msgCalEcgHR) {
            super.handleMessage(msgCalEcgHR);
            if (msgCalEcgHR.what == 301) {
                short[][] receive_data = (short[][]) msgCalEcgHR.obj;
                int[] result = heartRateCalculator.processSamples(receive_data);
                if (null != result) {
                    int heartRate = result[1];
                    onSampleCount(heartRate);
                }
            }
        }
    };

    // builds a placeholder frame carrying the given sequence number
    private CompletePackageData2 buildFrameRequest(byte sequence) {
        // Layout of the 266 bytes: bytes 0–1 a fixed header, byte 2 the sequence, bytes 3–4 the
        // value 16 big-endian, byte 5 the XOR of bytes 2–4, sixteen fixed 16-byte groups at 6–261,
        // fixed bytes 262–263, byte 264 the XOR of bytes 6–263 and a fixed last byte.
        byte[] requestData = new byte[266];
        requestData[0] = (byte) 0xAA;
        requestData[1] = (byte) 0x58;
        requestData[2] = sequence;

        // ByteBuffer writes big-endian by default, so the bytes are 0x00 and 0x10 whatever order
        // is set after putShort.
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.putShort((short) 16);
        bb.order(ByteOrder.BIG_ENDIAN);
        byte[] len = bb.array();
        requestData[3] = len[0];
        requestData[4] = len[1];
        // Example for sequence 5: 5 ^ 0x00 ^ 0x10 = 0x15.
        requestData[5] = (byte) (requestData[2] ^ requestData[3] ^ requestData[4]);

        for (int page = 0; page < 16; page++) {
            // Each group starts at 6 + page × 16, so the sixteenth ends at byte 261.
            int offset = 6 + page * 16;
            requestData[offset] = 16;
            requestData[offset + 1] = 0;
            requestData[offset + 2] = 32;
            requestData[offset + 3] = 0;
            requestData[offset + 4] = 48;
            requestData[offset + 5] = 0;
            requestData[offset + 6] = 64;
            requestData[offset + 7] = 0;
            requestData[offset + 8] = 80;
            requestData[offset + 9] = 0;
            requestData[offset + 10] = 96;
            requestData[offset + 11] = 0;
            requestData[offset + 12] = 112;
            requestData[offset + 13] = 0;
            requestData[offset + 14] = (byte) 0x80;
            requestData[offset + 15] = 0;
        }
        requestData[262] = 0;
        requestData[263] = 0x04;
        // Seeded with byte 6 and then XORed with bytes 7 to 263.
        requestData[264] = requestData[6];
        for (int i = 7; i < 264; i++) {
            requestData[264] ^= requestData[i];
        }
        requestData[265] = (byte) 0xCB;
        return new CompletePackageData2(requestData);
    }

    // maps a frame position onto the 3000-slot ring
    private static int ringIndex(int position) {
        // Java's % keeps the sign of the dividend, so −5 % 3000 is −5 and is moved to 2995; 3005
        // maps to 5.
        int index = position % 3000;
        return index < 0 ? index + 3000 : index;
    }

    // places a frame at its position in the collected list (a resent frame replaces the placeholder
    // there), appending when it lies past the end
    private void addCollectedFrame(int position, CompletePackageData2 frame) {
        // Negative positions, frames numbered before holterStartIndex, are dropped.
        if (position < 0) {
            return;
        }
        placeAt(collectedFramesV2, position, frame);
    }

    // replaces the item at position, or appends when position lies at or past the end
    private static <T> void placeAt(List<T> list, int position, T item) {
        // A position past the end still adds the item at index size, not at the given position.
        if (position < list.size()) {
            list.set(position, item);
        } else {
            list.add(item);
        }
    }

    private void registerBluetoothReceiver(Activity ac) {
        // 创建一个Receiver               
        bluetoothReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.v("ecg---->", action);
                if (searchActive) {
                    // Discovery ending with no found device reports status 1 and closes the
                    // dialog; ending with one reports status 0.
                    if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                        if (BluetoothDeviceManager.foundDevice == null) {
                            onDeviceStatus(1);
                            loadingDialog.cancel();
                        } else {
                            onDeviceStatus(0);
                        }
                    }

                    if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                        // The address is cached for the disconnect test, a version check is
                        // started and onDeviceConnected fires, in that order.
                        queryDeviceAddress();
                        finishHolter();
                        onDeviceConnected();
                    }
                    if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                        // Acted on only when deviceType equals the configured holter type and the
                        // cached address matches the manager's connected one; any other disconnect
                        // is ignored.
                        if (deviceType == ConnectionSettings.getInstance().getHolterType() &&
                                deviceAddress != null &&
                                deviceAddress.equalsIgnoreCase(holterDevice.getConnectedAddress())) {
                            holterDevice.closeConnection();
                            onDeviceDisconnected();
                        }
                    }

                    if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        // BluetoothAdapter.ERROR as the default means a broadcast without the
                        // state extra matches no case.
                        switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                            case BluetoothAdapter.STATE_OFF:
                                onBluetoothOff();
                                break;
                            case BluetoothAdapter.STATE_TURNING_OFF:
                                onBluetoothTurningOff();
                                break;
                            case BluetoothAdapter.STATE_ON:
                                onBluetoothOn();
                                break;
                            case BluetoothAdapter.STATE_TURNING_ON:
                                onBluetoothTurningOn();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }               
        };
        // 注册搜索找到设备的BroadcastReceiver               
        IntentFilter filter4 = new IntentFilter();
        filter4.addAction(BluetoothDevice.ACTION_FOUND);
        filter4.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter4.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter4.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter4.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter4.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // A failure to register is only logged, leaving the controller without Bluetooth
        // broadcasts.
        try {
            ac.registerReceiver(bluetoothReceiver, filter4);
        } catch (Exception e) {
            Log.i("ecg", "-------register recevier exception error");
        }
    }

    /**
     * Returns the cached list when it is filled; otherwise reads the whole asset and cuts it into
     * 128-byte blocks, so a 1000-byte asset gives 7 blocks and its last 104 bytes are dropped.
     */
    private List<EffectivePackageData> loadSimulationData(Activity ac) {
        if (simulationData.size() != 0) {
            return simulationData;
        }
        InputStream br = null;
        try {
            br = ac.getAssets().open("heartSimulation.bin");
        } catch (Exception e) {
        }
        try {
            int length = br.available();
            byte[] buf = new byte[length];
            br.read(buf);
            for (int i = 0; i < buf.length / simulationBlockSize; i++) {
                byte[] data = new byte[simulationBlockSize];
                for (int j = 0; j < data.length; j++) {
                    data[j] = buf[i * simulationBlockSize + j];
                }
                EffectivePackageData effectivePackageData = new EffectivePackageData(data);
                simulationData.add(effectivePackageData);
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return simulationData;
    }

    /**
     * Called from controlHandler's 105 step with the info stored by startHolter.
     */
    private void sendHolterCommand(PersonInfoFor24Hours info) {
        holterDevice.sendHolterStart(info);
        Log.i("ecg", "---holter send holter cmd to deivce");
    }

    /**
     * Turns the hex string into bytes and scans for the marker 0xAA 0x55 0x86; it returns true at
     * the first marker whose byte at offset 9 is at least 2 and whose byte at offset 10, read as
     * signed, is not negative. A null string or no such marker gives false.
     */
    public static boolean checkVersion(String rawData) {
        if (rawData == null) {
            return false;
        }
        Log.i("ecg", "version msg:" + rawData);
        byte[] data = CompletePackageData.hexStringToByte(rawData);
        for (int i = 0; i < data.length - 3; i++) {
            if (data[i] == (byte) 0xAA
                    && data[i + 1] == (byte) 0x55
                    && data[i + 2] == (byte) 0x86) {
                Log.i("ecg", "---device version");
                if (i + 10 < data.length && data[i + 9] >= 0x02) {
                    if (data[i + 10] >= 0x00) {
                        return true;
                    }
                }
            }
        }
        return  false;
    }

    /**
     * Starts the device's version check, only in real-time mode; the receiver calls it on every
     * connect.
     */
    private void finishHolter() {
        if (realTime) {
            holterDevice.startVersionCheck();
        }
    }

    /**
     * Called only from the constructor's simulation branch, where it reports a connection at once.
     */
    private void prepareCollection() {
        onDeviceConnected();
    }

    /**
     * Starts a whole-session capture that saveAll ends; returns the current package index (mode 1)
     * or frameIndex (mode 2) as the start mark, and 0 in simulation or any other mode. In mode 2,
     * holterStartIndex is reset so the next frame becomes position 0.
     */
    public int beginSaveSession(String name) {
        recordName = name;
        if (!realTime) {
            return 0;
        }
        switch (BluetoothConfig.mode) {
            case 1:
                collectedPackagesV1.clear();
                collectingV1 = true;
                return sampleIndexV1;
            case 2:
                collectedFramesV2.clear();
                holterStartIndex = -1;
                collectingV2 = true;
                return frameIndex;
            default:
                return 0;
        }
    }

    /**
     * 启动 BT 连接搜索任务的入口
     */
    public void startSearch() {
        // In real-time mode this opens the receiver and both data gates and resets sequence
        // tracking, so the next mode-2 frame becomes position 0; in simulation it only lets timer
        // blocks through. The dialog it shows closes after enough data or a failed discovery.
        Log.i("ecg","real time mode:" + realTime);
        if (realTime) {
            deviceType = ConnectionSettings.getInstance().getRealTimeType();
            searchActive = true;
            holterDevice.startDiscovery(deviceType);
            realTimeActive = true;
            receivingData = true;
            lastFrameSequence = -1;
            frameWrapCount = 0;
            Log.i("ecg", "start search");
        } else {
            simulationRunning = true;
        }

        loadingDialog.show();
    }

    /**
     * Receives the remaining seconds of the active save on the handler's thread; it reaches 0 on
     * the last tick of a save.
     */
    public abstract void onCountdownTick(int seconds);

    /**
     * Called once per handled block with the current power value and lead-state array.
     */
    public abstract void onLeadStatus(int power, int[] leadStatus);

    /**
     * After 400 ms controlHandler sends the end command, and 400 ms after that the start command
     * with info.
     */
    public void startHolter(PersonInfoFor24Hours info) {
        holterInfo = info;
        controlHandler.sendEmptyMessageDelayed(104, 400);
    }

    /**
     * Halves time for the window around the trigger: 15 gives preSeconds 7 and postSeconds 8. The
     * trigger is the next block handled; in real-time mode a mode other than 1 or 2 sets the split
     * but arms nothing.
     */
    public void startSave(String name, int time) {
        countdownSeconds = time;
        preSeconds = countdownSeconds / 2;
        postSeconds = countdownSeconds - preSeconds;
        if (realTime) {
            switch (BluetoothConfig.mode) {
                case 1:
                    recordName = name;
                    saveSegmentV1 = true;
                    Log.i("ecg", "-----ecg run version 1");
                    break;
                case 2:
                    recordName = name;
                    saveSegmentV2 = true;
                    break;
            }
        } else {
            recordName = name;
            simulatedSegmentSave = true;
        }
    }

    /**
     * In real-time mode the list is handed to the device manager's address whitelist.
     */
    public void setHolterEvents(List<String> events) {
        if (realTime) {
            holterDevice.setAddressWhitelist(events);
        }
    }

    /**
     * Receives the holter command result forwarded by the device manager.
     */
    public abstract void onHolterResult(boolean transactionResult);

    /**
     * Called from a worker thread; key is 1 for startSave windows and 0 for scheduleSave and
     * saveAll files. Success means the written file exists and is not empty; on failure name and
     * path are null.
     */
    public abstract void onFileSaved(boolean saveResult, String fileName, String filePath, int key);

    /**
     * 停止24小时 bt 传输的操作
     */

    public void stopHolterCommand() {
        // Also the first of startHolter's two steps; does nothing in simulation.
        if (realTime) {
            holterDevice.sendEndCmd();
        }
    }


    /**
     * Receives the position of each handled block: simulationCounter, the mode-1 package index, or
     * the mode-2 frameIndex of the first and of in-order frames.
     */
    public abstract void onSegmentProgress(int segment);

    /**
     * Arms a save of the next seconds of data, starting at the next block handled and reported
     * with key 0; unlike startSave, nothing from before the call is included.
     */
    public void scheduleSave(String fileName, int seconds) {
        countdownSeconds = seconds;
        recordName = fileName;
        if (realTime) {
            switch (BluetoothConfig.mode) {
                case 1:
                    pendingSaveV1 = true;
                    break;
                case 2:
                    pendingSaveV2 = true;
                    break;
            }
        } else {
            simulatedFullSave = true;
        }
    }

    /**
     * Ends the capture begun by beginSaveSession and writes it from a worker thread that is not
     * joined; the collected list is cleared only by the next beginSaveSession. Nothing happens in
     * simulation or with another mode.
     */
    public void saveAll() {
        if (!realTime) {
            return;
        }
        Thread saveThread = null;
        switch (BluetoothConfig.mode) {
            case 1:
                collectingV1 = false;
                saveThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        String filePath = processor.saveAndCombinePackages(collectedPackagesV1, recordName);
                        File dataFile = new File(filePath);
                        if (dataFile.exists() && dataFile.length() != 0) {
                            onFileSaved(true, dataFile.getName(), dataFile.getAbsolutePath(), 0);
                        } else {
                            onFileSaved(false, null, null, 0);
                        }
                    }
                };
                break;
            case 2:
                receivingData = true;
                collectingV2 = false;
                saveThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        String filePath = processor.saveCompletePackages2(collectedFramesV2, recordName);
                        File dataFile = new File(filePath);
                        if (dataFile.exists() && dataFile.length() != 0) {
                            onFileSaved(true, dataFile.getName(), dataFile.getAbsolutePath(), 0);
                        } else {
                            onFileSaved(false, null, null, 0);
                        }
                        holterStartIndex = -1;
                    }
                };
                break;
            default:
                return;
        }

        saveThread.start();
    }

    /**
     * Receives result[1] from the heart-rate estimator on heartRateHandler's thread.
     */
    public abstract void onSampleCount(int heartRateValue);

    /**
     * Cancels pending scheduled and segment saves in the active mode and clears their buffers;
     * whole-session collection and the history rings are left as they are.
     */
    public void resetState() {
        if (realTime) {
            pendingSaveV1 = false;
            if (holterPackages != null && holterPackages.size() != 0) {
                holterPackages.clear();
            }
            pendingSaveV2 = false;
            holterStart = -1;
            if (holterFrames != null && holterFrames.size() != 0) {
                holterFrames.clear();
            }
            saveSegmentV1 = false;
            pendingSampleCount = 0;
            segmentStartV1 = -1;
            if (segmentBufferV1 != null && segmentBufferV1.size() != 0) {
                segmentBufferV1.clear();
            }
            saveSegmentV2 = false;
            pendingSampleCountV2 = 0;
            segmentStartV2 = -1;
            // This early return comes after every other reset, so it only skips clearing a list
            // that is already empty.
            if (segmentBufferV2 == null || segmentBufferV2.size() == 0) {
                return;
            }
            segmentBufferV2.clear();
        } else {
            simulatedFullSave = false;
            if (holterBuffer != null && holterBuffer.size() != 0) {
                holterBuffer.clear();
            }
            simulatedSegmentSave = false;
            segmentCounter = 0;
            segmentStart = -1;
            if (segmentFrames != null && segmentFrames.size() != 0) {
                segmentFrames.clear();
            }
        }
    }

    /**
     * Receives 1 when discovery ends without a device or the connection fails, and 0 when
     * discovery ends with one.
     */
    public abstract void onDeviceStatus(int status);

    /**
     * Resets saves first; real-time mode then closes both data gates, clears the histories and
     * sequence tracking, unregisters the receiver, ends and destroys the device manager and resets
     * BluetoothConfig, while simulation stops the timer and drops queued blocks.
     */
    public void stopCollect() {
        boolean realTimeModeFlag = realTime;
        resetState();

        if (realTimeModeFlag) {
            //关闭相关正在运行的标志
            realTimeActive = false;
            // packageBuffer is static and would otherwise carry packages into the next instance.
            if (packageBuffer != null && packageBuffer.size() != 0) {
                packageBuffer.clear();
            }
            receivingData = false;

            //真实设备连接情况下需要清理的资源
            lastFrameSequence = -1;
            frameWrapCount = 0;
            if (frameBuffer != null && frameBuffer.size() != 0) {
                frameBuffer.clear();
            }
            if (BluetoothConfig.context != null) {
                try {
                    // Unregistering a receiver that is not registered throws, which is caught
                    // here; clearing the context afterwards makes a second call skip this step.
                    BluetoothConfig.context.unregisterReceiver(bluetoothReceiver);
                } catch (Exception e) {
                    Log.i("ecg", "unregister receiver error");
                }
                BluetoothConfig.context = null;
            }
            if (BluetoothConfig.signalProcessor != null) {
                // The end command goes out before destroy, and clearing the reference makes a
                // second stopCollect skip this step.
                BluetoothConfig.signalProcessor.sendEndCmd();
                BluetoothConfig.signalProcessor.destroy();
                BluetoothConfig.signalProcessor = null;
            }
            BluetoothConfig.mode = 0;
            BluetoothConfig.address = "";

            if (mainHandler != null) {
                mainHandler = null;
            }
        } else {
            //停止 simulation 模式下的 Timer
            simulationRunning = false;
            try {
                // Cancelling the task and the timer stops new posts; removeMessages then discards
                // blocks already queued.
                simulationTask.cancel();
            } catch (Exception ignored) {
            } finally {
                simulationTask = null;
            }
            try {
                simulationTimer.cancel();
            } catch (Exception ignored) {
            } finally {
                simulationTimer = null;
            }
            simulationHandler.removeMessages(611);
            simulationHandler.removeMessages(refreshMessageId);
            simulationHandler = null;
            if (simulationRing != null && simulationRing.size() != 0) {
                simulationRing.clear();
            }
        }

    }

    /**
     * Created in the constructor's simulation branch and set to null by stopCollect.
     */
    private Handler simulationHandler;
    private Timer simulationTimer;

    private TimerTask simulationTask;

    /**
     * Caches the connected address for the receiver's disconnect test; returns "" in simulation.
     */
    public String queryDeviceAddress() {
        if (realTime) {
            deviceAddress = holterDevice.getConnectedAddress();
            return deviceAddress;
        } else {
            return "";
        }
    }

    /**
     * Called on each connect broadcast, or from the constructor in simulation.
     */
    public abstract void onDeviceConnected();

    /**
     * Called after the matching connection has been closed.
     */
    public abstract void onDeviceDisconnected();

    /**
     * This and the next three callbacks follow the adapter's STATE_TURNING_OFF, STATE_OFF,
     * STATE_TURNING_ON and STATE_ON broadcasts while searchActive is set.
     */
    public abstract void onBluetoothTurningOff();

    public abstract void onBluetoothOff();

    public abstract void onBluetoothTurningOn();

    public abstract void onBluetoothOn();

    /**
     * Called when the loading dialog is closed after the first data: 100 simulated blocks, 50
     * buffered mode-1 packages or frameIndex 50.
     */
    public abstract void onCollectionFinished();

}
