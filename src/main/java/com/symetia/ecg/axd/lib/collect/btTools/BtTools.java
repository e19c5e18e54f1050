/*
 * Turns lists of ECG packets into 12-lead binary files under BluetoothConfig.dataDirectory, and
 * drives one shared EcgFilterTools for live filtering. Each save or write method opens <name>.bin,
 * gets every package's 12-lead samples as bytes, appends them in list order, and returns the
 * absolute path, or an empty string on an IOException. The effective-package path derives the 12
 * leads itself with derive12Leads and interleaves them with toByteArray. The filter setters record
 * their setting and switch the matching filter in filterTools, which the private constructor
 * creates and initialises once; callers reach it through getInstance().
 */
package com.symetia.ecg.axd.lib.collect.btTools;

import android.os.Environment;
import android.util.Log;

import com.symetia.ecg.axd.lib.collect.bean.CompletePackageData;
import com.symetia.ecg.axd.lib.collect.bean.CompletePackageData2;
import com.symetia.ecg.axd.lib.collect.bean.CompletePackageData250Hz2;
import com.symetia.ecg.axd.lib.playback.bean.EffectivePackageData;

import heartrate.tools.EcgFilterTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.List;

public class BtTools {

    private static BtTools instance;

    private boolean baseFilterEnabled;
    private boolean filter50HzEnabled;
    //0: muscle filter off; 1: 25Hz filter; 2: 35Hz filter
    private int filterMode = 2;

    /**
     * One filter state is shared by the setters and filterSamples, so settings and filter history
     * persist for every caller of getInstance().
     */
    private EcgFilterTools filterTools;

    /**
     * The number of interleaved channels per frame that filterSamples assumes when it counts
     * frames.
     */
    private int channelCount = 8;

    private int leadCount = 12;

    /**
     * Evaluated from leadCount when the object is built: 12 * 32 = 384.
     */
    private int bufferSize = leadCount * 32;

    private BtTools() {
        filterTools = new EcgFilterTools();
        filterTools.initFilter();
    }

    /**
     * Creates the single instance on the first call; later calls return that same object with its
     * filter settings intact.
     */
    public static BtTools getInstance() {
        if (instance == null) {
            instance = new BtTools();
        }
        return instance;
    }

    /**
     * Any existing file of the same name is truncated and rewritten. An empty string is returned
     * when the external storage root does not exist, which is checked only after the directory
     * step. Unlike the instance save methods, this one leaves the list as it is.
     */
    public static String writeCompletePackages(String uri, List<CompletePackageData> completePkgs) {
        String path = "";

        File fBase = Environment.getExternalStorageDirectory();

        File tbasePath = new File(BluetoothConfig.dataDirectory);
        if(!tbasePath.exists())
            tbasePath.mkdir();
        File fFile = new File(tbasePath, uri+".bin");
        Log.i("lyj", "--------path:" + fBase.getAbsolutePath());
        if(!fBase.exists())
        {
            Log.i("lyj","------------SD card does not support");
            return "";
        }

        try {


            if(!fFile.exists())
                fFile.createNewFile();
            FileOutputStream op = new FileOutputStream(fFile);
            // The finally block closes the stream even when a write throws; the IOException then
            // reaches the outer catch and an empty string is returned.
            try {

            for (int j = 0; j < completePkgs.size(); j++) {
                CompletePackageData completePackage = completePkgs.get(j);
                byte[] array = completePackage.get12LeadDataByteArray(completePackage.get12LeadsDataFromSourceArray(completePackage.getDataFromPackage()));
                op.write(array);
                op.flush();
            }
            Log.i("lyj", "---------size before save:"+completePkgs.size());
            } finally {
                op.close();
            }


        } catch (IOException e) {

            e.printStackTrace();
            return "";

        }



        path = fFile.getAbsolutePath();
        return path;
    }

    // interleaves the channels sample by sample, little-endian
    public static byte[] toByteArray(short[][] shortArray)
    {
        ByteOrder order = ByteOrder.nativeOrder();

        short channelCount = (short) shortArray.length;
        // The output length is rows * length of row 0 * 2, so every row must be as long as row 0.
        byte[] byteArray = new byte[shortArray.length*shortArray[0].length*2];
        for(int i=0; i<shortArray.length; i++)
        {
            for(int j=0; j<shortArray[i].length; j++)
            {
                short s = shortArray[i][j];

                // Sample j of channel i goes to byte offset (j*channelCount+i)*2, low byte first.
                // With 12 channels, sample 0 of channel 1 lands at bytes 2 and 3, and sample 1 of
                // channel 0 at bytes 24 and 25.
                byteArray[j*channelCount*2+i*2] = (byte)  (s);
                byteArray[j*channelCount*2+1+i*2] = (byte)   (s >> 8);

            }
        }

        return byteArray;
    }


    /**
     * Same steps as writeCompletePackages but for CompletePackageData2, and null entries are
     * skipped instead of written.
     */
    public static String writeCompletePackages2(String uri, List<CompletePackageData2> completePkgs) {
        String path = "";

        File fBase = Environment.getExternalStorageDirectory();

        File tbasePath = new File(BluetoothConfig.dataDirectory);
        if(!tbasePath.exists())
            tbasePath.mkdir();
        File fFile = new File(tbasePath, uri+".bin");
        Log.i("lyj", "--------path:" + fBase.getAbsolutePath());
        if(!fBase.exists())
        {
            Log.i("lyj","------------SD card does not support");
            return "";
        }

        try {


            if(!fFile.exists())
                fFile.createNewFile();
            FileOutputStream op = new FileOutputStream(fFile);
            try {

            for (int j = 0; j < completePkgs.size(); j++) {
                CompletePackageData2 completePackage = completePkgs.get(j);
                if (completePackage == null) {
                    continue;
                }
                byte[] array = completePackage.get12LeadDataByteArray(completePackage.get12LeadsDataFromSourceArray(completePackage.getDataFromPackage()));

                op.write(array);
                op.flush();
            }
            Log.i("lyj", "---------size before save:"+completePkgs.size());
            } finally {
                op.close();
            }


        } catch (IOException e) {

            e.printStackTrace();
            return "";

        }



        path = fFile.getAbsolutePath();
        return path;
    }

    /**
     * Reads each pair of bytes as one little-endian short; with an odd length the last byte is
     * ignored, so 5 bytes give 2 shorts.
     */
    private short[] toShortArray(byte[] byteArray)
    {
        short[] shortArray = new short[byteArray.length/2];
        ByteBuffer bb = ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN);
        ShortBuffer sb = bb.asShortBuffer();
        short[] shortArrayTemp = new short[byteArray.length/2];
        sb.get(shortArrayTemp);

        System.arraycopy(shortArrayTemp, 0, shortArray, 0, shortArrayTemp.length);

        return shortArray;

    }

    public static short[][] derive12Leads(short[][] leadsOriginal)
    {
        short[][] leads12 = new short[12][leadsOriginal[0].length];
        int leadLength = leadsOriginal[0].length;
        for(int i=0; i<leads12.length; i++)
        {
            if(i==0 || i==1)
            {
                for(int j=0; j<leadLength; j++)
                {
                    leads12[i][j] = leadsOriginal[i][j];
                }
            }
            else if(i==2)
            {
                //ii-i
                for(int j=0; j<leadLength; j++)
                {
                    // The difference is computed as an int and narrowed to short, which keeps the
                    // low 16 bits: II=30000 and I=-10000 give 40000, which is stored as -25536.
                    leads12[i][j] = (short)(leadsOriginal[1][j]-leadsOriginal[0][j]);
                }
            }
            else if(i==3)
            {
                //AVR=-(i+ii)/2
                for(int j=0; j<leadLength; j++)
                {
                    // The product is a double and the cast truncates toward zero: I=1 and II=2
                    // give -1.5, which is stored as -1.
                    leads12[i][j] = (short)(-0.5 * (leadsOriginal[1][j]+leadsOriginal[0][j]));
                }
            }
            else if(i==4)
            {
                //avl=i-0.5ii
                for(int j=0; j<leadLength; j++)
                {
                    leads12[i][j] = (short)(leadsOriginal[0][j]-0.5*leadsOriginal[1][j]);
                }
            }
            else if(i==5)
            {
                //avf=ii-0.5i
                for(int j=0; j<leadLength; j++)
                {
                    leads12[i][j] = (short)(leadsOriginal[1][j]-0.5*leadsOriginal[0][j]);
                }
            }
            else {
                for(int j=0; j<leadLength; j++)
                {
                    leads12[i][j] = leadsOriginal[i-4][j];
                }
            }
        }

        return leads12;
    }

    /**
     * Writes each effective package as 12 interleaved leads. The list is emptied only after the
     * file is written and closed, so after an IOException it keeps its contents. There is no
     * storage-root check here.
     */
    public static String writeEffectivePackages(List<EffectivePackageData> effectLs, String pkgName)
    {
        String path = "";

        File tbasePath = new File(BluetoothConfig.dataDirectory);
        if(!tbasePath.exists())
            tbasePath.mkdir();

        File fFile = new File(tbasePath, pkgName+".bin");

        try {

            if(!fFile.exists())
                fFile.createNewFile();
            FileOutputStream op = new FileOutputStream(fFile);
            try {

            for (int j = 0; j < effectLs.size(); j++) {
                EffectivePackageData effectDt = effectLs.get(j);
                short[][] leadsOrigin = effectDt.getDataFromPackage();
                short[][] leads12 = derive12Leads(leadsOrigin);
                byte[] array = toByteArray(leads12);

                op.write(array);
                op.flush();
            }
            } finally {
                op.close();
            }
            effectLs.clear();

        } catch (IOException e) {

            e.printStackTrace();
            return "";

        }



        path = fFile.getAbsolutePath();
        return path;
    }

    /**
     * For each entry, gets its 12-lead samples, turns them into bytes and appends them; null
     * entries are logged and skipped. The list is cleared after a successful write, but left as it
     * is when an IOException returns an empty string.
     */
    public String save250HzPackages(List<CompletePackageData250Hz2> completePkgs, String uri) {
        String path = "";

        File fBase = Environment.getExternalStorageDirectory();

        File tbasePath = new File(BluetoothConfig.dataDirectory);
        if(!tbasePath.exists())
            tbasePath.mkdir();
        File fFile = new File(tbasePath, uri+".bin");

        try {


            if(!fFile.exists())
                fFile.createNewFile();
            FileOutputStream op = new FileOutputStream(fFile);
            try {
            Log.i("blb", "data source size:"+completePkgs.size());
            for (int j = 0; j < completePkgs.size(); j++) {
                CompletePackageData250Hz2 completePackage = completePkgs.get(j);
                if (completePackage != null) {
                    short[][] data12Leads = completePackage.get12LeadsDataFromSourceArray(completePackage.getDataFromPackage());
                    byte[] array = completePackage.get12LeadDataByteArray(data12Leads);
                    Log.i("blb", "temp 12 byte array:"+j+", ");
                    op.write(array);

                    op.flush();
                } else {
                    Log.i("blb", "temp 12 byte array list save no data:");
                }

            }
            Log.i("lyj", "---------size before save:"+completePkgs.size());
            } finally {
                op.close();
            }
            completePkgs.clear();


        } catch (IOException e) {

            e.printStackTrace();
            Log.i("blb", "write bytes to file error:"+e.getMessage());
            return "";

        }



        path = fFile.getAbsolutePath();
        return path;
    }

    //0: muscle filter off; 1: 25Hz filter on; 2: 35Hz filter on
    public void setFilterMode(int mode) {
        this.filterMode = mode;
        // Values other than 0, 1 and 2 are stored but switch no filter.
        if (mode == 0) {
            filterTools.setFilterMuscleOff();
        } else if (mode == 1) {
            filterTools.setFilter25HzOn();
        } else if (mode == 2) {
            filterTools.setFilter35HzOn();
        }
    }

    // a live session starts its filters from rest
    public void setRealTimeMode(boolean realTime) {
        // Passing false leaves the current filter state untouched.
        if (realTime) {
            filterTools.initFilter();
        }
    }

    // the powerline and baseline filters the live trace's footer names
    public void enableFiltering(boolean enabled) {
        // Both filters switch together; use the separate setters to set them apart.
        setBaseFilterEnabled(enabled);
        setFiftyHzFilterEnabled(enabled);
    }

    public void setBaseFilterEnabled(boolean enabled) {
        this.baseFilterEnabled = enabled;
        if (enabled) {
            filterTools.setFilterBaseOn();
        } else {
            filterTools.setFilterBaseOff();
        }
    }

    /**
     * Frame count is length / channelCount: 64 shorts give 8 frames, while 60 shorts give 7 frames
     * and leave the last 4 samples outside the count. The array passed in is returned, not a copy,
     * and frequencyMode is passed through unchanged.
     */
    public short[] filterSamples(short[] dataShort, int frequencyMode) {
        filterTools.filterRealTime(dataShort, dataShort.length / channelCount, frequencyMode);
        return dataShort;
    }

    public int getFilterMode() {
        return this.filterMode;
    }


    /**
     * Same steps and list handling as save250HzPackages, applied to CompletePackageData2 packages.
     */
    public String saveCompletePackages2(List<CompletePackageData2> completePkgs, String uri) {
        String path = "";

        File fBase = Environment.getExternalStorageDirectory();

        File tbasePath = new File(BluetoothConfig.dataDirectory);
        if(!tbasePath.exists())
            tbasePath.mkdir();
        File fFile = new File(tbasePath, uri+".bin");

        try {


            if(!fFile.exists())
                fFile.createNewFile();
            FileOutputStream op = new FileOutputStream(fFile);
            try {
            Log.i("blb", "data source size:"+completePkgs.size());
            for (int j = 0; j < completePkgs.size(); j++) {
                CompletePackageData2 completePackage = completePkgs.get(j);
                if (completePackage != null) {
                    short[][] data12Leads = completePackage.get12LeadsDataFromSourceArray(completePackage.getDataFromPackage());
                    byte[] array = completePackage.get12LeadDataByteArray(data12Leads);
                    Log.i("blb", "temp 12 byte array:"+j+", ");
                    op.write(array);

                    op.flush();
                } else {
                    Log.i("blb", "temp 12 byte array list save no data:");
                }

            }
            Log.i("lyj", "---------size before save:"+completePkgs.size());
            } finally {
                op.close();
            }
            completePkgs.clear();


        } catch (IOException e) {

            e.printStackTrace();
            Log.i("blb", "write bytes to file error:"+e.getMessage());
            return "";

        }



        path = fFile.getAbsolutePath();
        return path;
    }

    public void setFiftyHzFilterEnabled(boolean enabled) {
        this.filter50HzEnabled = enabled;
        if (enabled) {
            filterTools.setFilter50HzOn();
        } else {
            filterTools.setFilter50HzOff();
        }
    }

    public String saveAndCombinePackages(List<CompletePackageData> completePkgs, String uri) {
        String path = "";
        // Sized as packages * samples per lead of the first package * 2 bytes * 12 leads, so 10
        // packages of 250 samples give 60000 bytes; an empty list gives 0.
        byte[] allBytes = new byte[completePkgs.isEmpty() ? 0 : completePkgs.size() * completePkgs.get(0).getOneGuideDataSet().length * 2 * 12];
        File fBase = Environment.getExternalStorageDirectory();

        File tbasePath = new File(BluetoothConfig.dataDirectory);
        if(!tbasePath.exists())
            tbasePath.mkdir();
        File fFile = new File(tbasePath, uri+".bin");

        try {

            if(!fFile.exists()) {
                fFile.createNewFile();
            }

            FileOutputStream op = new FileOutputStream(fFile);
            try {


            for (int j = 0; j < completePkgs.size(); j++) {
                CompletePackageData completePackage = completePkgs.get(j);
                byte[] array = completePackage.get12LeadDataByteArray(completePackage.get12LeadsDataFromSourceArray(completePackage.getDataFromPackage()));
                // Each package's bytes are copied at offset array.length*j, so every package must
                // produce the same length that the buffer size assumes.
                System.arraycopy(array, 0, allBytes, array.length*j, array.length);
                op.write(array);
                op.flush();
            }
            Log.i("lyj", "---------size before save:"+completePkgs.size());
            } finally {
                op.close();
            }
            completePkgs.clear();

        } catch (IOException e) {

            e.printStackTrace();
            return "";

        }

        path = fFile.getAbsolutePath();
        short[] allHexValues = toShortArray(allBytes);
        // The buffer is decoded into shorts after the file is closed; dividing by leadCount gives
        // samples per lead, so 60000 bytes become 30000 shorts, or 2500 per lead.
        Log.i("lyj", "all array's length:"+allHexValues.length/leadCount+", original length:"+allHexValues.length);
        return path;
    }
}
