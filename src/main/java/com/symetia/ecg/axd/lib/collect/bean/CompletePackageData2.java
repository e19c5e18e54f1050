/*
 * Parses one fixed-layout ECG frame from a byte array and converts its samples between several
 * array shapes. The constructor reads header and trailer bytes at fixed offsets and copies the
 * sample block. It then decodes eight channels of sixteen signed 12-bit samples each into int
 * arrays, skipping any channel whose bit is set in the lead-off byte. getDataFromPackage gathers
 * those arrays into an 8-row short matrix, which the public helpers can interleave into byte
 * arrays, flatten, unflatten or expand to twelve rows. The hex helpers and the array converters
 * take their data as parameters and read no frame fields beyond LEADCOUNT.
 */
package com.symetia.ecg.axd.lib.collect.bean;

import android.util.Log;

import java.lang.reflect.Array;
import java.nio.ByteOrder;

public class CompletePackageData2 {
    // 8个导联
    private int LEADCOUNT = 8;
    private String Tag = "CompletePackageData";
    private byte mCheckBit;
    private byte mFrameTail;
    private byte mFrameSequence;
    private byte mInstructionCheckResult;
    /**
     * Bitmask with one bit per channel: 0x01 for the one-guide set, 0x02 for the two-guide set,
     * and 0x04 through 0x80 for the V1 to V6 sets. A set bit means that channel is not decoded and
     * its array stays all zeros.
     */
    private byte mLeadFall;
    private byte mPower;
    /**
     * Samples per channel in one frame, fixed at 16 by the constructor, so the sample block is 16
     * rows of 16 bytes.
     */
    private int mGuideDataLength;
    private int[] mOneGuideDataSet;
    private int[] mTwoGuideDataSet;
    private int[] mV1DataSet;
    private int[] mV2DataSet;
    private int[] mV3DataSet;
    private int[] mV4DataSet;
    private int[] mV5DataSet;
    private int[] mV6DataSet;
    /**
     * 258 bytes copied from totalData starting at index 6; assignDataSet reads only the first 256,
     * as 16 rows of eight two-byte channel samples.
     */
    private byte[] mEffectiveData;
    private byte[] mTotalData;
    private byte[] resultDataFormOfByte;

    /**
     * Expects totalData to hold at least 266 bytes: byte 2 is the sequence, byte 5 the instruction
     * result, bytes 6 onward the samples, then byte 262 lead-off, 263 power, 264 check and 265
     * tail. A shorter array makes System.arraycopy or one of the index reads throw.
     */
    public CompletePackageData2(byte[] totalData) {
        // 整包数据
        this.mTotalData = totalData;
        // 帧序号
        this.mFrameSequence = this.mTotalData[2];
        // 每个导联的采样点数
        this.mGuideDataLength = 16;
        // 指令解析成功否
        this.mInstructionCheckResult = this.mTotalData[5];
        // 有效数据
        mEffectiveData = new byte[16 * mGuideDataLength + 2];
        // The copy covers indices 6 to 263, so the last two bytes of mEffectiveData are the same
        // bytes later read as lead-off and power.
        System.arraycopy(mTotalData, 6, mEffectiveData, 0, 16 * mGuideDataLength
                + 2);
        // 导联脱落
        this.mLeadFall = this.mTotalData[mGuideDataLength * 16 + 5 + 1];
        // 电量
        this.mPower = this.mTotalData[mGuideDataLength * 16 + 5 + 2 + 1 - 1];
        // 校验位
        this.mCheckBit = this.mTotalData[mGuideDataLength * 16 + 5 + 2 + 1 + 1 - 1];
        // 帧结尾
        this.mFrameTail = this.mTotalData[mGuideDataLength * 16 + 5 + 2 + 1 + 1 + 1 - 1];
        // Arrays are allocated before assignDataSet runs because it writes into them; a channel
        // whose lead-off bit is set keeps these default zeros.
        mOneGuideDataSet = new int[mGuideDataLength];
        mTwoGuideDataSet = new int[mGuideDataLength];
        mV1DataSet = new int[mGuideDataLength];
        mV2DataSet = new int[mGuideDataLength];
        mV3DataSet = new int[mGuideDataLength];
        mV4DataSet = new int[mGuideDataLength];
        mV5DataSet = new int[mGuideDataLength];
        mV6DataSet = new int[mGuideDataLength];
        assignDataSet();
        Log.i("lyj", "--------a total data's length:" + mTotalData.length);
    }

    /**
     * 将以16bit为单位的16进制数，转换成单位为8bit（原始16进制数）的短整数
     */
    private void assignDataSet() {
        // Row i holds one sample for every channel, two bytes per channel at offsets i*16+2k and
        // i*16+2k+1. The first byte's low nibble is the high part of a 12-bit two's-complement
        // value, and its bit 0x08 is the sign.
        if (getOneGuideStatus()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                // Sign bit clear: the value is (low nibble << 8) + second byte, giving 0 to 2047.
                // For example, bytes 0x03, 0x20 give 0x320 = 800. The first byte's upper nibble is
                // discarded.
                if (getUnsignedByte((byte) (mEffectiveData[i*16] & 0X08))==0) {
                    // 高4位加下一个16进制
                    mOneGuideDataSet[i] = (((mEffectiveData[i*16] & 0xf) <<8) + getUnsignedByte(mEffectiveData[i*16+1]));
                    Log.v("wfq", " mEffectiveData[i]---1--->"+mEffectiveData[i*16]);
                    Log.v("wfq", " mEffectiveData[i]---1--->"+mEffectiveData[i*16+1]);
                    Log.v("wfq", " mOneGuideDataSet[i]---1--->"+mOneGuideDataSet[i]);
                }else{
                    // Sign bit set: OR-ing with 0xF0 fills the upper nibble with ones and the
                    // outer short cast sign-extends, giving -2048 to -1. For example, bytes 0x08,
                    // 0x00 give 0xF800 = -2048, and 0x0F, 0xFF give -1.
                    mOneGuideDataSet[i] = (short) ((short) (0XF0|mEffectiveData[i*16])<<8|(short)(mEffectiveData[i*16+1]&0xFF));
                    Log.v("wfq", " mOneGuideDataSet[i]---2--->"+mOneGuideDataSet[i]);
                    Log.v("wfq", " mEffectiveData[i]---2--->"+mEffectiveData[i*16]);
                    Log.v("wfq", " mEffectiveData[i]---2--->"+mEffectiveData[i*16+1]);
                }
            }
        }
        else
        {  Log.i(Tag, "1导导联脱落");  }

        // Same decoding on bytes 2 and 3 of each row, gated by lead-off bit 0x02.
        if (getTwoGuideStatus()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 16 + 2] & 0X08)) == 0) {
                    mTwoGuideDataSet[i] = (((mEffectiveData[i * 16 + 2] & 0xf) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 3]));
                } else {
                    mTwoGuideDataSet[i] = ((short) ((short) (0XF0 | mEffectiveData[i * 16 + 2]) << 8 | (short) (mEffectiveData[i * 16 + 3] & 0xFF)));
                    Log.i(Tag, "---getTwoGuide:" + mTwoGuideDataSet[0]);
                }
            }
        }
        else
        { Log.i(Tag, "2导导联脱落"); }

        // V1 to V6 repeat the decoding on byte pairs 4-5, 6-7, 8-9, 10-11, 12-13 and 14-15 of each
        // row, gated in turn by bits 0x04 through 0x80.
        if (getV1Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if ((getUnsignedByte((byte) (mEffectiveData[i * 16 + 4] & 0X08))) == 0) {
                    mV1DataSet[i] = (((mEffectiveData[i * 16 + 4] & 0xf) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 5]));
                } else {
                    mV1DataSet[i] = (short) ((short) (0XF0 | mEffectiveData[i * 16 + 4]) << 8 | (short) (mEffectiveData[i * 16 + 5] & 0xFF));
                }
            }
        }
        else
        { Log.i(Tag, "V1导联脱落"); }

        if (getV2Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 16 + 6] & 0X08)) == 0) {
                    mV2DataSet[i] = (((mEffectiveData[i * 16 + 6] & 0xf) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 7]));
                } else {
                    mV2DataSet[i] = (short) ((short) (0XF0 | mEffectiveData[i * 16 + 6]) << 8 | (short) (mEffectiveData[i * 16 + 7] & 0xFF));
                }
            }
        }
        else
        { Log.i(Tag, "V2导联脱落"); }

        if (getV3Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 16 + 8] & 0X08)) == 0) {
                    mV3DataSet[i] = (((mEffectiveData[i * 16 + 8] & 0xf) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 9]));
                } else {
                    mV3DataSet[i] = (short) ((short) (0XF0 | mEffectiveData[i * 16 + 8]) << 8 | (short) (mEffectiveData[i * 16 + 9] & 0xFF));
                }
            }
        }
        else
        { Log.i(Tag, "V3导联脱落"); }

        if (getV4Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 16 + 10] & 0X08)) == 0) {
                    mV4DataSet[i] = (((mEffectiveData[i * 16 + 10] & 0xf) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 11]));
                } else {
                    mV4DataSet[i] = (short) ((short) (0XF0 | mEffectiveData[i * 16 + 10]) << 8 | (short) (mEffectiveData[i * 16 + 11] & 0xFF));
                }
            }
        }
        else
        { Log.i(Tag, "V4导联脱落"); }

        if (getV5Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 16 + 12] & 0X08)) == 0) {
                    mV5DataSet[i] = (((mEffectiveData[i * 16 + 12] & 0xf) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 13]));
                } else {
                    mV5DataSet[i] = (short) ((short) (0XF0 | mEffectiveData[i * 16 + 12]) << 8 | (short) (mEffectiveData[i * 16 + 13] & 0xFF));
                }
            }
        }
        else
        { Log.i(Tag, "V5导联脱落"); }

        if (getV6Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                // Highest index read is 15*16+15 = 255, so the two trailing bytes of
                // mEffectiveData are never decoded.
                if (getUnsignedByte((byte) (mEffectiveData[i * 16 + 14] & 0X08)) == 0) {
                    mV6DataSet[i] = (((mEffectiveData[i * 16 + 14] & 0xf) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 15]));
                } else {
                    mV6DataSet[i] = (short) ((short) (0XF0 | mEffectiveData[i * 16 + 14]) << 8 | (short) (mEffectiveData[i * 16 + 15] & 0xFF));
                }
            }
        }
        else
        { Log.i(Tag, "V6导联脱落"); }
    }

    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input returns null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Each byte becomes "index:hh;" with two lowercase hex digits, so {0x0A, 0xFF} gives
            // "0:0a;1:ff;".
            stringBuilder.append(i + ":");
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv + ";");
        }
        return stringBuilder.toString();
    }

    /**
     * 原始数据包数成8个组导联数据
     *
     * @param dataFormPackage 16bit数据的二维数组，8行 numer（整数相当于帧数）列
     * @return 8个导联数据的 原始16进制数
     */
    private short[][] getFormOfShortResult(int[][] dataFormPackage) {
        // The row count is fixed at LEADCOUNT while the column count follows row 0, so the input
        // may have at most 8 rows, each at least as long as row 0.
        short[][] resultArray = new short[LEADCOUNT][dataFormPackage[0].length];
        for (int i = 0; i < dataFormPackage.length; i++) {
            for (int j = 0; j < dataFormPackage[0].length; j++) {
                // Decoded samples lie in -2048..2047, so narrowing them to short keeps their
                // value.
                resultArray[i][j] = (short) (dataFormPackage[i][j]);
            }
        }

        return resultArray;
    }


    public static byte[] hexStringToByte(String hex) {
        // Two characters form one byte and a trailing odd character is ignored; for example, "1a3"
        // gives {0x1A}.
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }
        return result;
    }

    private static byte toByte(char c) {
        // The position in the lowercase digit string is the nibble value 0 to 15; uppercase or
        // non-hex characters are not found and give -1.
        byte b = (byte) "0123456789abcdef".indexOf(c);
        return b;
    }

    /**
     * Two lowercase hex digits with a leading zero when needed; for example, 0x05 gives "05" and
     * -1 gives "ff".
     */
    public String bytesToHexChar(byte data) {
        StringBuilder stringBuilder = new StringBuilder("");
        int v = data & 0xFF;
        String hv = Integer.toHexString(v);
        if (hv.length() < 2) {
            stringBuilder.append(0);
        }
        stringBuilder.append(hv);
        return stringBuilder.toString();
    }

    /**
     * 二维count是导联数（8），未去掉 dimension1[0],dimension1[1] 的数据 (当前包的8个导联数据)
     * Convert From a two dimensions short array To a byte array
     *
     * @return a 16 hex byte array
     */
    public byte[] get12LeadDataByteArray(short[][] dataTwoDimens) {
        ByteOrder.nativeOrder();
        // Row count, used as the per-sample stride in the sample-major output.
        short length = (short) dataTwoDimens.length;
        // Output size assumes every row has as many samples as row 0.
        byte[] data12LeadCollection = new byte[dataTwoDimens.length * dataTwoDimens[0].length * 2];
        for (int i = 0; i < dataTwoDimens.length; i++) {

            for (int j = 0; j < dataTwoDimens[i].length; j++) {
                short a = dataTwoDimens[i][j];
                // Little-endian, low byte first: sample j of row i starts at j*rows*2 + i*2, so
                // with 12 rows, sample 1 of row 0 starts at offset 24.
                data12LeadCollection[j * length * 2 + i * 2] = (byte) a;
                data12LeadCollection[j * length * 2 + i * 2 + 1] = (byte) (a >> 8);
            }
        }

        return data12LeadCollection;
    }

    public byte getCheckBit() {
        return mCheckBit;
    }

    /**
     * Row order is one-guide, two-guide, then V1 to V6, matching getLeadStatus; the result is 8
     * rows of 16 shorts.
     */
    public short[][] getDataFromPackage() {
        int[][] resultsOfData = new int[8][];
        int[] v1 = this.getOneGuideDataSet();
        resultsOfData[0] = v1;
        int[] v2 = this.getTwoGuideDataSet();
        resultsOfData[1] = v2;
        int[] v3 = this.getV1DataSet();
        resultsOfData[2] = v3;
        int[] v4 = this.getV2DataSet();
        resultsOfData[3] = v4;
        int[] v5 = this.getV3DataSet();
        resultsOfData[4] = v5;
        int[] v6 = this.getV4DataSet();
        resultsOfData[5] = v6;
        int[] v7 = this.getV5DataSet();
        resultsOfData[6] = v7;
        int[] v8 = this.getV6DataSet();
        resultsOfData[7] = v8;
        return getFormOfShortResult(resultsOfData);
    }

    public byte[] getEffectiveData() {
        return mEffectiveData;
    }

    public byte[] getEffectiveDataFormOfBytes(short[][] dataFormPackage) {
        // Buffer size assumes every row has as many samples as row 0.
        byte[] bytes = new byte[LEADCOUNT * dataFormPackage[0].length
                * 2];
        for (int i = 0; i < dataFormPackage.length; i++) {

            for (int j = 0; j < dataFormPackage[i].length; j++) {
                short a = dataFormPackage[i][j];
                // Big-endian, high byte first, with a fixed stride of 16 bytes per sample (eight
                // channels of two bytes). For example, 0x0320 at row 2, sample 1 gives bytes[20] =
                // 0x03 and bytes[21] = 0x20.
                bytes[j * 16 + i * 2 + 1] = (byte) a;
                bytes[j * 16 + i * 2] = (byte) (a >> 8);
            }
        }
        return bytes;
    }

    public int getFrameSequence() {
        // Gives the sequence byte as 0 to 255 instead of a signed byte.
        return getUnsignedByte(mFrameSequence);
    }

    public int[] getLeadStatus() {
        // 1 marks a channel whose lead-off bit is set and whose data was left as zeros; 0 marks a
        // decoded channel.
        int[] resultArray = new int[LEADCOUNT];
        resultArray[0] = (getOneGuideStatus()) ? 0 : 1;
        resultArray[1] = (getTwoGuideStatus()) ? 0 : 1;
        resultArray[2] = (getV1Status()) ? 0 : 1;
        resultArray[3] = (getV2Status()) ? 0 : 1;
        resultArray[4] = (getV3Status()) ? 0 : 1;
        resultArray[5] = (getV4Status()) ? 0 : 1;
        resultArray[6] = (getV5Status()) ? 0 : 1;
        resultArray[7] = (getV6Status()) ? 0 : 1;

        return resultArray;
    }

    public int[] getOneGuideDataSet() {
        return mOneGuideDataSet;
    }

    /**
     * @return true or false
     */
    public boolean getOneGuideStatus() {
        // True when bit 0x01 of the lead-off byte is clear; the other status getters test bits
        // 0x02 through 0x80 the same way.
        return (getUnsignedByte((byte) (mLeadFall & 0x01)) == 0);
    }

    public byte getPower() {
        return mPower;
    }

    public byte[] getResultDataFormOfByte() {
        return resultDataFormOfByte;
    }

    public String getString(int[] ss) {
        StringBuilder val = new StringBuilder();
        for (int i = 0; i < ss.length; i++) {
            // Every value, including the last, is followed by a comma, so {1, 2} gives "1,2,".
            val.append(ss[i] + ",");
        }
        return val.toString();
    }

    /**
     * @return 整包数据
     */
    public byte[] getTotalData() {
        return mTotalData;
    }

    public int[] getTwoGuideDataSet() {
        return mTwoGuideDataSet;
    }

    /**
     * @return true or false
     */
    public boolean getTwoGuideStatus() {
        return (getUnsignedByte((byte) (mLeadFall & 0x02)) == 0);
    }

    public int getUnsignedByte(byte data) {
        // Masking with 0xFF undoes sign extension, so byte -1 yields 255.
        return (data & 0xFF);
    }

    public int[] getV1DataSet() {
        return mV1DataSet;
    }

    public boolean getV1Status() {
        return (getUnsignedByte((byte) (mLeadFall & 0x04)) == 0) ? true
                : false;
    }

    public int[] getV2DataSet() {
        return mV2DataSet;
    }

    public boolean getV2Status() {
        return (getUnsignedByte((byte) (mLeadFall & 0x08)) == 0) ? true
                : false;
    }

    public int[] getV3DataSet() {
        return mV3DataSet;
    }

    public boolean getV3Status() {
        return (getUnsignedByte((byte) (mLeadFall & 0x10)) == 0);
    }

    public int[] getV4DataSet() {
        return mV4DataSet;
    }

    public boolean getV4Status() {
        return (getUnsignedByte((byte) (mLeadFall & 0x20)) == 0);
    }

    public int[] getV5DataSet() {
        return mV5DataSet;
    }

    public boolean getV5Status() {
        return (getUnsignedByte((byte) (mLeadFall & 0x40)) == 0);
    }

    public int[] getV6DataSet() {
        return mV6DataSet;
    }

    public boolean getV6Status() {
        return (getUnsignedByte((byte) (mLeadFall & 0x80)) == 0);
    }

    public int getZeroCount(short[][] dataOfEveryGuide) {
        int counts = 0;
        for (int i = 0; i < dataOfEveryGuide.length; i++) {

            for (int j = 0; j < dataOfEveryGuide[i].length; j++) {
                // Channels that assignDataSet left at zeros add their full sample count, so each
                // lead-off channel in a getDataFromPackage result adds 16.
                if (dataOfEveryGuide[i][j] == 0) {
                    counts++;
                }
            }
        }
        return counts;
    }

    /**
     * Transform a one-dimen short array to a two-dimen short array
     *
     * @param dataOfOneDimens
     * @return required dataOfTwoDimens
     */
    public short[][] transformOneDimenArrayToTwoDimensArray(
            short[] dataOfOneDimens) {
        // Input is read as eight interleaved channels, with sample j of channel i at j*8+i. The
        // column count is length/8, so leftovers are dropped: 17 elements give 2 columns and the
        // last is ignored.
        short[][] dataOfTwoDimens = new short[8][dataOfOneDimens.length / 8];
        for (int i = 0; i < 8; i++) {

            for (int j = 0; j < dataOfOneDimens.length / 8; j++) {
                dataOfTwoDimens[i][j] = dataOfOneDimens[j * 8 + i];
            }
        }
        return dataOfTwoDimens;
    }

    /**
     * @param dataTwoDimens 二维数组
     * @return 一维数组
     */
    public short[] transformTwoDimensArrayToOneDimenArray(
            short[][] dataTwoDimens) {
        short[] a = new short[dataTwoDimens.length * dataTwoDimens[0].length];

        for (int i = 0; i < dataTwoDimens.length; i++) {

            for (int j = 0; j < dataTwoDimens[i].length; j++) {
                // Inverse interleave for any row count: element j of row i goes to j*rows+i. The
                // output size assumes all rows match row 0.
                a[j * dataTwoDimens.length + i] = dataTwoDimens[i][j];
            }
        }

        return a;
    }

    /**
     * @param dataTwoDimens a 8 * COUNT two dimens array
     * @return 12导联数据：I, II, III, aVR, aVL, aVF, V1-V6
     */
    public short[][] get12LeadsDataFromSourceArray(short[][] dataTwoDimens) {
        short[][] resultArrays = new short[12][dataTwoDimens[0].length];
        int length = dataTwoDimens[0].length;
        for (int i = 0; i < 12; i++) {
            if (i == 0 || i == 1) {
                for (int j = 0; j < length; j++) {
                    resultArrays[i][j] = dataTwoDimens[i][j];
                }
            } else if (i == 2) {
                for (int j = 0; j < length; j++) {
                    // III = II - I.
                    resultArrays[i][j] = (short) (dataTwoDimens[1][j] - dataTwoDimens[0][j]);
                }
            } else if (i == 3) {
                for (int j = 0; j < length; j++) {
                    // The short cast truncates toward zero: with I = 100 and II = 301, aVR =
                    // -200.5 becomes -200.
                    resultArrays[i][j] = (short) (-0.5 * (dataTwoDimens[1][j] + dataTwoDimens[0][j]));
                }
            } else if (i == 4) {
                for (int j = 0; j < length; j++) {
                    // aVL = I - II/2; with the same values, 100 - 150.5 = -50.5 becomes -50.
                    resultArrays[i][j] = (short) ((dataTwoDimens[0][j] - 0.5 * dataTwoDimens[1][j]));
                }
            } else if (i == 5) {
                for (int j = 0; j < length; j++) {
                    // aVF = II - I/2; with the same values, 301 - 50 = 251.
                    resultArrays[i][j] = (short) ((dataTwoDimens[1][j] - 0.5 * dataTwoDimens[0][j]));
                }
            } else {
                for (int j = 0; j < length; j++) {
                    // i-4 maps output rows 6 to 11 onto input rows 2 to 7.
                    resultArrays[i][j] = dataTwoDimens[i - 4][j];
                }
            }
        }

        return resultArrays;
    }

}
