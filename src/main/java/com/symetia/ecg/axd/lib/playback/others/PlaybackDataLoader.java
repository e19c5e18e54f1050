/*
 * Loads a multi-channel ECG recording from a file of little-endian 16-bit samples, filters it,
 * cuts it into fixed-size segments wrapped as EffectivePointData for playback, and derives
 * per-lead display ranges from those segments. One shared instance holds the filter objects, the
 * filter flags set through the setters, and the per-channel sample tables and ratios. Each loader
 * rebuilds its own table, so a row getter reflects only the most recent load that wrote that
 * table. Each loader reads the flags when it runs, so setFilterEnabled, setFilterMode,
 * setBandFilter and setNotchFilter must be called before a load to affect it. The range methods
 * take the list a loader returned and expect it to be non-empty.
 */
package com.symetia.ecg.axd.lib.playback.others;

import android.util.Log;

import com.symetia.ecg.axd.lib.collect.bean.EffectivePointData;
import com.symetia.ecg.axd.lib.playback.bean.MaxMinDigestEveryTime;
import com.symetia.ecg.axd.lib.playback.filter.BandPassFilter;
import com.symetia.ecg.axd.lib.playback.filter.BaselineFilter;

import heartrate.tools.ChartPoint;
import heartrate.tools.EcgFilter;
import heartrate.tools.HalfRateEcgFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The sample stream is handled as interleaved frames of channelCount values. The marker check
 * reads channels 0 and 11 at offsets 12*f and 12*f+11, the filters receive
 * shorts.length/channelCount as the frame count, and the leading cuts remove whole frames.
 */
public class PlaybackDataLoader {
    /**
     * Created lazily by getInstance; the constructor is private, so this is the only instance.
     */
    private static PlaybackDataLoader instance;
    /**
     * Set by both skip loaders to the index of the last per-channel sample placed in secondaryData
     * (segments*32-1); a load that stops before segmenting leaves the previous value.
     */
    private float secondRatio;
    /**
     * Same meaning as secondRatio, but set only by loadPointsWithMarks and describing primaryData.
     */
    private float firstRatio;
    /**
     * Indexed [channel][sample]; rebuilt only by loadPointsWithMarks, null while it reads and
     * after a missing file.
     */
    private short[][]primaryData;
    /**
     * Indexed [channel][sample]; written by both skip loaders, so whichever of them ran last owns
     * the contents.
     */
    private short[][] secondaryData;
    /**
     * Starts at -1 so no mode branch runs; only 1 and 2 select a mode filter in the loaders, which
     * force it to 0 whenever filterEnabled is true.
     */
    private int filterMode;//滤波模式
    private boolean bandFilterOn;//开启带通滤波
    private boolean notchFilterOn;//开启陷波滤波
    /**
     * True by default. While true, each loader applies only its fixed baseline or band-pass filter
     * and clears the three flags above, which also skips the leading-sample cut.
     */
    private boolean filterEnabled;
    /**
     * Used by loadPointsSkip9000 and loadPointsWithMarks; the setters keep its mode and switches
     * in step with filter1.
     */
    private EcgFilter filterBank;
    private int channelCount;
    /**
     * Only feeds segmentLength; the loaders take their own float decimation parameter, which
     * shadows this field when computing the time step.
     */
    private int decimation;
    private int segmentLength;
    private BandPassFilter bandPassFilter;
    private BaselineFilter baselineFilter;
    /**
     * Used only by loadPointsSkip4500, which pairs it with baselineFilter and a divisor of 250.
     */
    private HalfRateEcgFilter filter1;
    /**
     * init() is called on both filter objects here and nowhere else in this class, so every later
     * load reuses these objects.
     */
    private PlaybackDataLoader() {
        filterMode = -1;
        filterEnabled=true;
        channelCount=12;
        decimation=8;
        // 8 * 12 * 4 = 384 shorts per segment, which is 32 frames, i.e. 32 samples for each of the
        // 12 channels.
        segmentLength = decimation*channelCount*4;
        filterBank=new EcgFilter();
        filterBank.init();
        filter1=new HalfRateEcgFilter();
        filter1.init();
        bandPassFilter=new BandPassFilter();
        baselineFilter=new BaselineFilter();
    }

    /**
     * Creates the instance on first call, with no locking; later calls return the same object
     * together with any data and flags left by earlier calls.
     */
    public static PlaybackDataLoader getInstance() {
        if (instance == null) {
            instance = new PlaybackDataLoader();
        }
        return instance;
    }

    /**
     * Decodes byte pairs low byte first, so bytes 0x34, 0x12 become 0x1234 = 4660. b.length/2
     * floors, so an odd trailing byte is dropped. The copy into s yields the same values as ss.
     */
    private short[] bytesToShorts(byte[] b){
        short[] s = new short[b.length / 2];
        ShortBuffer sb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        short[] ss = new short[b.length/2];
        sb.get(ss);
        System.arraycopy(ss, 0, s, 0, ss.length);
        return s;
    }

    /**
     * A failing close is only printed, not rethrown, so the finally blocks in the loaders still
     * return their list.
     */
    private void closeStream(FileInputStream fis) {
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取数据文件，滤波后按段生成数据点；启用任一滤波时丢弃开头4500个点
     * @param  marks 未使用
     */
    public  List<EffectivePointData> loadPointsSkip4500(String dat, float decimation, float samplingRate, List<Integer> marks){
        // Cleared first so a missing file leaves it null and getSecondaryRow then throws
        // NullPointerException instead of returning an older recording.
        secondaryData=null;
        // Example: decimation 2 and samplingRate 250 give 2*250/250 = 2 x-units per sample, so
        // each 32-sample segment advances the x axis by 64.
        float timeStampStep=decimation*samplingRate/250;//产生x轴数据点用
        ArrayList<EffectivePointData> effectivePointDataArrayList=new ArrayList<>();
        File myFile = new File(dat);
        Log.i("lyj", myFile.exists()?"----------exist":"----------not exist");
        FileInputStream fis=null;
        try {
            fis=new FileInputStream(myFile);
        } catch (FileNotFoundException e) {
            Log.i("lyj", "---------exception: "+e);
            // A missing file returns an empty list; secondRatio keeps its previous value and
            // secondaryData stays null.
            return effectivePointDataArrayList;
        }
        try {
            byte[] buffer;
            short[] shorts;
            // The cap of 720000 bytes is 360000 shorts, i.e. 30000 frames of 12 channels; larger
            // files are read only up to that point.
            if(myFile.length()>720000)//截断读取
                buffer =new byte[720000];
            else
                buffer =new byte[(int)myFile.length()];
            Log.i("lyj", "--------buffer's length:"+ buffer.length+", myfile's length:"+ myFile.length());
            fis.read(buffer,0, buffer.length);

            // An odd file length loses its final byte here.
            shorts = bytesToShorts(buffer);


            // Clearing the flags means none of the branches below run and no leading samples are
            // cut. The fields stay cleared after the call, so after a later
            // setFilterEnabled(false) the setters must be called again to re-enable them.
            if (filterEnabled) {
                bandFilterOn = false;
                filterMode = 0;
                notchFilterOn = false;
                shorts = baselineFilter.filter(shorts);
                Log.i("blb", "blb band filter test-----");
            }
            // Reached only when filterEnabled is false, since otherwise the flag was just cleared.
            // The order is band, then the selected mode, then notch, all on filter1.
            if(bandFilterOn) {
                filter1.applyBandFilter(shorts,shorts.length/channelCount, channelCount);
            }
            // Modes 1 and 2 are exclusive; any other value, including 0 and the initial -1,
            // applies no mode filter.
            if(filterMode==1) {
                filter1.applyModeOneFilter(shorts, shorts.length / channelCount, channelCount);
            }else if(filterMode==2) {
                filter1.applyModeTwoFilter(shorts, shorts.length / channelCount, channelCount);
            }
            if(notchFilterOn) {
                filter1.applyNotchFilter(shorts,shorts.length/channelCount, channelCount);
            }

            // 启用任一滤波时去掉开头的4500个点
            if (bandFilterOn || notchFilterOn || filterMode == 1 || filterMode == 2) {
                // 4500 shorts is exactly 375 frames of 12, so channel alignment is kept. Input
                // shorter than 4500 values gives a negative size and throws
                // NegativeArraySizeException, which the IOException catch does not handle; the
                // finally still closes the stream.
                double temp = shorts.length-4500;
                short[] array = new short[(int)temp];
                System.arraycopy(shorts, 4500, array, 0, array.length);

                // This second copy holds the same values as array.
                shorts = new short[array.length];
                System.arraycopy(array,0,shorts,0, array.length);
            }

            // Column count is the frame count; for a capped 360000-short read that is 30000
            // columns.
            secondaryData=new short[channelCount][shorts.length/channelCount];
            Log.i("lyj", "all array's length:"+ shorts.length/channelCount+", original length:"+ shorts.length);
            float processTime=0;
            // The segment count floors: 360000/384 = 937 segments cover 359808 shorts. The last
            // 192 shorts (16 frames) are not segmented, so the last 16 columns of secondaryData
            // stay 0.
            for (int i = 0; i < shorts.length/(segmentLength); i++) {
                short[] arrays=new short[segmentLength];
                for (int j = 0; j < arrays.length; j++) {
                    arrays[j]=shorts[segmentLength*i+j];
                }
                // Each segment starts at the running processTime and spaces its samples by
                // timeStampStep.
                EffectivePointData effectivePointData=new EffectivePointData(arrays,processTime,timeStampStep,true);
                // Advances by 384*step/12 = 32 steps, the per-channel length of one segment.
                processTime=processTime+(segmentLength*timeStampStep)/channelCount;
                effectivePointDataArrayList.add(effectivePointData);
                // The per-lead arrays of segment i are written starting at column 384*i/12 = 32*i,
                // so consecutive segments fill secondaryData end to end.
                short[][] guides=effectivePointData.getDataFromPackage();
                Log.i("lyj", "------one guide.length:"+guides[0].length);
                for (int j = 0; j < guides.length; j++) {
                    for (int k = 0; k < guides[j].length; k++) {
                        secondaryData[j][segmentLength*i/channelCount+k]=guides[j][k];
                    }
                }
            }
            // processTime/step equals 32 * segments, so subtracting 1 gives the last sample index:
            // 937 segments give 29983. With no full segment the ratio is -1.
            secondRatio=processTime/timeStampStep-1;
        } catch (IOException e) {
            // If read throws, no segment has been built yet, so the empty list is returned and
            // secondaryData stays null.
            e.printStackTrace();
        } finally {
            closeStream(fis);
        }
        Log.i("lyj", "--------size:"+effectivePointDataArrayList.size());
        return effectivePointDataArrayList;
    }

    /**
     * 读取数据文件，滤波后按段生成数据点；启用任一滤波时丢弃开头9000个点
     * @param  marks 未使用
     */
    public  List<EffectivePointData> loadPointsSkip9000(String dat, float decimation, float samplingRate, List<Integer> marks){
        // Same flow as loadPointsSkip4500, except that it uses a 500 divisor, bandPassFilter with
        // filterBank, and a 9000-value cut; it shares secondaryData and secondRatio with that
        // method.
        secondaryData=null;
        // Example: decimation 2 and samplingRate 500 give a step of 2*500/500 = 2; the same inputs
        // to loadPointsSkip4500 would give 4.
        float timeStampStep=decimation*samplingRate/500;//产生x轴数据点用
        ArrayList<EffectivePointData> effectivePointDataArrayList=new ArrayList<>();
        File myFile = new File(dat);
        Log.i("lyj", myFile.exists()?"----------exist":"----------not exist");
        FileInputStream fis=null;
        try {
            fis=new FileInputStream(myFile);
        } catch (FileNotFoundException e) {
            Log.i("lyj", "---------exception: "+e);
            return effectivePointDataArrayList;
        }
        try {
            byte[] buffer;
            short[] shorts;
            if(myFile.length()>720000)//截断读取
                buffer =new byte[720000];
            else
                buffer =new byte[(int)myFile.length()];
            Log.i("lyj", "--------buffer's length:"+ buffer.length+", myfile's length:"+ myFile.length());
            fis.read(buffer,0, buffer.length);

            shorts = bytesToShorts(buffer);

            if (filterEnabled) {
                bandFilterOn = false;
                filterMode = 0;
                notchFilterOn = false;
                // Unlike loadPointsSkip4500, this default path uses bandPassFilter rather than
                // baselineFilter.
                shorts = bandPassFilter.filter(shorts);
                Log.i("blb", "blb band filter test-----");
            }
            if(bandFilterOn) {
                // These optional stages run on filterBank, and only after setFilterEnabled(false).
                filterBank.applyBandFilter(shorts,shorts.length/channelCount, channelCount);
            }
            if(filterMode==1) {
                filterBank.applyModeOneFilter(shorts, shorts.length / channelCount, channelCount);
            }else if(filterMode==2) {
                filterBank.applyModeTwoFilter(shorts, shorts.length / channelCount, channelCount);
            }
            if(notchFilterOn) {
                filterBank.applyNotchFilter(shorts,shorts.length/channelCount, channelCount);
            }

            // 启用任一滤波时去掉开头的9000个点
            if (bandFilterOn || notchFilterOn || filterMode == 1 || filterMode == 2) {
                // 9000 shorts is exactly 750 frames of 12; input shorter than that throws
                // NegativeArraySizeException.
                double temp = shorts.length-9000;
                short[] array = new short[(int)temp];
                System.arraycopy(shorts, 9000, array, 0, array.length);

                shorts = new short[array.length];
                System.arraycopy(array,0,shorts,0, array.length);
            }

            secondaryData=new short[channelCount][shorts.length/channelCount];
            Log.i("lyj", "all array's length:"+ shorts.length/channelCount+", original length:"+ shorts.length);
            float processTime=0;
            for (int i = 0; i < shorts.length/(segmentLength); i++) {
                short[] arrays=new short[segmentLength];
                for (int j = 0; j < arrays.length; j++) {
                    arrays[j]=shorts[segmentLength*i+j];
                }
                EffectivePointData effectivePointData=new EffectivePointData(arrays,processTime,timeStampStep,true);
                processTime=processTime+(segmentLength*timeStampStep)/channelCount;
                effectivePointDataArrayList.add(effectivePointData);
                short[][] guides=effectivePointData.getDataFromPackage();
                Log.i("lyj", "------one guide.length:"+guides[0].length);
                for (int j = 0; j < guides.length; j++) {
                    for (int k = 0; k < guides[j].length; k++) {
                        secondaryData[j][segmentLength*i/channelCount+k]=guides[j][k];
                    }
                }
            }
            // Overwrites any ratio left by loadPointsSkip4500, since both write the same field.
            secondRatio=processTime/timeStampStep-1;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(fis);
        }
        Log.i("lyj", "--------size:"+effectivePointDataArrayList.size());
        return effectivePointDataArrayList;
    }

    /**
     * Returns {trimmed mean of the block maxima, trimmed mean of the block minima}. It drops the
     * two largest maxima and the two smallest minima, then divides by size-2. Example: maxima
     * 1,2,3,10,20 give (1+2+3)/3 = 2, and minima -20,-10,-3,-2,-1 give (-3-2-1)/3 = -2.
     */
    private float[] computeTrimmedRanges(List<MaxMinDigestEveryTime> statistics){
        float[][]sources=new float[statistics.size()][2];
        for (int i = 0; i < statistics.size(); i++) {
            sources[i][0]=statistics.get(i).getMaxData();
            sources[i][1]=statistics.get(i).getMinData();

        }

        // Bubble sort, ascending, done on the max column and min column independently, so after
        // sorting a row no longer pairs a block's max with its own min.
        for (int i = 1; i < statistics.size(); i++) {
            for (int j = 0; j < statistics.size()-i; j++) {
                if(sources[j][0]>sources[j+1][0]){
                    float temp=sources[j+1][0];
                    sources[j+1][0]=sources[j][0];
                    sources[j][0]=temp;
                }if(sources[j][1]>sources[j+1][1]){
                    float temp=sources[j+1][1];
                    sources[j+1][1]=sources[j][1];
                    sources[j][1]=temp;
                }
            }
        }
        float[]trimmedRange=new float[2];
        float tempMax=0;
        float tempMin=0;
        // Maxima are summed below index size-2 and minima above index 1, which removes the two
        // extremes on the outer side of each column.
        for (int i = 0; i < statistics.size(); i++) {
            if(i<statistics.size()-2) {
                tempMax = tempMax + sources[i][0];
            }if(i>1){
                tempMin = tempMin + sources[i][1];
            }
        }
        // With exactly two entries both sums are empty and 0f/0 gives NaN; three or more entries
        // are needed for a finite result.
        trimmedRange[0]=tempMax/(statistics.size()-2);
        trimmedRange[1]=tempMin/(statistics.size()-2);
        // The log reads indexes size-1, size-2 and 1, so a list with fewer than two entries throws
        // ArrayIndexOutOfBoundsException here.
        Log.i("lyj", "-------source data size:"+statistics.size()+", after selected max:"+trimmedRange[0]+", min:"+trimmedRange[1]
                +", first max:"+sources[statistics.size()-1][0]+", second max:"+sources[statistics.size()-2][0]+", first min:"+sources[0][1]
                +", second min:"+sources[1][1]+", after select, "+trimmedRange[1]);
        for (int i = 0; i < statistics.size(); i++) {
            Log.i("lyj", "-----source min data:"+sources[i][1]);
        }
        return trimmedRange;
    }

    public  List<EffectivePointData> loadPointsWithMarks(String dat, float decimation, float samplingRate, List<Integer> marks){
        // Same read, filter and segment flow as loadPointsSkip9000, with a 500 divisor, but it
        // also collects marker groups, never cuts leading samples, and writes primaryData and
        // firstRatio.
        primaryData=null;
        float timeStampStep=decimation*samplingRate/500;//产生x轴数据点用
        ArrayList<EffectivePointData> effectivePointDataArrayList=new ArrayList<>();
        File myFile = new File(dat);
        Log.i("lyj", myFile.exists()?"----------exist":"----------not exist");
        FileInputStream fis=null;
        try {
            fis=new FileInputStream(myFile);
        } catch (FileNotFoundException e) {
            Log.i("lyj", "---------exception: "+e);
            return effectivePointDataArrayList;
        }
        try {
            byte[] buffer;
            short[] shorts;
            if(myFile.length()>720000)//截断读取
                buffer =new byte[720000];
            else
                buffer =new byte[(int)myFile.length()];
            Log.i("lyj", "--------buffer's length:"+ buffer.length+", myfile's length:"+ myFile.length());
            fis.read(buffer,0, buffer.length);

            shorts = bytesToShorts(buffer);

            // A null list is replaced by a local one the caller never sees. A non-null list is
            // cleared and refilled in place, so anything the caller put in it beforehand is lost.
            if(marks==null){
                marks=new ArrayList<>();
            }
            marks.clear();

            // 每192个点为一组，两列均为1到16的序列时记为标记
            for (int i = 0; i < shorts.length/192; i++) {
                // A group is 192 shorts = 16 frames of 12. Group i matches when, for f = 0..15,
                // both channel 0 (offset 12f) and channel 11 (offset 12f+11) hold f+1. Example:
                // group 2 starts at 384 and checks 384, 396, ..., 564 and 395, ..., 575. Detection
                // runs on raw values before filtering. A segment of 384 is two groups, so mark i
                // lies in segment i/2.
                if (shorts[192 * i] == 1 && shorts[192 * i + 12] == 2 && shorts[192 * i + 24] == 3 && shorts[192 * i + 36] == 4
                        && shorts[192 * i + 48] == 5 && shorts[192 * i + 60] == 6
                        && shorts[192 * i + 72] == 7 && shorts[192 * i + 84] == 8
                        && shorts[192 * i + 96] == 9 && shorts[192 * i + 108] == 10
                        && shorts[192 * i + 120] == 11 && shorts[192 * i + 132] == 12
                        && shorts[192 * i + 144] == 13 && shorts[192 * i + 156] == 14
                        && shorts[192 * i + 168] == 15 && shorts[192 * i + 180] == (short)16

                        && shorts[192 * i + 11] == 1 && shorts[192 * i + 23] == 2 && shorts[192 * i + 35] == 3 && shorts[192 * i + 47] == 4
                        && shorts[192 * i + 59] == 5 && shorts[192 * i + 71] == 6
                        && shorts[192 * i + 83] == 7 && shorts[192 * i + 95] == 8
                        && shorts[192 * i + 107] == 9 && shorts[192 * i + 119] == 10
                        && shorts[192 * i + 131] == 11 && shorts[192 * i + 143] == 12
                        && shorts[192 * i + 155] == 13 && shorts[192 * i + 167] == 14
                        && shorts[192 * i + 179] == 15 && shorts[192 * i + 191] == (short)16
                        ){
                    marks.add(i);
                }
            }

            // With the default filterEnabled true, the flags are cleared exactly as in the other
            // loaders.
            if (filterEnabled) {
                bandFilterOn = false;
                filterMode = 0;
                notchFilterOn = false;
                shorts = bandPassFilter.filter(shorts);
                Log.i("blb", "blb band filter test-----");
            }
            if(bandFilterOn) {
                filterBank.applyBandFilter(shorts,shorts.length/channelCount, channelCount);

            }
            if(filterMode==1) {
                filterBank.applyModeOneFilter(shorts, shorts.length / channelCount, channelCount);
            }else if(filterMode==2) {
                filterBank.applyModeTwoFilter(shorts, shorts.length / channelCount, channelCount);
            }
            if(notchFilterOn) {
                filterBank.applyNotchFilter(shorts,shorts.length/channelCount, channelCount);
            }
            // With no leading cut, column c still matches frame c of the file, so mark i lines up
            // with column 16*i.
            primaryData=new short[channelCount][shorts.length/channelCount];
            Log.i("lyj", "all array's length:"+ shorts.length/channelCount+", original length:"+ shorts.length);
            float processTime=0;
            for (int i = 0; i < shorts.length/(segmentLength); i++) {
                short[] arrays=new short[segmentLength];
                for (int j = 0; j < arrays.length; j++) {
                    arrays[j]=shorts[segmentLength*i+j];
                }
                EffectivePointData effectivePointData=new EffectivePointData(arrays,processTime,timeStampStep,true);
                processTime=processTime+(segmentLength*timeStampStep)/channelCount;
                effectivePointDataArrayList.add(effectivePointData);
                short[][] guides=effectivePointData.getDataFromPackage();
                Log.i("lyj", "------one guide.length:"+guides[0].length);
                for (int j = 0; j < guides.length; j++) {
                    for (int k = 0; k < guides[j].length; k++) {
                        primaryData[j][segmentLength*i/channelCount+k]=guides[j][k];
                    }
                }
            }
            // 32 * segments - 1, as with secondRatio; for example 937 segments give 29983.
            firstRatio=processTime/timeStampStep-1;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(fis);
        }
        Log.i("lyj", "--------size:"+effectivePointDataArrayList.size());
        return effectivePointDataArrayList;
    }

    /**
     * @param  points
     * @return float[12][3] 12条导联的最大值、最小值及有效点数
     */
    public  float[][] computeChannelRanges(List<EffectivePointData> points){
        // Rows follow the lead order I, II, III, aVR, aVL, aVF, V1 to V6. Columns hold max, min
        // and the count of points whose flag is not -1, taken over every segment.
        float[][] ranges=new float[12][3];
        // An empty list throws IndexOutOfBoundsException here. Both max and min of each lead are
        // seeded with that lead's first value in the first segment, whether or not that point is
        // flagged -1.
        EffectivePointData effectivePointData=points.get(0);
        for (int i = 0; i < ranges.length; i++) {
            for (int j = 0; j < 2; j++) {
                switch (i){
                    case 0:ranges[0][j]=effectivePointData.getOneGuideData().get(0).getValue();
                        break;
                    case 1:ranges[1][j]=effectivePointData.getTwoGuideData().get(0).getValue();
                        break;
                    case 2:ranges[2][j]=effectivePointData.getThreeGuideData().get(0).getValue();
                        break;
                    case 3:ranges[3][j]=effectivePointData.getAVRGuideData().get(0).getValue();
                        break;
                    case 4:ranges[4][j]=effectivePointData.getAVLGuideData().get(0).getValue();
                        break;
                    case 5:ranges[5][j]=effectivePointData.getAVFGuideData().get(0).getValue();
                        break;
                    case 6:ranges[6][j]=effectivePointData.getV1GuideData().get(0).getValue();
                        break;
                    case 7:ranges[7][j]=effectivePointData.getV2GuideData().get(0).getValue();
                        break;
                    case 8:ranges[8][j]=effectivePointData.getV3GuideData().get(0).getValue();
                        break;
                    case 9:ranges[9][j]=effectivePointData.getV4GuideData().get(0).getValue();
                        break;
                    case 10:ranges[10][j]=effectivePointData.getV5GuideData().get(0).getValue();
                        break;
                    case 11:ranges[11][j]=effectivePointData.getV6GuideData().get(0).getValue();
                        break;
                }

            }
        }
        // Column 2 is already 0 after allocation; this keeps the count start explicit.
        for (int i = 0; i < ranges.length; i++) {
            ranges[i][2]=0;
        }
        // Example for one lead: seed 3, then values 3 (flag 0), -50 (flag -1) and 7 (flag 0) give
        // max 7, min 3 and count 2, because the flagged -50 is skipped.
        for (int i = 0; i < points.size(); i++) {
            EffectivePointData point=points.get(i);
            List<ChartPoint> arryas=point.getOneGuideData();
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                if(artchartData.getFlag()!=-1) {
                    ranges[0][2]=ranges[0][2]+1;
                    if (artchartData.getValue() > ranges[0][0]) {
                        ranges[0][0] = artchartData.getValue();
                    }
                    if (artchartData.getValue() < ranges[0][1]) {
                        ranges[0][1] = artchartData.getValue();
                    }
                }
            }

            // The same update is repeated for each remaining lead, each using its own row in
            // ranges.
            arryas=point.getTwoGuideData();
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                if(artchartData.getFlag()!=-1) {
                    ranges[1][2]=ranges[1][2]+1;
                    if (artchartData.getValue() > ranges[1][0]) {
                        ranges[1][0] = artchartData.getValue();
                    }
                    if (artchartData.getValue() < ranges[1][1]) {
                        ranges[1][1] = artchartData.getValue();
                    }
                }
            }
            arryas=point.getThreeGuideData();
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                if(artchartData.getFlag()!=-1) {
                    ranges[2][2]=ranges[2][2]+1;
                    if (artchartData.getValue() > ranges[2][0]) {
                        ranges[2][0] = artchartData.getValue();
                    }
                    if (artchartData.getValue() < ranges[2][1]) {
                        ranges[2][1] = artchartData.getValue();
                    }
                }
            }
            arryas=point.getAVRGuideData();
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                if(artchartData.getFlag()!=-1) {
                    ranges[3][2]=ranges[3][2]+1;
                    if (artchartData.getValue() > ranges[3][0]) {
                        ranges[3][0] = artchartData.getValue();
                    }
                    if (artchartData.getValue() < ranges[3][1]) {
                        ranges[3][1] = artchartData.getValue();
                    }
                }
            }
            arryas=point.getAVLGuideData();
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                if(artchartData.getFlag()!=-1) {
                    ranges[4][2]=ranges[4][2]+1;
                    if (artchartData.getValue() > ranges[4][0]) {
                        ranges[4][0] = artchartData.getValue();
                    }
                    if (artchartData.getValue() < ranges[4][1]) {
                        ranges[4][1] = artchartData.getValue();
                    }
                }
            }
            arryas=point.getAVFGuideData();
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                if(artchartData.getFlag()!=-1) {
                    ranges[5][2]=ranges[5][2]+1;
                    if (artchartData.getValue() > ranges[5][0]) {
                        ranges[5][0] = artchartData.getValue();
                    }
                    if (artchartData.getValue() < ranges[5][1]) {
                        ranges[5][1] = artchartData.getValue();
                    }
                }
            }
            // V1 to V6 fill rows 6 to 11, after the six limb leads.
            arryas=point.getV1GuideData();
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                if(artchartData.getFlag()!=-1) {
                    ranges[6][2]=ranges[6][2]+1;
                    if (artchartData.getValue() > ranges[6][0]) {
                        ranges[6][0] = artchartData.getValue();
                    }
                    if (artchartData.getValue() < ranges[6][1]) {
                        ranges[6][1] = artchartData.getValue();
                    }
                }
            }
            arryas=point.getV2GuideData();
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                if(artchartData.getFlag()!=-1) {
                    ranges[7][2]=ranges[7][2]+1;
                    if (artchartData.getValue() > ranges[7][0]) {
                        ranges[7][0] = artchartData.getValue();
                    }
                    if (artchartData.getValue() < ranges[7][1]) {
                        ranges[7][1] = artchartData.getValue();
                    }
                }
            }
            arryas=point.getV3GuideData();
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                if(artchartData.getFlag()!=-1) {
                    ranges[8][2]=ranges[8][2]+1;
                    if (artchartData.getValue() > ranges[8][0]) {
                        ranges[8][0] = artchartData.getValue();
                    }
                    if (artchartData.getValue() < ranges[8][1]) {
                        ranges[8][1] = artchartData.getValue();
                    }
                }
            }
            arryas=point.getV4GuideData();
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                if(artchartData.getFlag()!=-1) {
                    ranges[9][2]=ranges[9][2]+1;
                    if (artchartData.getValue() > ranges[9][0]) {
                        ranges[9][0] = artchartData.getValue();
                    }
                    if (artchartData.getValue() < ranges[9][1]) {
                        ranges[9][1] = artchartData.getValue();
                    }
                }
            }
            arryas=point.getV5GuideData();
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                if(artchartData.getFlag()!=-1) {
                    ranges[10][2]=ranges[10][2]+1;
                    if (artchartData.getValue() > ranges[10][0]) {
                        ranges[10][0] = artchartData.getValue();
                    }
                    if (artchartData.getValue() < ranges[10][1]) {
                        ranges[10][1] = artchartData.getValue();
                    }
                }
            }
            arryas=point.getV6GuideData();
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                if(artchartData.getFlag()!=-1) {
                    ranges[11][2]=ranges[11][2]+1;
                    if (artchartData.getValue() > ranges[11][0]) {
                        ranges[11][0] = artchartData.getValue();
                    }
                    if (artchartData.getValue() < ranges[11][1]) {
                        ranges[11][1] = artchartData.getValue();
                    }
                }
            }
        }
        return ranges;
    }

    /**
     * @param  guideData 每行为[最大值, 最小值]
     * @return 各行最大值与最小值之差中的最大者
     */
    public  float maxAmplitude(float[][] guideData){
        // Starts at 0, so an empty array or rows whose max is below their min yield 0. Column 2 of
        // each row is ignored. Example: rows {5,-3} and {2,1} give spans 8 and 1, so the result is
        // 8.
        float result=0;
        for (int i = 0; i < guideData.length; i++) {
            float tempResult=guideData[i][0]-guideData[i][1];
            Log.i("lyj", "----------tempResult:"+tempResult);
            if(tempResult>result){
                result=tempResult;
            }
        }
        return result;
    }

    /**
     * Returns the stored row itself, so changes made by the caller alter secondaryData. Before any
     * skip load, or after a missing file, this throws NullPointerException; a row outside 0..11
     * throws ArrayIndexOutOfBoundsException.
     */
    public short[] getSecondaryRow(int row){
        return secondaryData[row];
    }

    /**
     * Same contract as getSecondaryRow but for primaryData, which only loadPointsWithMarks fills.
     */
    public short[] getPrimaryRow(int row){
        return primaryData[row];
    }

    /**
     * Splits the segments into blocks of 25 and records each lead's max and min per block, then
     * replaces each lead's range with computeTrimmedRanges over those blocks, which damps single
     * spikes. Column 2 counts non-flagged points across every segment.
     */
    public float[][] computeGuideStatistics(List<EffectivePointData> points){
        float[][] ranges=new float[12][3];
        List<MaxMinDigestEveryTime> oneGuideStatstics=new ArrayList<>();
        List<MaxMinDigestEveryTime> twoGuideStatstics=new ArrayList<>();
        List<MaxMinDigestEveryTime> threeGuideStatstics=new ArrayList<>();
        List<MaxMinDigestEveryTime> AVRGuideStatstics=new ArrayList<>();
        List<MaxMinDigestEveryTime> AVLGuideStatstics=new ArrayList<>();
        List<MaxMinDigestEveryTime> AVFGuideStatstics=new ArrayList<>();
        List<MaxMinDigestEveryTime> V1GuideStatstics=new ArrayList<>();
        List<MaxMinDigestEveryTime> V2GuideStatstics=new ArrayList<>();
        List<MaxMinDigestEveryTime> V3GuideStatstics=new ArrayList<>();
        List<MaxMinDigestEveryTime> V4GuideStatstics=new ArrayList<>();
        List<MaxMinDigestEveryTime> V5GuideStatstics=new ArrayList<>();
        List<MaxMinDigestEveryTime> V6GuideStatstics=new ArrayList<>();
        for (int i = 0; i < ranges.length; i++) {
            ranges[i][2]=0;
        }
        // One running max/min pair per lead, in the same order as the ranges rows; each pair is
        // reseeded at the start of every block of 25.
        float tempMax1=0,tempMin1=0,tempMax2=0,tempMin2=0,tempMax3=0,tempMin3=0,
                tempMax4=0,tempMin4=0,tempMax5=0,tempMin5=0,tempMax6=0,tempMin6=0,
                tempMax7=0,tempMin7=0,tempMax8=0,tempMin8=0,tempMax9=0,tempMin9=0,
                tempMax10=0,tempMin10=0,tempMax11=0,tempMin11=0,tempMax12=0,tempMin12=0;
        for (int i = 0; i < points.size(); i++) {
            EffectivePointData point=points.get(i);
            int count;
//取一导
            List<ChartPoint> arryas=point.getOneGuideData();
            // count >= 1 means i >= 25, so a finished block is pushed at i = 25, 50, 75 and so on,
            // before the pair is reseeded from the first value of the new block, flagged or not.
            count=i/25;
            if(count>=1){
                if(i%25==0){
                    oneGuideStatstics.add(new MaxMinDigestEveryTime(tempMax1,tempMin1));
                }
            }
            if(i%25==0){
                tempMax1=arryas.get(0).getValue();
                tempMin1=arryas.get(0).getValue();
            }
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                // Flagged -1 points neither count nor move the block's max or min; the reseed
                // value above still counts toward them.
                if(artchartData.getFlag()!=-1) {
                    ranges[0][2]=ranges[0][2]+1;
                    if (artchartData.getValue() > tempMax1) {
                        tempMax1 = artchartData.getValue();
                    }
                    if (artchartData.getValue() < tempMin1) {
                        tempMin1 = artchartData.getValue();
                    }
                }
            }
//取二导
            count=i/25;
            arryas=point.getTwoGuideData();
            // The remaining leads use the same push-then-reseed order as lead one; pushing before
            // reseeding is what stores the previous block and not the current one.
            if(i%25==0){
                if(count>=1){
                    twoGuideStatstics.add(new MaxMinDigestEveryTime(tempMax2,tempMin2));
                }
                tempMax2=arryas.get(0).getValue();
                tempMin2=arryas.get(0).getValue();
            }
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                if(artchartData.getFlag()!=-1) {
                    ranges[1][2]=ranges[1][2]+1;
                    if (artchartData.getValue() > tempMax2) {
                        tempMax2 = artchartData.getValue();
                    }
                    if (artchartData.getValue() < tempMin2) {
                        tempMin2 = artchartData.getValue();
                    }
                }
            }
//取三导
            count=i/25;
            arryas=point.getThreeGuideData();
            if(i%25==0){
                if(count>=1){
                    threeGuideStatstics.add(new MaxMinDigestEveryTime(tempMax3,tempMin3));
                }
                tempMax3=arryas.get(0).getValue();
                tempMin3=arryas.get(0).getValue();
            }
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                if(artchartData.getFlag()!=-1) {
                    ranges[2][2]=ranges[2][2]+1;
                    if (artchartData.getValue() > tempMax3) {
                        tempMax3 = artchartData.getValue();
                    }
                    if (artchartData.getValue() < tempMin3) {
                        tempMin3 = artchartData.getValue();
                    }
                }
            }
//取AVR
            count=i/25;
            arryas=point.getAVRGuideData();
            if(i%25==0){
                if(count>=1){
                    AVRGuideStatstics.add(new MaxMinDigestEveryTime(tempMax4,tempMin4));
                }
                tempMax4=arryas.get(0).getValue();
                tempMin4=arryas.get(0).getValue();
            }
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                if(artchartData.getFlag()!=-1) {
                    ranges[3][2]=ranges[3][2]+1;
                    if (artchartData.getValue() > tempMax4) {
                        tempMax4 = artchartData.getValue();
                    }
                    if (artchartData.getValue() < tempMin4) {
                        tempMin4 = artchartData.getValue();
                    }
                }
            }
//取AVL
            count=i/25;
            arryas=point.getAVLGuideData();
            if(i%25==0){
                if(count>=1){
                    AVLGuideStatstics.add(new MaxMinDigestEveryTime(tempMax5,tempMin5));
                }
                tempMax5=arryas.get(0).getValue();
                tempMin5=arryas.get(0).getValue();
            }
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                if(artchartData.getFlag()!=-1) {
                    ranges[4][2]=ranges[4][2]+1;
                    if (artchartData.getValue() > tempMax5) {
                        tempMax5 = artchartData.getValue();
                    }
                    if (artchartData.getValue() < tempMin5) {
                        tempMin5 = artchartData.getValue();
                    }
                }
            }
//取AVF
            count=i/25;
            arryas=point.getAVFGuideData();
            if(i%25==0){
                if(count>=1){
                    AVFGuideStatstics.add(new MaxMinDigestEveryTime(tempMax6,tempMin6));
                }
                tempMax6=arryas.get(0).getValue();
                tempMin6=arryas.get(0).getValue();
            }
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                if(artchartData.getFlag()!=-1) {
                    ranges[5][2]=ranges[5][2]+1;
                    if (artchartData.getValue() > tempMax6) {
                        tempMax6 = artchartData.getValue();
                    }
                    if (artchartData.getValue() < tempMin6) {
                        tempMin6 = artchartData.getValue();
                    }
                }
            }

//取V1
            count=i/25;
            arryas=point.getV1GuideData();
            if(i%25==0){
                if(count>=1){
                    V1GuideStatstics.add(new MaxMinDigestEveryTime(tempMax7,tempMin7));
                }
                tempMax7=arryas.get(0).getValue();
                tempMin7=arryas.get(0).getValue();
            }
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                if(artchartData.getFlag()!=-1) {
                    ranges[6][2]=ranges[6][2]+1;
                    if (artchartData.getValue() > tempMax7) {
                        tempMax7 = artchartData.getValue();
                    }
                    if (artchartData.getValue() < tempMin7) {
                        tempMin7 = artchartData.getValue();
                    }
                }
            }
//取V2
            count=i/25;
            arryas=point.getV2GuideData();
            if(i%25==0){
                if(count>=1){
                    V2GuideStatstics.add(new MaxMinDigestEveryTime(tempMax8,tempMin8));
                }
                tempMax8=arryas.get(0).getValue();
                tempMin8=arryas.get(0).getValue();
            }
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                if(artchartData.getFlag()!=-1) {
                    ranges[7][2]=ranges[7][2]+1;
                    if (artchartData.getValue() > tempMax8) {
                        tempMax8 = artchartData.getValue();
                    }
                    if (artchartData.getValue() < tempMin8) {
                        tempMin8 = artchartData.getValue();
                    }
                }
            }
//取V3
            count=i/25;
            arryas=point.getV3GuideData();
            if(i%25==0){
                if(count>=1){
                    V3GuideStatstics.add(new MaxMinDigestEveryTime(tempMax9,tempMin9));
                }
                tempMax9=arryas.get(0).getValue();
                tempMin9=arryas.get(0).getValue();
            }
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                if(artchartData.getFlag()!=-1) {
                    ranges[8][2]=ranges[8][2]+1;
                    if (artchartData.getValue() > tempMax9) {
                        tempMax9 = artchartData.getValue();
                    }
                    if (artchartData.getValue() < tempMin9) {
                        tempMin9 = artchartData.getValue();
                    }
                }
            }
//取V4
            count=i/25;
            arryas=point.getV4GuideData();
            if(i%25==0){
                if(count>=1){
                    V4GuideStatstics.add(new MaxMinDigestEveryTime(tempMax10,tempMin10));
                }
                tempMax10=arryas.get(0).getValue();
                tempMin10=arryas.get(0).getValue();
            }
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                if(artchartData.getFlag()!=-1) {
                    ranges[9][2]=ranges[9][2]+1;
                    if (artchartData.getValue() > tempMax10) {
                        tempMax10 = artchartData.getValue();
                    }
                    if (artchartData.getValue() < tempMin10) {
                        tempMin10 = artchartData.getValue();
                    }
                }
            }
//取V5
            count=i/25;
            arryas=point.getV5GuideData();
            if(i%25==0){
                if(count>=1){
                    V5GuideStatstics.add(new MaxMinDigestEveryTime(tempMax11,tempMin11));
                }
                tempMax11=arryas.get(0).getValue();
                tempMin11=arryas.get(0).getValue();
            }
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                if(artchartData.getFlag()!=-1) {
                    ranges[10][2]=ranges[10][2]+1;
                    if (artchartData.getValue() > tempMax11) {
                        tempMax11 = artchartData.getValue();
                    }
                    if (artchartData.getValue() < tempMin11) {
                        tempMin11 = artchartData.getValue();
                    }
                }
            }
//取V6
            count=i/25;
            arryas=point.getV6GuideData();
            if(i%25==0){
                if(count>=1){
                    V6GuideStatstics.add(new MaxMinDigestEveryTime(tempMax12,tempMin12));
                }
                tempMax12=arryas.get(0).getValue();
                tempMin12=arryas.get(0).getValue();
            }
            for (int j = 0; j < arryas.size(); j++) {
                ChartPoint artchartData=arryas.get(j);
                if(artchartData.getFlag()!=-1) {
                    ranges[11][2]=ranges[11][2]+1;
                    if (artchartData.getValue() > tempMax12) {
                        tempMax12 = artchartData.getValue();
                    }
                    if (artchartData.getValue() < tempMin12) {
                        tempMin12 = artchartData.getValue();
                    }
                }
            }
        }

        // The last block is never pushed after the loop. Example: 100 segments push at 25, 50 and
        // 75, giving 3 entries, and block 75 to 99 is dropped. With 3 entries the result is the
        // smallest block max and the largest block min. Up to 50 segments give at most one entry
        // and throw; 51 to 75 segments give two entries and NaN.
        float[]tempResult=computeTrimmedRanges(oneGuideStatstics);
        ranges[0][0]=tempResult[0];
        ranges[0][1]=tempResult[1];

        tempResult=computeTrimmedRanges(twoGuideStatstics);
        ranges[1][0]=tempResult[0];
        ranges[1][1]=tempResult[1];

        tempResult=computeTrimmedRanges(threeGuideStatstics);
        ranges[2][0]=tempResult[0];
        ranges[2][1]=tempResult[1];

        tempResult=computeTrimmedRanges(AVRGuideStatstics);
        ranges[3][0]=tempResult[0];
        ranges[3][1]=tempResult[1];

        tempResult=computeTrimmedRanges(AVLGuideStatstics);
        ranges[4][0]=tempResult[0];
        ranges[4][1]=tempResult[1];

        tempResult=computeTrimmedRanges(AVFGuideStatstics);
        ranges[5][0]=tempResult[0];
        ranges[5][1]=tempResult[1];

        tempResult=computeTrimmedRanges(V1GuideStatstics);
        ranges[6][0]=tempResult[0];
        ranges[6][1]=tempResult[1];

        tempResult=computeTrimmedRanges(V2GuideStatstics);
        ranges[7][0]=tempResult[0];
        ranges[7][1]=tempResult[1];

        tempResult=computeTrimmedRanges(V3GuideStatstics);
        ranges[8][0]=tempResult[0];
        ranges[8][1]=tempResult[1];

        tempResult=computeTrimmedRanges(V4GuideStatstics);
        ranges[9][0]=tempResult[0];
        ranges[9][1]=tempResult[1];

        tempResult=computeTrimmedRanges(V5GuideStatstics);
        ranges[10][0]=tempResult[0];
        ranges[10][1]=tempResult[1];

        tempResult=computeTrimmedRanges(V6GuideStatstics);
        ranges[11][0]=tempResult[0];
        ranges[11][1]=tempResult[1];

        // Rows 0 and 1 hold trimmed means, while column 2 still counts every non-flagged point,
        // including those in the dropped last block.
        return ranges;
    }

    /**
     * Any value is stored, but only 0, 1 and 2 are forwarded to both filter objects, and only 1
     * and 2 trigger a mode branch in the loaders. A load with filterEnabled true resets the field
     * to 0 without calling the filter objects.
     */
    public void setFilterMode(int mode) {
        filterMode = mode;
        if (mode == 0) {
            filterBank.selectModeOff();
            filter1.selectModeOff();
        } else if (mode == 1) {
            filterBank.selectModeOne();
            filter1.selectModeOne();
        } else if (mode == 2) {
            filterBank.selectModeTwo();
            filter1.selectModeTwo();
        }
    }

    /**
     * Forwards the switch to both filter objects so either loader family sees it; the loaders act
     * on it only when filterEnabled is false.
     */
    public void setBandFilter(boolean enabled) {
        bandFilterOn = enabled;
        if (enabled) {
            filterBank.enableBandFilter();
            filter1.enableBandFilter();
        } else {
            filterBank.disableBandFilter();
            filter1.disableBandFilter();
        }
    }

    /**
     * Same pattern as setBandFilter, applied to the notch stage, which runs last in each loader's
     * optional chain.
     */
    public void setNotchFilter(boolean enabled) {
        notchFilterOn = enabled;
        if (enabled) {
            filterBank.enableNotchFilter();
            filter1.enableNotchFilter();
        } else {
            filterBank.disableNotchFilter();
            filter1.disableNotchFilter();
        }
    }

    /**
     * Stored only and read at the start of the next load. True selects each loader's fixed filter
     * and clears the other flags; false lets the flags set through the setters take effect.
     */
    public void setFilterEnabled(boolean isDefaultShowOriginalWave) {
        filterEnabled = isDefaultShowOriginalWave;
    }

    /**
     * 0 until loadPointsWithMarks has built its segments; afterwards, the last sample index of
     * primaryData.
     */
    public float getFirstRatio(){
        return firstRatio;
    }

    /**
     * 0 until a skip loader has built its segments; afterwards, the last sample index of
     * secondaryData from the most recent of them.
     */
    public float getSecondRatio(){
        return secondRatio;
    }
}
