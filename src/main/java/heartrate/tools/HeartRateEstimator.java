/*
 * Estimates heart rate from four channels that each supply one sample per call, with the timing
 * built on a rate of 500 samples per second. Each call first runs every channel through a short
 * five-point difference kept for a shape check. It also runs a double-summed difference with
 * 64-point baseline removal, a 15-tap weighted sum whose magnitude is averaged over 10 samples,
 * and a peak hold. The held level is compared with a threshold that adapts every 1000 calls, and a
 * channel that crosses it counts a beat. That channel's raw 2100-sample history is then searched
 * for a local peak or trough to time the beat. Times from agreeing channels are merged, and the
 * gap between merged times gives a beats-per-minute value that processSamples returns with its
 * running index.
 */
package heartrate.tools;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * All fields are per-instance state that processSamples reads and advances on every call, so one
 * instance follows one continuous four-channel stream from its first call onward.
 */
public class HeartRateEstimator {

    /**
     * Per-call magnitude of each channel's 15-tap weighted sum, divided by 8, capped at 512 and
     * set to 0 below 4; these feed the 10-point running sums.
     */
    int amplitudeB, amplitudeA, amplitudeC, amplitudeD;

    // ===== BUF/平滑配置 =====
    int holdSamples = 48;   // 新峰连续保持样本阈值（>48 锁定）
    /**
     * Every window below derives from this rate: at 500, the refractory period is 95 calls, the
     * threshold cycle is 1000 calls and detection starts at call 1000. The 80-sample scan, the
     * 64-point ring and the 2100-sample buffer are fixed counts and do not scale with it.
     */
    int SAMPLE_RATE = 500;
    /**
     * 500 * 3 / 20 = 75, the largest allowed distance, in scan positions, between the highest and
     * lowest values of a channel's 80-value swing scan.
     */
    int peakSpread = SAMPLE_RATE * 3 / 20;     // 峰与谷允许的最大样本间距
    /**
     * 500 / 5 - 5 = 95 calls after each counted beat during which that channel cannot count
     * another.
     */
    int refractoryPeriod = SAMPLE_RATE / 5 - 5;      // 不应期样本
    int windowSize = 15; // 窗口大小
    /**
     * Applied newest-first to the 15-slot rings, so the ring length windowSize must equal the
     * number of coefficients.
     */
    int[] filterCoeffs = {-3, -4, -4, -3, 1, 5, 10, 11, 10, 5, 1, -3, -4, -4, -3}; // 滤波器系数
    /**
     * Ring of channel A's baseline-removed values, written at ringHead; B, C and D mirror it.
     */
    int[] ringSamplesA = new int[windowSize];
    int[] ringSamplesB = new int[windowSize];
    int[] ringSamplesC = new int[windowSize];
    int[] ringSamplesD = new int[windowSize];

    /**
     * Write position shared by all four 15-slot rings; it always points at the slot the next call
     * overwrites, which is the oldest.
     */
    int ringHead = 0;
    /**
     * Advanced before use, so it lands on the entry written 10 calls ago, which is subtracted from
     * the running sum and then overwritten.
     */
    int historyHead = 0;
    /**
     * Starts at -1 so that the first increment writes raw slot 0.
     */
    int sampleIndex = -1;

    // 振幅滑动累加的历史（10 点）
    int[] historyA = new int[10];
    int[] historyB = new int[10];
    int[] historyC = new int[10];
    int[] historyD = new int[10];

    /**
     * Previous peakAmp value per channel; the peak hold only takes a new maximum while the level
     * is still rising above this.
     */
    int[] lastLevels = new int[4];

    /**
     * Number of entries shifted in each peak buffer; it matches historySize, so every entry moves.
     */
    int beatWindow = 15;

    /**
     * Length of each peakBuf and sortedPeak array; index historySize - 3 = 12 of the sorted copy
     * is the third-largest entry.
     */
    int historySize = beatWindow; // 峰值历史长度

    /**
     * Scale in tenths of a tenth: the trigger is threshold / 10 * scale / 10, so 40 gives 40 % of
     * the threshold before the 30 %–50 % clamp. For example, threshold 1000 with scale 40 gives
     * 400.
     */
    int[] channelScale = {40, 40, 40, 40}; // 各通道阈值比例，限定在 40~70
    /**
     * Entries 0 to 3 hold each channel's running sum of its last 10 amplitudes.
     */
    int[] smoothBuf = new int[8];

    /**
     * Raw samples kept per channel, 4.2 s at 500 per second; the beat-time search reads only a
     * region near the newest end.
     */
    int bufferSize = 2100;
    /**
     * Remaining refractory calls per channel, decremented once per call during detection while
     * above 0.
     */
    int[] cooldown = new int[4];

    // 信号边界与限幅
    int baseLevel = 150;
    /**
     * baseLevel 150 * 4 = 600; the other level limits are derived from this.
     */
    int fullScale = baseLevel * 4; // 设定满量程，供平滑/归一
    /**
     * minLevel 200 and midLevel 400. midLevel is the starting and minimum threshold, and midLevel
     * / 2 = 200 is the smallest candidate level. maxLevel = 600 * 5 * 2 = 6000 caps peakAmp,
     * channelLevel and, later on, the threshold.
     */
    int minLevel = fullScale / 3, midLevel = minLevel * 2, maxLevel = fullScale * 5 * 2;
    /**
     * SAMPLE_RATE / 3 is integer division, so the ring length is 166; the floor does not change
     * it.
     */
    int historyLength = (int) Math.floor(SAMPLE_RATE / 3); // 滑动窗口大小
    /**
     * False only within a single call, from a threshold crossing until the beat step below sets it
     * back to true.
     */
    boolean[] channelActive = new boolean[4];// 每通道是否在活跃段
    /**
     * Increments only once the channel has counted at least one beat; it restarts at 0 on each
     * beat or channel reset.
     */
    int[] channelAge = new int[4];// 自上一次心拍至今样本数
    int[] channelLevel = new int[4];// 当前通道平滑后电平级别
    int[] channelFloor = new int[4];// 上一周期的通道阈值
    int[] channelThreshold = new int[4];// 通道判定阈值（动态自适应）
    int[] channelPeak = new int[4];// 本周期内看到的峰值上界
    int[] channelBeats = new int[4];// 通道已累计心拍数
    int[] levelHistoryA = new int[historyLength];// 平滑后的历史带
    int[] levelHistoryB = new int[historyLength];// 平滑后的历史带
    int[] levelHistoryC = new int[historyLength];// 平滑后的历史带
    int[] levelHistoryD = new int[historyLength];// 平滑后的历史带
    /**
     * Raw samples per channel, written at sampleIndex; they are copied into time order into the
     * rrBuffer arrays when a beat needs locating.
     */
    int[] rawBufferA = new int[bufferSize]; // 原始采样环形缓存，用于峰位分析
    int[] rawBufferB = new int[bufferSize];
    int[] rawBufferC = new int[bufferSize];
    int[] rawBufferD = new int[bufferSize];

    /**
     * Cleared at the start of every call and set to 1 only on the call where that channel counts a
     * beat, which starts the raw-sample search.
     */
    int[] channelFlag = new int[4];// 通道flag，标注本样本是否检出心拍
    int startOffset = 0;// 延迟开始的秒数
    /**
     * With startOffset 0 this is 0; it shifts the call at which the peak seed, threshold cycles
     * and detection begin.
     */
    int startIndex = startOffset * SAMPLE_RATE;            // 延迟开始的样本数
    /**
     * Incremented at the end of each call, so during fusion it equals callCount - 1.
     */
    int sampleCounter = 0;            // 全局样本计数

    int[] recentA = new int[20];// 最近 20 个原始采样

    /**
     * Index 0 holds the previous sample, and indices 9 and 19 hold the samples 10 and 20 calls
     * back that the delta recurrence reads.
     */
    int[] recentB = new int[20];
    int[] recentC = new int[20];
    int[] recentD = new int[20];
    /**
     * Slot 0 holds the last delta output and slot 1 the one before it; they feed the recurrence's
     * 2y[n-1] - y[n-2] terms.
     */
    int[] deltaA = new int[2];// 差分滤波的前两次输出

    int[] deltaB = new int[2];
    int[] deltaC = new int[2];
    int[] deltaD = new int[2];

    /**
     * Current delta-recurrence output per channel before it is pushed into the delta arrays.
     */
    int deltaValA, deltaValB, deltaValC, deltaValD;

    /**
     * Ring of the last 64 scaled delta values for channel A; its running total is kept in
     * sumOffsetA instead of being re-added each call.
     */
    int[] offsetRingA = new int[64];// 差分结果的 64 点环形缓存
    int avgOffsetA;
    int[] offsetRingB = new int[64];
    int avgOffsetB;
    int[] offsetRingC = new int[64];
    int avgOffsetC;
    int[] offsetRingD = new int[64];
    int avgOffsetD;

    /**
     * sumOffset is the running total of each 64-slot ring; meanOffset holds the ring value from 32
     * calls back, from which the window average is subtracted.
     */
    int sumOffsetA,sumOffsetB,sumOffsetC,sumOffsetD,meanOffsetA,meanOffsetB,meanOffsetC,meanOffsetD;// 旧的要滑出,新的要滑入
    /**
     * Write position shared by all four 64-slot rings.
     */
    int ringPos=0;
    /**
     * curOffset is the delta output divided by 100 with truncation toward zero; readIndex is the
     * ring slot 32 calls back.
     */
    int curOffsetA,curOffsetB,curOffsetC,curOffsetD,readIndex;

    /**
     * Channel A's weighted sum and the sums for B to D, recomputed from zero on every call.
     */
    int weightedSum, sumDiffB, sumDiffC, sumDiffD; // 窗口数据与系数乘积的累加值
    /**
     * Slot of the newest value in the 15-slot rings after ringHead has advanced.
     */
    int historyPos3;

    /**
     * Non-zero only on the call where a channel's peak hold is released; it then carries the held
     * peak.
     */
    int[] pendingLevel = new int[4];
    int[] peakHold = new int[4];// 峰值锁定暂存（等待稳定后切换）
    /**
     * 0 means no hold is running; otherwise it counts calls since the last new maximum, starting
     * at 1.
     */
    int[] holdCount = new int[4];// 峰值锁定已保持的样本数

    /**
     * Half of the 10-point sum, i.e. five times the mean amplitude, capped at maxLevel.
     */
    int peakAmpA = 0;
    int peakAmpB = 0;
    int peakAmpC = 0;
    int peakAmpD = 0;

    /**
     * Scratch for the 80-value swing scan, reused for each channel within a call.
     */
    int maxSwing, minSwing, maxSwingIndex, minSwingIndex, currentValue, scanIndex;

    /**
     * Third-largest entry of each channel's sorted peak history, taken once per threshold cycle.
     */
    int peakValueA, peakValueB, peakValueC, peakValueD;

    /**
     * Copies of channelThreshold taken each cycle for the scale computation.
     */
    int thresholdA = 0;
    int thresholdB = 0;
    int thresholdC = 0;
    int thresholdD = 0;

    /**
     * Extra threshold added shortly after a beat; recomputed per channel during detection.
     */
    int adjustment = 0;

    int thresholdAdjust = 0; // 阈值修正

    int adjustDelta = 0; // 阈值修正
    /**
     * Time-ordered copy of the raw ring: oldest sample at index 0, current sample at index 2099.
     */
    int[] rrBufferA = new int[bufferSize];// 按时间顺序展开的原始采样
    int[] rrBufferB = new int[bufferSize];
    int[] rrBufferC = new int[bufferSize];
    int[] rrBufferD = new int[bufferSize];

    /**
     * Count of merged beat times, equal to beatTimes.size().
     */
    int beatsDetected=0;

    /*候选位记录数组*/
    int[] peakCandidate = new int[4];

    /**
     * channelAge value at which the strongest sub-threshold candidate was seen; search-back uses
     * it to restart timing from that point.
     */
    int[] peakCandidateIndex = new int[4];

    /**
     * Last 15 non-zero released levels that did not trigger a beat, with the newest at the end;
     * sorting a copy keeps this order.
     */
    int[] peakBufA = new int[historySize];// 原始峰缓存（用于排序取上界）
    int[] sortedPeakA = new int[historySize];// 排序后的峰缓存
    int[] peakBufB = new int[historySize];
    int[] sortedPeakB = new int[historySize];
    int[] peakBufC = new int[historySize];
    int[] sortedPeakC = new int[historySize];
    int[] peakBufD = new int[historySize];
    int[] sortedPeakD = new int[historySize];

    /**
     * 500 * 2 / 25 = 40; the raw search covers 80 positions, 1969 to 2048, around index 2010.
     */
    int searchRadius = SAMPLE_RATE * 2 / 25;   // 候选峰窗口半径
    /**
     * 1-based count of calls; the first call resets state and all windows are measured from it.
     */
    int callCount;

    /**
     * Next slot to write in the 166-slot level history; after advancing, it marks the oldest
     * entry, where the swing scan starts.
     */
    int historyWrite;

    /**
     * activeChannels counts flagged channels not too close to the last merged beat; activeCount
     * counts those kept after the spread check.
     */
    int activeChannels=0;

    int activeCount=0;

    /**
     * Sum of the kept channels' beat positions, divided by activeCount to get the merged position.
     */
    int sumHeartRate=0;

    /**
     * Per channel, the last located beat's sample position on the call-count timeline; it is a
     * time, not a rate.
     */
    int[] channelHr = new int[4];

    /**
     * Set when a channel locates a beat and kept across calls. It is cleared only if the position
     * falls within 49 samples of lastHr, if it is dropped by the spread check, or once a merged
     * beat is recorded.
     */
    int[] candidateFlag = new int[4];

    /**
     * Number of candidate positions packed into channelHrTmp during the current call.
     */
    int candidateCount=1;

    /**
     * Candidate positions packed in channel order.
     */
    int[] channelHrTmp=new int[4];

    /**
     * Per-channel rate from the last beat interval, 30000 / channelAge at 500 per second;
     * search-back only acts on values between 30 and 200.
     */
    int[] channelBpm = new int[4];

    /**
     * Position of the last merged beat, starting at 0; later positions must be more than 80 past
     * it.
     */
    int lastHr = 0;

    /**
     * Result of this call's swing check, required both to trigger and to record candidates.
     */
    boolean[] channelValid = new boolean[4];

    /**
     * Last four samples of channel A, with index 0 the previous one; they feed the five-point
     * difference.
     */
    int[] rawA = new int[4];
    int[] rawB = new int[4];
    int[] rawC = new int[4];
    int[] rawD = new int[4];

    /**
     * Smaller of two ints.
     */
    private int min(int a, int b) {
        return a > b ? b : a;
    }
    /**
     * Sentinel start for the earliest candidate position, reset on each call.
     */
    int minHr = 10000;

    int maxHr = 0;

    int minHrChannel = 1;

    int maxHrChannel = 1;

    /**
     * maxIndex and minIndex are the slots in channelHrTmp of the latest and earliest candidate
     * positions.
     */
    private int maxIndex;

    private int minIndex;

    /*窗口范围*/
    int searchSpan = 90;

    /**
     * searchStart = 2010 is the fallback index and starting value of the raw search. candidateLow
     * ends as the index of the largest value in the search window, candidateHigh as the index of
     * the smallest, and averageLevel as the mean over a wider span.
     */
    int searchStart, bestValue, bestIndex, averageLevel, candidateLow, candidateHigh;

    /**
     * True selects a trough search and false a peak search.
     */
    boolean isValidPeak;

    /**
     * highValue and lowValue are the window extremes; diffSign becomes 1 when the sample stands
     * above its ten neighbours on balance.
     */
    int highValue, lowValue, diffSign;

    /**
     * Merged beat positions in order; the rate uses only the last two entries.
     */
    List<Integer> beatTimes = new ArrayList<Integer>();

    /**
     * Accepted beats-per-minute values; the return value carries the latest one with its index.
     */
    List<Integer> bpmHistory = new ArrayList<Integer>();

    /**
     * Set when the current call adds a rate, and cleared before processSamples returns.
     */
    private boolean hasResult = false;

    /**
     * The current call's sample for each channel, read from element 0 of each row.
     */
    int sampleA,sampleB,sampleC,sampleD;

    /**
     * Number of accepted rates, equal to bpmHistory.size().
     */
    int beatCount = 0;

    /* 返回大者 */
    private int max(int a, int b) {
        return a > b ? a : b;
    }


    /**
     * Takes one sample per channel as samples[ch][0], where ch is 0 to 3; rows need at least one
     * element and only element 0 is read. Returns {index, bpm} on a call that adds a rate, with
     * index counting from 0, or null otherwise. State carries over between calls, so they must
     * come in sample order.
     */
    public int[] processSamples(short[][] samples) {

        // Incremented first, so the first call sees 1 and every window test below is 1-based.
        callCount++;

        // Runs only once, on the first call of the instance.
        if (callCount == 1) {
            reset();
        }

        // 获取第一个采样点的值
        sampleA = samples[0][0];
        // Only element 0 of each row is used; any further elements in a row are ignored.
        sampleB = samples[1][0];
        sampleC = samples[2][0];
        sampleD = samples[3][0];

        /**************************************************** =====基础平滑（2,1,-1,-2）===========================*******************************/
        for (int i = 0; i < 4; i++) {
            // Flags are cleared every call, so a 1 means a beat counted on this call only.
            channelFlag[i] = 0;
        }

        // y = 2x[n] + x[n-1] - x[n-3] - 2x[n-4]
        levelHistoryA[historyWrite] = 2 * sampleA + rawA[0] - rawA[2] - 2 * rawA[3];
        // Five-point difference y = 2x[n] + x[n-1] - x[n-3] - 2x[n-4], where rawX[0] is the
        // previous sample. A constant input of 100 gives 200 + 100 - 100 - 200 = 0. The result is
        // stored before historyWrite advances.
        levelHistoryB[historyWrite] = 2 * sampleB + rawB[0] - rawB[2] - 2 * rawB[3];
        levelHistoryC[historyWrite] = 2 * sampleC + rawC[0] - rawC[2] - 2 * rawC[3];
        levelHistoryD[historyWrite] = 2 * sampleD + rawD[0] - rawD[2] - 2 * rawD[3];

        // 移位存储历史原始采样（4 点缓冲，用于差分）
        for (int i = 3; i >= 1; i--) {
            // The shift must come after the difference, which still needs the old sample
            // positions.
            rawA[i] = rawA[i - 1];
            rawB[i] = rawB[i - 1];
            rawC[i] = rawC[i - 1];
            rawD[i] = rawD[i - 1];
        }
        rawA[0] = sampleA;
        rawB[0] = sampleB;
        rawC[0] = sampleC;
        rawD[0] = sampleD;
        // After this step historyWrite points at the oldest of the 166 stored values.
        historyWrite++;
        if (historyWrite == historyLength) {
            historyWrite = 0;
        }

        /***********************=====差分平滑（Smoothed Differential）===========================*******************************/
        deltaValA = 2 * deltaA[0] - deltaA[1] + sampleA - 2 * recentA[9] + recentA[19];
        // y[n] = 2y[n-1] - y[n-2] + x[n] - 2x[n-10] + x[n-20], with recentX[9] and recentX[19]
        // being 10 and 20 calls back. A constant input adds nothing, so a zero start stays zero.
        deltaValB = 2 * deltaB[0] - deltaB[1] + sampleB - 2 * recentB[9] + recentB[19];
        deltaValC = 2 * deltaC[0] - deltaC[1] + sampleC - 2 * recentC[9] + recentC[19];
        deltaValD = 2 * deltaD[0] - deltaD[1] + sampleD - 2 * recentD[9] + recentD[19];

        deltaA[1] = deltaA[0];
        deltaA[0] = deltaValA;
        // Integer division truncates toward zero, so -250 gives -2 and 250 gives 2; the floor
        // changes nothing.
        curOffsetA = (int) Math.floor(deltaA[0] / 100);
        deltaB[1] = deltaB[0];
        deltaB[0] = deltaValB;
        curOffsetB = (int) Math.floor(deltaB[0] / 100);
        deltaC[1] = deltaC[0];
        deltaC[0] = deltaValC;
        curOffsetC = (int) Math.floor(deltaC[0] / 100);
        deltaD[1] = deltaD[0];
        deltaD[0] = deltaValD;
        curOffsetD = (int) Math.floor(deltaD[0] / 100);

        // Shifting after the read keeps recentX[9] and recentX[19] pointing 10 and 20 calls back
        // for the next call.
        for (int i = 18; i >= 0; i--) {
            recentA[i + 1] = recentA[i];
            recentB[i + 1] = recentB[i];
            recentC[i + 1] = recentC[i];
            recentD[i + 1] = recentD[i];
        }

        recentA[0] = sampleA;
        recentB[0] = sampleB;
        recentC[0] = sampleC;
        recentD[0] = sampleD;

        // ---- 滑动平均
        sumOffsetA += curOffsetA;
        // The slot about to be overwritten was written 64 calls ago, so adding the new value and
        // subtracting that one keeps the sum over exactly the last 64 values.
        sumOffsetA -= offsetRingA[ringPos];
        sumOffsetB += curOffsetB;
        sumOffsetB -= offsetRingB[ringPos];
        sumOffsetC += curOffsetC;
        sumOffsetC -= offsetRingC[ringPos];
        sumOffsetD += curOffsetD;
        sumOffsetD -= offsetRingD[ringPos];

        offsetRingA[ringPos] = curOffsetA;
        offsetRingB[ringPos] = curOffsetB;
        offsetRingC[ringPos] = curOffsetC;
        offsetRingD[ringPos] = curOffsetD;

        // 减掉基线：取半窗之前的值减去 64 点均值
        readIndex = (ringPos - 32 + 64) % 64; // 保证非负
        // readIndex is 32 slots before the slot just written; for example, ringPos 5 gives 37.
        // That value sits in the middle of the 64-value window, and subtracting the window average
        // (truncated by /64) removes a slowly moving baseline.
        meanOffsetA = offsetRingA[readIndex];
        meanOffsetB = offsetRingB[readIndex];
        meanOffsetC = offsetRingC[readIndex];
        meanOffsetD = offsetRingD[readIndex];

        avgOffsetA = (int) Math.floor(meanOffsetA - (sumOffsetA / 64)); // 滑动平均值
        avgOffsetB = (int) Math.floor(meanOffsetB - (sumOffsetB / 64)); // 滑动平均值
        avgOffsetC = (int) Math.floor(meanOffsetC - (sumOffsetC / 64)); // 滑动平均值
        avgOffsetD = (int) Math.floor(meanOffsetD - (sumOffsetD / 64)); // 滑动平均值

        // 更新写入位置
        ringPos++;
        // Wraps 64 back to 0.
        if (ringPos > 64 - 1) {
            ringPos %= 64;
        }

        /***********************=====differentiationFilter===========================*******************************/
        weightedSum = 0;
        // The sums are rebuilt from zero on every call rather than updated as the ring moves.
        sumDiffB = 0;
        sumDiffC = 0;
        sumDiffD = 0;

        //  === 微分滤波（Pan–Tompkins） ===
        //  - 将当前差分值缓存到长度为 15 的环形缓冲区
        //  - 以固定 FIR 系数做加权求和
        //  - 输出绝对值，便于后续阈值比较
        ringSamplesA[ringHead] = avgOffsetA;
        ringSamplesB[ringHead] = avgOffsetB;
        ringSamplesC[ringHead] = avgOffsetC;
        ringSamplesD[ringHead] = avgOffsetD;
        ringHead++;
        if (ringHead >= windowSize) {
            ringHead = 0;
        }
        // ringHead has already advanced, so one slot back is the newest value; for example,
        // ringHead 0 gives slot 14.
        historyPos3 = (ringHead + windowSize - 1) % windowSize;
        for (int i = 0; i < windowSize; i++) {
            // ringHead was already advanced, so historyPos3 is the newest slot. For i = 0 the
            // newest sample is read, and i = 1..14 step back in time from there.
            weightedSum += ringSamplesA[(historyPos3 + windowSize - i) % windowSize] * filterCoeffs[i];
            sumDiffB += ringSamplesB[(historyPos3 + windowSize - i) % windowSize] * filterCoeffs[i];
            sumDiffC += ringSamplesC[(historyPos3 + windowSize - i) % windowSize] * filterCoeffs[i];
            sumDiffD += ringSamplesD[(historyPos3 + windowSize - i) % windowSize] * filterCoeffs[i];
        }

        // Only the magnitude is kept; the sign of the weighted sum is discarded.
        if (weightedSum < 0) {
            weightedSum = -weightedSum;
        }
        if (sumDiffB < 0) {
            sumDiffB = -sumDiffB;
        }
        if (sumDiffC < 0) {
            sumDiffC = -sumDiffC;
        }
        if (sumDiffD < 0) {
            sumDiffD = -sumDiffD;
        }
        // For example, a weighted sum of -100 becomes 100 and then 100 / 8 = 12.
        amplitudeA = (int) Math.floor(weightedSum / 8); // 标定加权振幅
        amplitudeB = (int) Math.floor(sumDiffB / 8); // 标定加权振幅
        amplitudeC = (int) Math.floor(sumDiffC / 8); // 标定加权振幅
        amplitudeD = (int) Math.floor(sumDiffD / 8); // 标定加权振幅
        // 边界保护
        if (amplitudeA > 512) {
            amplitudeA = 512;        // 上限 512
        }
        // Magnitudes of 1 to 3 are zeroed so small noise adds nothing to the 10-point sums.
        if (amplitudeA < 4) {

            amplitudeA = 0;        // 无效值清零

        }
        if (amplitudeB > 512) {
            amplitudeB = 512;        // 上限 512
        }
        if (amplitudeB < 4) {

            amplitudeB = 0;        // 无效值清零

        }
        if (amplitudeC > 512) {
            amplitudeC = 512;        // 上限 512
        }
        if (amplitudeC < 4) {

            amplitudeC = 0;        // 无效值清零

        }
        if (amplitudeD > 512) {
            amplitudeD = 512;        // 上限 512
        }
        if (amplitudeD < 4) {

            amplitudeD = 0;        // 无效值清零

        }
        /***********************=====differentiationFilter===========================*******************************/

        historyHead++;
        // Lands on the entry written 10 calls ago.
        if (historyHead >= 10) {
            historyHead = 0;
        }

        // ===== 10 点滑动累加，取一半并限幅 =====
        int val = maxLevel;
        // With ten amplitudes of 100, the sum is 1000 and peakAmp is 500; sums whose half exceeds
        // 6000 are capped at 6000.
        smoothBuf[0] -= historyA[historyHead]; // 减去要被覆盖的旧值
        smoothBuf[0] += amplitudeA;             // 加上新值
        historyA[historyHead] = amplitudeA;     // 记录当前新值

        // 取一半并限幅
        if (smoothBuf[0] / 2 > val) this.peakAmpA = val;
        else peakAmpA = (int) Math.floor(smoothBuf[0] / 2);


        smoothBuf[1] -= historyB[historyHead]; // 减去要被覆盖的旧值
        smoothBuf[1] += amplitudeB;             // 加上新值
        historyB[historyHead] = amplitudeB;     // 记录当前新值

        // 取一半并限幅
        if (smoothBuf[1] / 2 > val) this.peakAmpB = val;
        else this.peakAmpB = (int) Math.floor(smoothBuf[1] / 2);

        smoothBuf[2] -= historyC[historyHead]; // 减去要被覆盖的旧值
        smoothBuf[2] += amplitudeC;             // 加上新值
        historyC[historyHead] = amplitudeC;     // 记录当前新值

        // 取一半并限幅
        if (smoothBuf[2] / 2 > val) this.peakAmpC = val;
        else this.peakAmpC = (int) Math.floor(smoothBuf[2] / 2);


        smoothBuf[3] -= historyD[historyHead]; // 减去要被覆盖的旧值
        smoothBuf[3] += amplitudeD;             // 加上新值
        historyD[historyHead] = amplitudeD;     // 记录当前新值

        // 取一半并限幅
        if (smoothBuf[3] / 2 > val) this.peakAmpD = val;
        else this.peakAmpD = (int) Math.floor(smoothBuf[3] / 2);

        // Cleared every call, so a level reaches channelLevel only on a hold-release call.
        for (int i = 0; i < pendingLevel.length; i++) {
            pendingLevel[i] = 0;
        }

        /* 只在第一次运行时初始化，之后保持峰锁定步进 */
        if (callCount == 1) {
            // Only reached on the first call, when these arrays still hold zeros.
            for (int i = 0; i < 4; i++) {
                peakHold[i] = 0;
                holdCount[i] = 0;
            }
        }

        // A running hold ages by one call here, before the rise test. A new maximum sets holdCount
        // back to 1, so each call with a higher, rising value restarts the wait.
        if (holdCount[0] > 0) holdCount[0]++;
        if (peakAmpA > lastLevels[0] && peakAmpA > peakHold[0]) {
            peakHold[0] = peakAmpA;
            // Holds start only for peaks above 2; a smaller held value leaves holdCount at 0 and
            // is never released.
            if (peakHold[0] > 2) holdCount[0] = 1;
        } else {
            // holdCount is 1 on the call of the last new maximum and reaches 49 on the 48th call
            // after it. If no new maximum arrives in between, the held peak is released then and
            // the hold clears.
            if (holdCount[0] > holdSamples) {
                pendingLevel[0] = peakHold[0];
                peakHold[0] = 0;
                holdCount[0] = 0;
            }
        }
        // Stored after the comparison so the next call tests against this call's value.
        lastLevels[0] = peakAmpA;

        if (holdCount[1] > 0) holdCount[1]++;
        if (peakAmpB > lastLevels[1] && peakAmpB > peakHold[1]) {
            peakHold[1] = peakAmpB;
            if (peakHold[1] > 2) holdCount[1] = 1;
        } else {
            if (holdCount[1] > holdSamples) {
                pendingLevel[1] = peakHold[1];
                peakHold[1] = 0;
                holdCount[1] = 0;
            }
        }
        lastLevels[1] = peakAmpB;

        if (holdCount[2] > 0) holdCount[2]++;
        if (peakAmpC > lastLevels[2] && peakAmpC > peakHold[2]) {
            peakHold[2] = peakAmpC;
            if (peakHold[2] > 2) holdCount[2] = 1;
        } else {
            if (holdCount[2] > holdSamples) {
                pendingLevel[2] = peakHold[2];
                peakHold[2] = 0;
                holdCount[2] = 0;
            }
        }
        lastLevels[2] = peakAmpC;

        if (holdCount[3] > 0) holdCount[3]++;
        if (peakAmpD > lastLevels[3] && peakAmpD > peakHold[3]) {
            peakHold[3] = peakAmpD;
            if (peakHold[3] > 2) holdCount[3] = 1;
        } else {
            if (holdCount[3] > holdSamples) {
                pendingLevel[3] = peakHold[3];
                peakHold[3] = 0;
                holdCount[3] = 0;
            }
        }
        lastLevels[3] = peakAmpD;

        /**************************************************** 电平限幅与峰谷有效性判定===========================*******************************/
        for (int i = 0; i < 4; i++) {
            // 采用消抖后的电平
            channelLevel[i] = pendingLevel[i];
            // Zero on every call except a release call, which makes a trigger possible only on
            // those calls.
            if (channelLevel[i] > maxLevel) {
                channelLevel[i] = maxLevel;
            }
            // Starting the extremes at 0 means maxSwing only records positive values and minSwing
            // only negative ones.
            maxSwing = 0;
            minSwing = 0;
            maxSwingIndex = 0;
            minSwingIndex = 0;
            currentValue = 0;

            /* 遍历 80 个样本，寻找峰值与谷值 */

            scanIndex = historyWrite;
            // Reads the 80 oldest of the 166 stored values, oldest first; k is the position within
            // that run.
            if (i == 0) {
                for (int k = 0; k < 80; k++) {
                    currentValue = levelHistoryA[scanIndex];
                    // The else-if lets one value update only the maximum or only the minimum; with
                    // both starting at 0, a value cannot be both anyway.
                    if (currentValue > maxSwing) {
                        maxSwing = currentValue;
                        maxSwingIndex = k;
                    } else if (currentValue < minSwing) {
                        minSwing = currentValue;
                        minSwingIndex = k;
                    }
                    scanIndex++;
                    if (scanIndex == historyLength) {
                        scanIndex = 0;
                    }
                }
            }
            if (i == 1) {
                for (int k = 0; k < 80; k++) {
                    currentValue = levelHistoryB[scanIndex];
                    if (currentValue > maxSwing) {
                        maxSwing = currentValue;
                        maxSwingIndex = k;
                    } else if (currentValue < minSwing) {
                        minSwing = currentValue;
                        minSwingIndex = k;
                    }
                    scanIndex++;
                    if (scanIndex == historyLength) {
                        scanIndex = 0;
                    }
                }
            }
            if (i == 2) {
                for (int k = 0; k < 80; k++) {
                    currentValue = levelHistoryC[scanIndex];
                    if (currentValue > maxSwing) {
                        maxSwing = currentValue;
                        maxSwingIndex = k;
                    } else if (currentValue < minSwing) {
                        minSwing = currentValue;
                        minSwingIndex = k;
                    }
                    scanIndex++;
                    if (scanIndex == historyLength) {
                        scanIndex = 0;
                    }
                }
            }
            if (i == 3) {
                for (int k = 0; k < 80; k++) {
                    currentValue = levelHistoryD[scanIndex];
                    if (currentValue > maxSwing) {
                        maxSwing = currentValue;
                        maxSwingIndex = k;
                    } else if (currentValue < minSwing) {
                        minSwing = currentValue;

                        minSwingIndex = k;
                    }
                    scanIndex++;
                    if (scanIndex == historyLength) {
                        scanIndex = 0;
                    }
                }
            }
            // minSwing now holds the depth below zero as a positive number.
            minSwing = -minSwing;
            // 规则：
            // 1) 峰与谷的幅度均不低于对方的 1/8；
            // 2) 峰与谷的样本间距小于 peakSpread。

            if (maxSwing > minSwing / 8 && minSwing > maxSwing / 8 && Math.abs(maxSwingIndex - minSwingIndex) < peakSpread) {
                // For example, maxSwing 800 and depth 90 fail because 90 is not above 800 / 8 =
                // 100. A scan with both at 0 also fails, since 0 > 0 is false.
                channelValid[i] = true;
            } else {
                channelValid[i] = false;
            }
            // 维护本周期的峰值上界，用于阈值自适应
            if (channelPeak[i] < channelLevel[i] && callCount > SAMPLE_RATE && channelValid[i]) {
                // Tracks the largest released level of the current cycle; this starts after call
                // 500 and only while the swing check passes.
                channelPeak[i] = channelLevel[i];
            }
        }

        // 初始化峰值上界

        if (callCount == startIndex + 1) {
            // On call 1 the cycle peak becomes 17, replacing the midLevel that reset set.
            for (int i = 0; i < 4; i++) {
                channelPeak[i] = 17;
            }
        }
        // 每 2 秒周期性更新阈值
        if ((callCount % (2 * SAMPLE_RATE) == 0) && (callCount >= (1 * SAMPLE_RATE + startIndex))) {
            // Runs on calls that are multiples of 1000 from call 1000 on; calls 1000 and 2000 copy
            // the cycle peak directly into the threshold.
            if (callCount <= (SAMPLE_RATE * 3+ SAMPLE_RATE + startIndex)) {

                for (int i = 0; i < 4; i++) {
                    channelFloor[i] = channelPeak[i];
                    channelThreshold[i] = channelPeak[i];
                }
            } else {


                // For example, threshold 900 with peak 300 becomes 500 (600 < 900, so 300 * 5 /
                // 3), and with peak 600 becomes 750. Threshold 300 with peak 1000 doubles to 600,
                // and with peak 600 becomes (600 + 600) / 3 = 400.
                for (int i = 0; i < 4; i++) {
                    channelFloor[i] = channelThreshold[i];
                    if (channelPeak[i] < channelThreshold[i]) {
                        if (channelPeak[i] * 2 < channelThreshold[i]) {
                            channelThreshold[i] = channelPeak[i] * 5 / 3;
                        } else {
                            channelThreshold[i] = (channelPeak[i] + channelThreshold[i]) / 2;
                        }
                    } else {
                        if (channelPeak[i] > channelThreshold[i] * 3) {
                            channelThreshold[i] *= 2;
                        } else {
                            channelThreshold[i] = (channelPeak[i] + 2 * channelThreshold[i]) / 3;
                        }
                    }
                }
            }
            // 距上次心拍过久时重校阈值，必要时重置通道
            for (int i = 0; i < 4; i++) {
                // Only channels that have counted a beat are checked. Between 4 s (2000 samples)
                // and 6 s without a beat and with a peak above midLevel, the threshold jumps to the peak.
                if(channelBeats[i] > 0) {
                    if (channelAge[i]> SAMPLE_RATE*4&& channelAge[i] <= SAMPLE_RATE*6&& channelPeak[i]>midLevel ){
                        channelThreshold[i] = channelPeak[i];
                    }
                    else  if (channelAge[i]> SAMPLE_RATE*6&& channelPeak[i]>midLevel){
                        channelThreshold[i] = channelPeak[i];
                        peakCandidate[i] = 0;
                        peakCandidateIndex[i] = 0;
                        if (i==0 ){
                            for (int z = 0; z < beatWindow; z++) {
                                peakBufA[z] = 0;
                                sortedPeakA[z] = 0;
                                levelHistoryA[z] = 0;
                            }
                        }             if (i==1 ){
                            for (int z = 0; z < beatWindow; z++) {
                                peakBufB[z] = 0;
                                sortedPeakB[z] = 0;
                                levelHistoryB[z] = 0;
                            }
                        }       if (i==2 ){
                            for (int z = 0; z < beatWindow; z++) {
                                peakBufC[z] = 0;
                                sortedPeakC[z] = 0;
                                levelHistoryC[z] = 0;
                            }
                        }       if (i==3 ){
                            for (int z = 0; z < beatWindow; z++) {
                                peakBufD[z] = 0;
                                sortedPeakD[z] = 0;
                                levelHistoryD[z] = 0;
                            }
                        } cooldown[i] = 0;  // 重启不应期
                        channelActive[i] = true;  // 恢复为活跃态
                        channelAge[i] = 0;       // 活跃计数器清零
                        channelLevel[i] = midLevel;
                        channelFloor[i] = midLevel;

                        channelThreshold[i] = midLevel;// 重置通道阈值（回到初值）
                        channelPeak[i] = midLevel;
                        channelBeats[i] = 0;
                        historyWrite = 0;
                        channelFlag[i] = 0;
                    }
                   else  if (channelAge[i]>SAMPLE_RATE*10){
                        channelThreshold[i] = channelPeak[i];
                        peakCandidate[i] = 0;
                        peakCandidateIndex[i] = 0;
                        if (i==0 ){
                            for (int z = 0; z < beatWindow; z++) {
                                peakBufA[z] = 0;
                                sortedPeakA[z] = 0;
                                levelHistoryA[z] = 0;
                            }
                        }             if (i==1 ){
                            for (int z = 0; z < beatWindow; z++) {
                                peakBufB[z] = 0;
                                sortedPeakB[z] = 0;
                                levelHistoryB[z] = 0;
                            }
                        }       if (i==2 ){
                            for (int z = 0; z < beatWindow; z++) {
                                peakBufC[z] = 0;
                                sortedPeakC[z] = 0;
                                levelHistoryC[z] = 0;
                            }
                        }       if (i==3 ){
                            for (int z = 0; z < beatWindow; z++) {
                                peakBufD[z] = 0;
                                sortedPeakD[z] = 0;
                                levelHistoryD[z] = 0;
                            }
                        } cooldown[i] = 0;  // 重启不应期
                        channelActive[i] = true;  // 恢复为活跃态
                        channelAge[i] = 0;       // 活跃计数器清零
                        channelLevel[i] = midLevel;
                        channelFloor[i] = midLevel;

                        channelThreshold[i] = midLevel;// 重置通道阈值（回到初值）
                        channelPeak[i] = midLevel;
                        channelBeats[i] = 0;
                        historyWrite = 0;
                        channelFlag[i] = 0;
                    }
                }
                // The cycle peak restarts at midLevel for every channel, so only released levels
                // above 400 can raise it during the next cycle.
                channelPeak[i] = midLevel;
                // The threshold never drops below midLevel; the cap at maxLevel applies only once
                // more than 1000 calls have passed since the last beat.
                if (channelThreshold[i] < midLevel ) channelThreshold[i] = midLevel;
                // 阈值上限
                if (channelAge[i] > SAMPLE_RATE * 2&& channelThreshold[i] > maxLevel) channelThreshold[i] =  maxLevel;
            }
            // Sorting works on the copies, so peakBuf keeps its time order for the shifting during
            // detection.
            for (int z = 0; z < historySize; z++) {
                sortedPeakA[z] = peakBufA[z];
                sortedPeakB[z] = peakBufB[z];
                sortedPeakC[z] = peakBufC[z];
                sortedPeakD[z] = peakBufD[z];
            }
            // 对历史峰值排序，作为动态上界参考（取 count-2-1 位置的值）
            sortedPeakA = sortAscending(sortedPeakA);
            sortedPeakB = sortAscending(sortedPeakB);
            sortedPeakC = sortAscending(sortedPeakC);
            sortedPeakD = sortAscending(sortedPeakD);
            // Index 12 of 15 sorted ascending is the third-largest peak of the last 15 entries.
            peakValueA = sortedPeakA[historySize - 2 - 1];
            thresholdA = channelThreshold[0];
            peakValueB = sortedPeakB[historySize - 2 - 1];
            thresholdB = channelThreshold[1];
            peakValueC = sortedPeakC[historySize - 2 - 1];
            thresholdC = channelThreshold[2];
            peakValueD = sortedPeakD[historySize - 2 - 1];
            thresholdD = channelThreshold[3];
            // For example, peakValue 400 with threshold 1000 gives 7 * 400 / 40 = 70. With
            // peakValue 200 the result is 35, which is raised to 40. The max(..., 1) keeps the
            // divisor at 1 or more when the threshold is below 25.
            channelScale[0] = 7 * peakValueA / max(thresholdA / 25, 1);
            channelScale[0] = max(min(70, channelScale[0]), 40);
            channelScale[1] = 7 * peakValueB / max(thresholdB / 25, 1);
            channelScale[1] = max(min(70, channelScale[1]), 40);
            channelScale[2] = 7 * peakValueC / max(thresholdC / 25, 1);
            channelScale[2] = max(min(70, channelScale[2]), 40);
            channelScale[3] = 7 * peakValueD / max(thresholdD / 25, 1);
            channelScale[3] = max(min(70, channelScale[3]), 40);

        }

/*******************************************************************************/

// 逐通道按自适应阈值判定心拍，并维护不应期
        if (callCount >= SAMPLE_RATE * 2 + startIndex) {
            // Detection starts at call 1000, after the first threshold cycle has run.
            for (int i = 0; i < 4; i++) {
                // 取第 i 路的平滑电平，便于后续阈值比较
                int levelNow2 = channelLevel[i];
                // Age is counted only after a first beat, so before that channelAge stays at 0.
                if (channelBeats[i] > 0) {
                    channelAge[i]++;
                }
                // 不应期已结束
                if (cooldown[i] <= 0) {
                    if (channelActive[i] ) {
                        // 计算当前阈值（受时间修正）

                        adjustment = 0;
                        thresholdAdjust = 0;
                        adjustDelta=0;
                        // 距上次心拍不足 SAMPLE_RATE/2 样本时提高阈值
                        if (channelAge[i] < SAMPLE_RATE / 2 && channelBeats[i] > 1) {

                            // For example, with age 0 the result is 250 * 10 / 500 = 5, then 5 *
                            // (1000 / 10) = 500 for threshold 1000, capped at 333. Age 100 gives 3
                            // and then 300, age 200 gives 1 and then 100, and age 230 gives 0.
                            // Integer division makes the step in whole tenths.
                            adjustDelta= (SAMPLE_RATE / 2 - channelAge[i]);
                            adjustDelta = 10 * adjustDelta / SAMPLE_RATE ;
                            adjustDelta *= channelThreshold[i] / 10;

                            adjustment = (int) Math.floor(adjustDelta);
                            if (adjustment < 0) {
                                adjustment = 0;
                            } else if (adjustment > channelThreshold[i] / 3) {
                                adjustment = channelThreshold[i] / 3;
                            }
                        }
                        // 最终阈值，限定在通道阈值的 30%~50%
                        thresholdAdjust = channelThreshold[i] / 10;
                        // For example, threshold 1000 with scale 40 and no adjustment gives 400,
                        // inside the 300 to 500 band. Scale 70 gives 700, which is clamped to 500.
                        // The upper clamp also limits how far the adjustment can raise the
                        // trigger.
                        thresholdAdjust = thresholdAdjust * channelScale[i] / 10 + adjustment;
                        if (thresholdAdjust < channelThreshold[i] / 10 * 3) {
                            thresholdAdjust = channelThreshold[i] / 10 * 3;
                        } else if (thresholdAdjust > channelThreshold[i] / 10 * 5) {
                            thresholdAdjust = channelThreshold[i] / 10 * 5;
                        }
                        // A crossing only marks the channel inactive; the beat itself is counted
                        // further down in this call.
                        if (levelNow2 > thresholdAdjust && channelValid[i]) {
                            channelActive[i] = false;

                        } else {
                            // 未过阈值但足够高：记录候选峰及其位置
                            if (levelNow2 > channelThreshold[i] / 4 + adjustment && levelNow2 > midLevel / 2 && channelValid[i]) {

                                // Keeps only the strongest candidate since it was last cleared,
                                // along with the channel age at that moment.
                                if (peakCandidate[i] < levelNow2) {
                                    peakCandidate[i] = levelNow2;
                                    peakCandidateIndex[i] = channelAge[i];

                                }
                            }
                        }
                        // 峰值累计器
                        if (i == 0 && channelLevel[i] > 0 && channelActive[i]) {
                            // 左移一位
                            for (int p = 0; p < min(historySize, beatWindow) - 1; p++)
                                peakBufA[p] = peakBufA[p + 1];
                            // 当前值放在末尾
                            peakBufA[historySize - 1] = channelLevel[i];
                        }
                        // For every channel, the peak buffer drops its oldest entry and appends
                        // the level only when the level is non-zero and did not trigger. Crossing
                        // levels therefore stay out of the history used for scaling.
                        if (i == 1 && channelLevel[i] > 0 && channelActive[i]) {
                            // 左移一位
                            for (int p = 0; p < min(historySize, beatWindow) - 1; p++)
                                peakBufB[p] = peakBufB[p + 1];
                            // 当前值放在末尾
                            peakBufB[historySize - 1] = channelLevel[i];
                        }
                        if (i == 2 && channelLevel[i] > 0 && channelActive[i]) {
                            // 左移一位
                            for (int p = 0; p < min(historySize, beatWindow) - 1; p++)
                                peakBufC[p] = peakBufC[p + 1];
                            // 当前值放在末尾
                            peakBufC[historySize - 1] = channelLevel[i];
                        }   if (i == 3 && channelLevel[i] > 0 && channelActive[i]) {
                            // 左移一位
                            for (int p = 0; p < min(historySize, beatWindow) - 1; p++)
                                peakBufD[p] = peakBufD[p + 1];
                            // 当前值放在末尾
                            peakBufD[historySize - 1] = channelLevel[i];
                        }
                        // Search-back applies after call 5000, for a stored rate between 30 and
                        // 200 with a candidate present, and when age exceeds both 500 and (15000 /
                        // bpm) / 5 * 8. For bpm 40 that bound is 75 * 8 = 600, and for bpm 100 it
                        // is 240, so 500 applies.
                        if (callCount > (SAMPLE_RATE * 10) && channelBpm[i] > 30 && channelBpm[i] < 200 && channelAge[i] > (15000 / channelBpm[i]) / 5 * 8 && channelAge[i] > SAMPLE_RATE && peakCandidate[i] > 0) {
                            // 间隔过长：把候选峰当作漏检的心拍，从候选位置重新计时
                            channelAge[i] = channelAge[i] - peakCandidateIndex[i];
                            // The age is restarted from the candidate's position and the remaining
                            // refractory period is shortened to match. No beat is counted and no
                            // flag is set here.
                            cooldown[i] = Math.max(SAMPLE_RATE / 5 - 5 - channelAge[i], 0);
                            peakCandidateIndex[i] = 0;
                            peakCandidate[i] = 0;
                        }
                    }
                    // 超过阈值：记为一次心拍
                    if (!channelActive[i]) {
                        // A beat counts only with a non-zero level and a passing swing check.
                        // Otherwise the crossing is dropped and the channel simply becomes active
                        // again.
                        if (channelLevel[i] > 0 && channelValid[i]) {
                            channelFlag[i] = 1;
                            channelBeats[i]++;
                            cooldown[i] = refractoryPeriod;              // 启动不应期
                            if (channelBeats[i] > 1) {
                                // For example, age 500 gives 30000 / 500 = 60; no rate is stored
                                // on the first beat, since there is no interval yet.
                                channelBpm[i] = (int) (60 * SAMPLE_RATE / channelAge[i]);
                            }
                            channelAge[i] = 0;

                        }
                        channelActive[i] = true;
                    }
                } else {
                    // 不应期内，保持活跃态
                    channelActive[i] = true;

                    // During the refractory calls the channel stays active and cannot trigger, but
                    // its age still increases.
                    cooldown[i]--;

                }
            }
        }

        /**************************************************** ===原始采样记录===========================*******************************/

        sampleIndex++;

        // 写入队列（rawBuffer 环形）
        if (sampleIndex >= bufferSize) {
            // Wraps at 2100.
            sampleIndex = 0;
        }

        int channelHr0, channelHr1, channelHr2, channelHr3;

        // Written after detection, so the beat search below already includes the current sample.
        rawBufferA[sampleIndex] = samples[0][0];
        rawBufferB[sampleIndex] = samples[1][0];
        rawBufferC[sampleIndex] = samples[2][0];
        rawBufferD[sampleIndex] = samples[3][0];
        /**************************************************** ===峰谷分析===========================*******************************/
        //============================================================================================================
// 0) 通道 0：在原始采样中定位心拍时刻
//============================================================================================================
        if (channelFlag[0] == 1) {
            Log.i("blb", "start index 0");
            // Marks channel A's new position for fusion; the mark outlives this call until fusion
            // clears it.
            candidateFlag[0] = 1;
            //2100 个点的信号，按时间顺序展开后做峰谷分析
            for (int i = 0; i < bufferSize; i++) {
                if (i <= sampleIndex) {
                    // For example, with sampleIndex 100, raw slot 100 (current) goes to 2099 and
                    // slot 101 (oldest) goes to 0.
                    rrBufferA[bufferSize - sampleIndex - 1 + i] = rawBufferA[i];
                } else {
                    rrBufferA[i - sampleIndex - 1] = rawBufferA[i];
                }
            }
            // 2100 - 90 = 2010 is both the fallback result and the starting value that a local
            // extremum must beat.
            searchStart = bufferSize - searchSpan;
            bestValue = 0;
            bestIndex = 0;
            int sum = 0;

            // Averages indices 1924 to 2093, which is 170 values, and the divisor works out to the
            // same 170.
            for (int i = bufferSize - searchSpan - searchRadius - searchSpan / 2 - 1; i < bufferSize - searchSpan + searchRadius + searchSpan / 2 - 1; i++) {
                sum += rrBufferA[i];
            }
            averageLevel = sum / ((bufferSize - searchSpan + searchRadius + searchSpan / 2 - 1) - (bufferSize - searchSpan - searchRadius - searchSpan / 2 - 1)); // 计算平均值

            // 在窗口内寻找“最大值的索引”
            candidateLow = bufferSize - searchSpan - searchRadius;
            // Scans indices 1969 to 2048, starting the comparison from index 1970; strict
            // comparison keeps the earliest index among equal maxima.
            for (int idx = bufferSize - searchSpan - searchRadius - 1; idx < bufferSize - searchSpan + searchRadius - 1; idx++) {
                if (rrBufferA[idx] > rrBufferA[candidateLow]) {

                    candidateLow = idx;
                }
            }

            // 在窗口内寻找“最小值的索引”
            candidateHigh = bufferSize - searchSpan - searchRadius;
            for (int idx = bufferSize - searchSpan - searchRadius - 1; idx < bufferSize - searchSpan + searchRadius - 1; idx++) {
                if (rrBufferA[idx] < rrBufferA[candidateHigh]) {
                    candidateHigh = idx;
                }
            }
            // 判定取谷值还是取峰值
            isValidPeak = false;

            highValue = rrBufferA[candidateLow];
            lowValue = rrBufferA[candidateHigh];
            // A peak search is chosen when high + low is at least twice the mean, or when the high
            // side is more than 25 above the mean and more than two thirds of the low side's
            // depth. For example, mean 100, high 150 and low 90 gives 240 ≥ 200, so a peak search
            // follows.
            if ((highValue + lowValue >= 2 * averageLevel) || (highValue - averageLevel > 25 && highValue - averageLevel > (averageLevel - lowValue) * 2 / 3))
                isValidPeak = false;
            else isValidPeak = true;
            if (!isValidPeak) {
                bestValue = rrBufferA[searchStart];
                // 初始最大值 = 窗口起点值
                bestIndex = searchStart;
                // 初始起点 = 窗口起点
                for (int idx = bufferSize - searchSpan - searchRadius - 1; idx < bufferSize - searchSpan + searchRadius - 1; idx++) {

                    // Sums 2x[idx] - x[idx+i] - x[idx-i] for i from 1 to 5; over 1969 to 2048 the
                    // reads stay within 1964 to 2053.
                    diffSign = 0;
                    for (int i = 1; i <= 5; i++) {
                        diffSign += 2 * rrBufferA[idx];
                        diffSign -= rrBufferA[idx + i * 1];
                        diffSign -= rrBufferA[idx - i * 1];
                    }
                    if (diffSign > 0) {
                        diffSign = 1;
                    } else {
                        diffSign = 0;
                    }

                    // Keeps the largest sample that stands above its neighbours; the value must
                    // strictly exceed the one at 2010, otherwise index 2010 is kept.
                    if (bestValue < rrBufferA[idx] && diffSign == 1) {
                        bestValue = rrBufferA[idx];
                        // 更新最大值
                        bestIndex = idx;
                        // 更新最大值索引
                    }
                }
            } else {
                bestValue = rrBufferA[searchStart];
                // 初始最小值 = 窗口起点值
                bestIndex = searchStart;
                // 初始起点 = 窗口起点
                for (int idx = bufferSize - searchSpan - searchRadius - 1; idx < bufferSize - searchSpan + searchRadius - 1; idx++) {

                    diffSign = 0;
                    for (int i = 1; i <= 5; i++) {
                        diffSign += 2 * rrBufferA[idx];
                        diffSign -= rrBufferA[idx + i * 1];
                        diffSign -= rrBufferA[idx - i * 1];
                    }
                    if (diffSign > 0) {
                        diffSign = 1;
                    } else {
                        diffSign = 0;
                    }
                    // The trough case mirrors this: it keeps the smallest value whose curvature
                    // sum is 0 or below, starting again from index 2010.
                    if (bestValue > rrBufferA[idx] && diffSign == 0) {
                        bestValue = rrBufferA[idx];
                        // 更新最小值
                        bestIndex = idx;
                        // 更新最小值索引
                    }
                }
            }
            // Maps the buffer index onto the call-count timeline; for example, index 2010 at
            // callCount 5000 gives 4910.
            channelHr0 = callCount + bestIndex - bufferSize;
            channelHr[0] = channelHr0;
        }
        //============================================================================================================
// 1) 通道 1
//============================================================================================================
        if (channelFlag[1] == 1) {
            // Channel 1 runs the same time-ordering, mode choice and local-extremum search as
            // channel 0, using its own buffers.
            Log.i("blb", "start index 1");
            candidateFlag[1] = 1;
            //2100 个点的信号，按时间顺序展开后做峰谷分析
            for (int i = 0; i < bufferSize; i++) {
                if (i <= sampleIndex) {
                    rrBufferB[bufferSize - sampleIndex - 1 + i] = rawBufferB[i];
                } else {
                    rrBufferB[i - sampleIndex - 1] = rawBufferB[i];
                }
            }
            searchStart = bufferSize - searchSpan;
            bestValue = 0;
            bestIndex = 0;
            int sum = 0;

            for (int i = bufferSize - searchSpan - searchRadius - searchSpan / 2 - 1; i < bufferSize - searchSpan + searchRadius + searchSpan / 2 - 1; i++) {
                sum += rrBufferB[i];
            }
            averageLevel = sum / ((bufferSize - searchSpan + searchRadius + searchSpan / 2 - 1) - (bufferSize - searchSpan - searchRadius - searchSpan / 2 - 1)); // 计算平均值

            // 在窗口内寻找“最大值的索引”
            candidateLow = bufferSize - searchSpan - searchRadius;
            for (int idx = bufferSize - searchSpan - searchRadius - 1; idx < bufferSize - searchSpan + searchRadius - 1; idx++) {
                if (rrBufferB[idx] > rrBufferB[candidateLow]) {

                    candidateLow = idx;
                }
            }

            // 在窗口内寻找“最小值的索引”
            candidateHigh = bufferSize - searchSpan - searchRadius;
            for (int idx = bufferSize - searchSpan - searchRadius - 1; idx < bufferSize - searchSpan + searchRadius - 1; idx++) {
                if (rrBufferB[idx] < rrBufferB[candidateHigh]) {
                    candidateHigh = idx;
                }
            }
            // 判定取谷值还是取峰值
            isValidPeak = false;

            highValue = rrBufferB[candidateLow];
            lowValue = rrBufferB[candidateHigh];
            if ((highValue + lowValue >= 2 * averageLevel) || (highValue - averageLevel > 25 && highValue - averageLevel > (averageLevel - lowValue) * 2 / 3))
                isValidPeak = false;
            else isValidPeak = true;
            if (!isValidPeak) {
                bestValue = rrBufferB[searchStart];
                // 初始最大值 = 窗口起点值
                bestIndex = searchStart;
                // 初始起点 = 窗口起点
                for (int idx = bufferSize - searchSpan - searchRadius - 1; idx < bufferSize - searchSpan + searchRadius - 1; idx++) {

                    diffSign = 0;
                    for (int i = 1; i <= 5; i++) {
                        diffSign += 2 * rrBufferB[idx];
                        diffSign -= rrBufferB[idx + i * 1];
                        diffSign -= rrBufferB[idx - i * 1];
                    }
                    if (diffSign > 0) {
                        diffSign = 1;
                    } else {
                        diffSign = 0;
                    }

                    if (bestValue < rrBufferB[idx] && diffSign == 1) {
                        bestValue = rrBufferB[idx];
                        // 更新最大值
                        bestIndex = idx;
                        // 更新最大值索引
                    }
                }
            } else {
                bestValue = rrBufferB[searchStart];
                // 初始最小值 = 窗口起点值
                bestIndex = searchStart;
                // 初始起点 = 窗口起点
                for (int idx = bufferSize - searchSpan - searchRadius - 1; idx < bufferSize - searchSpan + searchRadius - 1; idx++) {

                    diffSign = 0;
                    for (int i = 1; i <= 5; i++) {
                        diffSign += 2 * rrBufferB[idx];
                        diffSign -= rrBufferB[idx + i * 1];
                        diffSign -= rrBufferB[idx - i * 1];
                    }
                    if (diffSign > 0) {
                        diffSign = 1;
                    } else {
                        diffSign = 0;
                    }
                    if (bestValue > rrBufferB[idx] && diffSign == 0) {
                        bestValue = rrBufferB[idx];
                        // 更新最小值
                        bestIndex = idx;
                        // 更新最小值索引
                    }
                }
            }
            channelHr1 = callCount + bestIndex - bufferSize;
            channelHr[1] = channelHr1;
        }
        //============================================================================================================
// 2) 通道 2
//============================================================================================================
        if (channelFlag[2] == 1) {
            // Channel 2 uses the same search on its own buffers.
            Log.i("blb", "start index 2");
            candidateFlag[2] = 1;
            //2100 个点的信号，按时间顺序展开后做峰谷分析
            for (int i = 0; i < bufferSize; i++) {
                if (i <= sampleIndex) {
                    rrBufferC[bufferSize - sampleIndex - 1 + i] = rawBufferC[i];
                } else {
                    rrBufferC[i - sampleIndex - 1] = rawBufferC[i];
                }
            }
            searchStart = bufferSize - searchSpan;
            bestValue = 0;
            bestIndex = 0;
            int sum = 0;

            for (int i = bufferSize - searchSpan - searchRadius - searchSpan / 2 - 1; i < bufferSize - searchSpan + searchRadius + searchSpan / 2 - 1; i++) {
                sum += rrBufferC[i];
            }
            averageLevel = sum / ((bufferSize - searchSpan + searchRadius + searchSpan / 2 - 1) - (bufferSize - searchSpan - searchRadius - searchSpan / 2 - 1)); // 计算平均值

            // 在窗口内寻找“最大值的索引”
            candidateLow = bufferSize - searchSpan - searchRadius;
            for (int idx = bufferSize - searchSpan - searchRadius - 1; idx < bufferSize - searchSpan + searchRadius - 1; idx++) {
                if (rrBufferC[idx] > rrBufferC[candidateLow]) {

                    candidateLow = idx;
                }
            }

            // 在窗口内寻找“最小值的索引”
            candidateHigh = bufferSize - searchSpan - searchRadius;
            for (int idx = bufferSize - searchSpan - searchRadius - 1; idx < bufferSize - searchSpan + searchRadius - 1; idx++) {
                if (rrBufferC[idx] < rrBufferC[candidateHigh]) {
                    candidateHigh = idx;
                }
            }
            // 判定取谷值还是取峰值
            isValidPeak = false;

            highValue = rrBufferC[candidateLow];
            lowValue = rrBufferC[candidateHigh];
            if ((highValue + lowValue >= 2 * averageLevel) || (highValue - averageLevel > 25 && highValue - averageLevel > (averageLevel - lowValue) * 2 / 3))
                isValidPeak = false;
            else isValidPeak = true;
            if (!isValidPeak) {
                bestValue = rrBufferC[searchStart];
                // 初始最大值 = 窗口起点值
                bestIndex = searchStart;
                // 初始起点 = 窗口起点
                for (int idx = bufferSize - searchSpan - searchRadius - 1; idx < bufferSize - searchSpan + searchRadius - 1; idx++) {

                    diffSign = 0;
                    for (int i = 1; i <= 5; i++) {
                        diffSign += 2 * rrBufferC[idx];
                        diffSign -= rrBufferC[idx + i * 1];
                        diffSign -= rrBufferC[idx - i * 1];
                    }
                    if (diffSign > 0) {
                        diffSign = 1;
                    } else {
                        diffSign = 0;
                    }

                    if (bestValue < rrBufferC[idx] && diffSign == 1) {
                        bestValue = rrBufferC[idx];
                        // 更新最大值
                        bestIndex = idx;
                        // 更新最大值索引
                    }
                }
            } else {
                bestValue = rrBufferC[searchStart];
                // 初始最小值 = 窗口起点值
                bestIndex = searchStart;
                // 初始起点 = 窗口起点
                for (int idx = bufferSize - searchSpan - searchRadius - 1; idx < bufferSize - searchSpan + searchRadius - 1; idx++) {

                    diffSign = 0;
                    for (int i = 1; i <= 5; i++) {
                        diffSign += 2 * rrBufferC[idx];
                        diffSign -= rrBufferC[idx + i * 1];
                        diffSign -= rrBufferC[idx - i * 1];
                    }
                    if (diffSign > 0) {
                        diffSign = 1;
                    } else {
                        diffSign = 0;
                    }
                    if (bestValue > rrBufferC[idx] && diffSign == 0) {
                        bestValue = rrBufferC[idx];
                        // 更新最小值
                        bestIndex = idx;
                        // 更新最小值索引
                    }
                }
            }
            channelHr2 = callCount + bestIndex - bufferSize;
            channelHr[2] = channelHr2;
        }
        //============================================================================================================
// 3) 通道 3
//============================================================================================================
        if (channelFlag[3] == 1) {
            // Channel 3 uses the same search on its own buffers.
            Log.i("blb", "start index 3");
            candidateFlag[3] = 1;
            //2100 个点的信号，按时间顺序展开后做峰谷分析
            for (int i = 0; i < bufferSize; i++) {
                if (i <= sampleIndex) {
                    rrBufferD[bufferSize - sampleIndex - 1 + i] = rawBufferD[i];
                } else {
                    rrBufferD[i - sampleIndex - 1] = rawBufferD[i];
                }
            }
            searchStart = bufferSize - searchSpan;
            bestValue = 0;
            bestIndex = 0;
            int sum = 0;

            for (int i = bufferSize - searchSpan - searchRadius - searchSpan / 2 - 1; i < bufferSize - searchSpan + searchRadius + searchSpan / 2 - 1; i++) {
                sum += rrBufferD[i];
            }
            averageLevel = sum / ((bufferSize - searchSpan + searchRadius + searchSpan / 2 - 1) - (bufferSize - searchSpan - searchRadius - searchSpan / 2 - 1)); // 计算平均值


            // 在窗口内寻找“最大值的索引”
            candidateLow = bufferSize - searchSpan - searchRadius;
            for (int idx = bufferSize - searchSpan - searchRadius - 1; idx < bufferSize - searchSpan + searchRadius - 1; idx++) {
                if (rrBufferD[idx] > rrBufferD[candidateLow]) {

                    candidateLow = idx;
                }
            }

            // 在窗口内寻找“最小值的索引”
            candidateHigh = bufferSize - searchSpan - searchRadius;
            for (int idx = bufferSize - searchSpan - searchRadius - 1; idx < bufferSize - searchSpan + searchRadius - 1; idx++) {
                if (rrBufferD[idx] < rrBufferD[candidateHigh]) {
                    candidateHigh = idx;
                }
            }
            // 判定取谷值还是取峰值
            isValidPeak = false;

            highValue = rrBufferD[candidateLow];
            lowValue = rrBufferD[candidateHigh];
            if ((highValue + lowValue >= 2 * averageLevel) || (highValue - averageLevel > 25 && highValue - averageLevel > (averageLevel - lowValue) * 2 / 3))
                isValidPeak = false;
            else isValidPeak = true;
            if (!isValidPeak) {
                bestValue = rrBufferD[searchStart];
                // 初始最大值 = 窗口起点值
                bestIndex = searchStart;
                // 初始起点 = 窗口起点
                for (int idx = bufferSize - searchSpan - searchRadius - 1; idx < bufferSize - searchSpan + searchRadius - 1; idx++) {

                    diffSign = 0;
                    for (int i = 1; i <= 5; i++) {
                        diffSign += 2 * rrBufferD[idx];
                        diffSign -= rrBufferD[idx + i * 1];
                        diffSign -= rrBufferD[idx - i * 1];
                    }
                    if (diffSign > 0) {
                        diffSign = 1;
                    } else {
                        diffSign = 0;
                    }

                    if (bestValue < rrBufferD[idx] && diffSign == 1) {
                        bestValue = rrBufferD[idx];
                        // 更新最大值
                        bestIndex = idx;
                        // 更新最大值索引
                    }
                }
            } else {
                bestValue = rrBufferD[searchStart];
                // 初始最小值 = 窗口起点值
                bestIndex = searchStart;
                // 初始起点 = 窗口起点
                for (int idx = bufferSize - searchSpan - searchRadius - 1; idx < bufferSize - searchSpan + searchRadius - 1; idx++) {

                    diffSign = 0;
                    for (int i = 1; i <= 5; i++) {
                        diffSign += 2 * rrBufferD[idx];
                        diffSign -= rrBufferD[idx + i * 1];
                        diffSign -= rrBufferD[idx - i * 1];
                    }
                    if (diffSign > 0) {
                        diffSign = 1;
                    } else {
                        diffSign = 0;
                    }
                    if (bestValue > rrBufferD[idx] && diffSign == 0) {
                        bestValue = rrBufferD[idx];
                        // 更新最小值
                        bestIndex = idx;
                        // 更新最小值索引
                    }
                }
            }
            channelHr3 = callCount + bestIndex - bufferSize;
            channelHr[3] = channelHr3;
        }
        /* 多通道心拍时刻融合 */
        activeChannels = 0;
        activeCount = 0;
        sumHeartRate = 0;
        for (int i = 0; i < channelHrTmp.length; i++) {
            channelHrTmp[i] = 0;
        }

        minHr = 10000;
        maxHr = 0;
        minHrChannel = 0;
        maxHrChannel = 0;
        candidateCount = 0;
        // 与上一心拍时刻过近的通道不参与
        for (int i = 0; i < 4; i++) {
            if (candidateFlag[i] == 1) {
                // A position within 49 samples of the last merged beat is dropped and its flag
                // cleared, so it cannot be counted twice.
                if (Math.abs(channelHr[i] - lastHr) > 49) {
                    activeChannels++;
                } else candidateFlag[i] = 0;

            }
        }
        maxIndex = 0;
        minIndex = 0;
        // Packs the remaining positions and finds the earliest and latest, along with their
        // channels and packed slots.
        for (int i = 0; i < 4; i++) {
            if (candidateFlag[i] == 1) {
                channelHrTmp[candidateCount] = channelHr[i];
                if (channelHr[i] < minHr) {
                    minHr = channelHr[i];
                    minHrChannel = i;
                    minIndex = candidateCount;
                }
                if (channelHr[i] > maxHr) {
                    maxHr = channelHr[i];
                    maxHrChannel = i;
                    maxIndex = candidateCount;
                }
                candidateCount++;
            }
        }
        // At least two channels must have pending positions; otherwise they stay flagged and wait
        // for a later call.
        if (activeChannels >= 2) {
            // 最早与最晚时刻相差过大时丢弃最早的通道
            if (channelHr[maxHrChannel] - channelHr[minHrChannel] > 50) {
                // For example, positions 4910 and 4970 are 60 apart, so the channel at 4910 is
                // dropped from the average.
                candidateFlag[minHrChannel] = 0;
            }
            // 累加剩余通道
            for (int i = 0; i < 4; i++) {

                if (candidateFlag[i] == 1) {
                    activeCount++;
                    sumHeartRate += channelHr[i];
                }
            }
            // Waits until more than 125 calls have passed since the merged position, which gives
            // slower channels time to report. The merged position must also be more than 80 past
            // lastHr; for example, a mean of 4910 needs sampleCounter above 5035.
            if (sampleCounter > (sumHeartRate / activeCount + 125) && sumHeartRate / activeCount > lastHr + 80) {
                // When channel 1 is among the kept channels, its own position is used instead of
                // the mean.
                if (candidateFlag[1] == 1) {
                    beatsDetected++;
                    beatTimes.add(channelHr[1]);

                    if (beatsDetected > 1) {
                        Log.i("blb", "start index 4");
                        // The rate is 30000 over the gap between the last two positions; for
                        // example, 4910 and 5410 give 60. Rates above 310, which means gaps under
                        // 97 samples, are not stored, but the position is still kept.
                        if ((beatCount == 0 && Math.floor(SAMPLE_RATE * 60 / (beatTimes.get(beatsDetected - 1) - beatTimes.get(beatsDetected - 1 - 1))) <= 310) || (beatCount > 0 && Math.floor(SAMPLE_RATE * 60 / (beatTimes.get(beatsDetected - 1) - beatTimes.get(beatsDetected - 1 - 1))) <= 310)) {

                            bpmHistory.add((int) Math.floor(SAMPLE_RATE * 60 / (beatTimes.get(beatsDetected - 1) - beatTimes.get(beatsDetected - 1 - 1))));
                            beatCount++;

                            hasResult = true;
                        }
                    }
                    // All flags clear once a merged beat is recorded, whether or not a rate was
                    // accepted.
                    for (int i = 0; i < 4; i++) {
                        candidateFlag[i] = 0;
                    }
                } else {
                    beatsDetected++;

                    // Without channel 1, the merged position is the integer mean of the kept
                    // channels.
                    beatTimes.add(sumHeartRate / activeCount);
                    if (beatsDetected > 1) {
                        Log.i("blb", "start index 5");
                        if ((beatCount == 0 && Math.floor(SAMPLE_RATE * 60 / (beatTimes.get(beatsDetected - 1) - beatTimes.get(beatsDetected - 1 - 1))) <= 310) || (beatCount > 0 && Math.floor(SAMPLE_RATE * 60 / (beatTimes.get(beatsDetected - 1) - beatTimes.get(beatsDetected - 1 - 1))) <= 310)) {
                            bpmHistory.add((int) Math.floor(SAMPLE_RATE * 60 / (beatTimes.get(beatsDetected - 1) - beatTimes.get(beatsDetected - 1 - 1))));

                            beatCount++;
                            hasResult = true;
                        }
                    }
                    for (int i = 0; i < 4; i++) {
                        candidateFlag[i] = 0;
                    }
                }
                // Every recorded position becomes the reference for the closeness and spacing
                // tests.
                lastHr = beatTimes.get(beatsDetected - 1);
            }
        }
        // Counted after fusion, which is why it trails callCount by one during the test above.
        sampleCounter++;
        if (hasResult && beatCount >= 1) {
            // The index of the newest rate counts from 0, so the first accepted rate returns {0,
            // bpm}.
            int N_N = beatCount - 1;
            int N = bpmHistory.get(N_N);
            int[] nc = {N_N, N};
            hasResult = false;
            return nc; // 只返回一组数
        } else {
            hasResult = false;
        }
        // Calls that add no rate return null, not an empty array.
        return null;
    }

    /**
     * 初始化各通道状态与历史缓冲
     */
    private void reset() {
        // Only runs on the first call, when fields still hold their initial values. Its effect is
        // that every channel starts active, with level, floor, threshold and peak at midLevel and
        // counters at zero.
        for (int i = 0; i < channelActive.length; i++) {
            channelActive[i] = true;
        }

        for (int i = 0; i < channelAge.length; i++) {
            channelAge[i] = 0;
        }

        for (int i = 0; i < channelLevel.length; i++) {
            channelLevel[i] = midLevel;
        }

        for (int i = 0; i < channelFloor.length; i++) {
            channelFloor[i] = midLevel;
            channelThreshold[i] = midLevel;
            channelPeak[i] = midLevel;
        }

        for (int i = 0; i < channelBeats.length; i++) {
            channelBeats[i] = 0;// 计数器清零
        }

        for (int k = 0; k < levelHistoryA.length; k++) {
            levelHistoryA[k] = 0;
            levelHistoryB[k] = 0;
            levelHistoryC[k] = 0;
            levelHistoryD[k] = 0;

        }

        // Starts the level-history ring at slot 0.
        historyWrite = 0;// 环形指针从 0 开始
        for (int i = 0; i < channelFlag.length; i++) {
            channelFlag[i] = 0;
        }
        for (int i = 0; i < 20; i++) {
            recentA[i] = 0;
            recentB[i] = 0;
            recentC[i] = 0;
            recentD[i] = 0;
        }
        for (int i = 0; i < 2; i++) {
            deltaA[i] = 0;
            deltaB[i] = 0;
            deltaC[i] = 0;
            deltaD[i] = 0;
        }
        for (int i = 0; i < 64; i++) {
            offsetRingA[i] = 0;
            offsetRingB[i] = 0;
            offsetRingC[i] = 0;
            offsetRingD[i] = 0;
        }
        meanOffsetA = 0;
        sumOffsetA = 0;
        avgOffsetA = 0;

        meanOffsetB = 0;
        sumOffsetB = 0;
        avgOffsetB = 0;

        meanOffsetC = 0;
        sumOffsetC = 0;
        avgOffsetC = 0;

        meanOffsetD = 0;
        sumOffsetD = 0;
        avgOffsetD = 0;

        for (int i = 0; i < bufferSize; i++) {
            rrBufferA[i] = 0;
            rrBufferB[i] = 0;
            rrBufferC[i] = 0;
            rrBufferD[i] = 0;
            rawBufferA[i] = 0;
            rawBufferB[i] = 0;
            rawBufferC[i] = 0;
            rawBufferD[i] = 0;
        }
        // Beat and rate counters start at 0, so the first merged beat has no interval and yields
        // no rate.
        beatsDetected = 0;
        sampleCounter = 0;
        beatCount = 0;
    }

    /**
     * Bubble sort into ascending order, done in place on the given array.
     */
    private int[] sortAscending(int[] arr) {
        int temp;
        // After pass i, the last i entries are in their final places, so each pass compares one
        // fewer pair.
        for (int i = 1; i < arr.length; i++) {
            for (int j = 0; j < arr.length - i; j++) {
                if (arr[j] > arr[j + 1]) {
                    temp = arr[j];
                    arr[j] = arr[j + 1];
                    arr[j + 1] = temp;
                }
            }
        }
        // Returns the same array it was given, now sorted.
        return arr;
    }
}
