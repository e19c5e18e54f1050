/*
 * Parses one fixed-layout ECG frame into eight leads. Each lead holds eight signed 12-bit samples.
 * The class also offers helpers that reshape and serialize such lead data. The constructor splits
 * the frame into header bytes, a 130-byte payload and trailer bytes. assignDataSet then decodes
 * every lead whose bit in the lead-off byte is clear, and a lead whose bit is set keeps a row of
 * zeros. getDataFromPackage collects the eight decoded rows as shorts.
 * get12LeadsDataFromSourceArray can expand these to twelve rows, and get12LeadDataByteArray or
 * getEffectiveDataFormOfBytes can flatten them into sample-interleaved bytes. Apart from the
 * LEADCOUNT stride, the hex and array helpers use only their arguments.
 */
package com.symetia.ecg.axd.lib.collect.bean;

import android.util.Log;

import java.lang.reflect.Array;
import java.nio.ByteOrder;

public class CompletePackageData250Hz2 {
    private String Tag = "CompletePackageData";
    /**
     * Row count and byte stride used by getFormOfShortResult, getEffectiveDataFormOfBytes and
     * getLeadStatus.
     */
    private int LEADCOUNT = 8;
    /**
     * One decoded row per lead, with eight samples each, indexed by the sample's position in the
     * frame. A row stays all zeros when its lead-off bit is set.
     */
    private int[] mOneGuideDataSet, mTwoGuideDataSet;
    private int[] mV1DataSet, mV2DataSet, mV3DataSet, mV4DataSet,
            mV5DataSet, mV6DataSet;
    private byte[] mTotalData;
    private byte mFrameSequence;
    /**
     * Samples per lead per frame. The payload holds this many 16-byte sample blocks plus two more
     * bytes.
     */
    private int mGuideDataLength;
    private byte mInstructionCheckResult;
    private byte[] mEffectiveData;
    private byte mLeadFall, mPower, mCheckBit, mFrameTail;
    private byte[] resultDataFormOfByte;

    /**
     * The frame must be at least 138 bytes long, because data[137] is read. A shorter array makes
     * the constructor throw an index exception.
     */
    public CompletePackageData250Hz2(byte[] data) {
        // The frame is kept by reference, so getTotalData returns the caller's own array and any
        // later writes to it show through.
        mTotalData = data;
        mFrameSequence = data[2];
        mGuideDataLength = 8;
        mInstructionCheckResult = data[5];
        // The payload is data[6..135]: eight 16-byte blocks, with two bytes per lead and the high
        // byte first, then two further bytes. Those last two payload bytes are the same frame
        // bytes read just below as mLeadFall and mPower.
        mEffectiveData = new byte[mGuideDataLength * 16 + 2];
        System.arraycopy(data, 6, mEffectiveData, 0, mGuideDataLength * 16 + 2);
        mLeadFall = data[134];
        mPower = data[135];
        mCheckBit = data[136];
        mFrameTail = data[137];
        mOneGuideDataSet = new int[mGuideDataLength];
        mTwoGuideDataSet = new int[mGuideDataLength];
        mV1DataSet = new int[mGuideDataLength];
        mV2DataSet = new int[mGuideDataLength];
        mV3DataSet = new int[mGuideDataLength];
        mV4DataSet = new int[mGuideDataLength];
        mV5DataSet = new int[mGuideDataLength];
        mV6DataSet = new int[mGuideDataLength];
        // Must run after the eight arrays are allocated, since decoding writes into them.
        assignDataSet();
        Log.i("lyj", "--------a total data's length:" + mTotalData.length);
    }

    /**
     * 将各导数据分配到设置的数组中
     */
    private void assignDataSet() {
        // Sample block i is 16 bytes long, and lead k uses bytes i*16+2k (high) and i*16+2k+1
        // (low). Bit 0x08 of the high byte is the sign of a 12-bit two's-complement value. This
        // gives values from -2048 to 2047.
        if (getOneGuideStatus()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 16] & 0x08)) == 0) {
                    // Positive case, where masking with 0x0f drops the upper nibble. For example,
                    // high 0x03 and low 0x20 give (3 << 8) + 32 = 800.
                    mOneGuideDataSet[i] = ((mEffectiveData[i * 16] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 1]);
                } else {
                    // Negative case: forcing the upper nibble to ones and casting to short
                    // sign-extends the value. High 0x08 with low 0x00 gives 0xF800 = -2048, and
                    // high 0x0F with low 0xFF gives 0xFFFF = -1.
                    mOneGuideDataSet[i] = (short) ((short) (((mEffectiveData[i * 16] | 0xF0) << 8)) | (short) (mEffectiveData[i * 16 + 1] & 0x00ff));
                }
            }
        } else {
            Log.i(Tag, "1导导联脱落");
        }
        if (getTwoGuideStatus()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 16 + 2] & 0x08)) == 0) {
                    mTwoGuideDataSet[i] = ((mEffectiveData[i * 16 + 2] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 3]);

                } else {
                    // The inner cast sits in a different place but gives the same result. (short)
                    // 0xF8 << 8 is 0xF800 as an int, and the outer cast still turns it into -2048.
                    mTwoGuideDataSet[i] = (short) ((short) (mEffectiveData[i * 16 + 2] | 0xF0) << 8 | (short) (mEffectiveData[i * 16 + 3] & 0x00ff));

                    Log.i(Tag, "---getTwoGuide:" + mTwoGuideDataSet[0]);
                }
            }
        } else {
            Log.i(Tag, "2导导联脱落");
        }
        // V1 to V6 use the same scheme at byte offsets 4, 6, 8, 10, 12 and 14 of each block. They
        // are gated by lead-off bits 0x04 through 0x80.
        if (getV1Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 16 + 4] & 0x08)) == 0) {
                    mV1DataSet[i] = ((mEffectiveData[i * 16 + 4] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 5]);
                } else {
                    mV1DataSet[i] = (short) ((short) (mEffectiveData[i * 16 + 4] | 0xF0) << 8 | (short) (mEffectiveData[i * 16 + 5] & 0x00ff));

                }
            }
        } else {
            Log.i(Tag, "V1导联脱落");
        }
        if (getV2Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 16 + 6] & 0x08)) == 0) {
                    mV2DataSet[i] = ((mEffectiveData[i * 16 + 6] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 7]);
                } else {
                    mV2DataSet[i] = (short) ((short) (mEffectiveData[i * 16 + 6] | 0xF0) << 8 | (short) (mEffectiveData[i * 16 + 7] & 0x00ff));
                }
            }
        } else {
            Log.i(Tag, "V2导联脱落");
        }
        if (getV3Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 16 + 8] & 0x08)) == 0) {
                    mV3DataSet[i] = ((mEffectiveData[i * 16 + 8] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 9]);
                } else {
                    mV3DataSet[i] = (short) ((short) (mEffectiveData[i * 16 + 8] | 0xF0) << 8 | (short) (mEffectiveData[i * 16 + 9] & 0x00ff));
                }
            }
        } else {
            Log.i(Tag, "V3导联脱落");
        }
        if (getV4Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 16 + 10] & 0x08)) == 0) {
                    mV4DataSet[i] = ((mEffectiveData[i * 16 + 10] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 11]);
                } else {
                    mV4DataSet[i] = (short) ((short) (mEffectiveData[i * 16 + 10] | 0xF0) << 8 | (short) (mEffectiveData[i * 16 + 11] & 0x00ff));
                }
            }
        } else {
            Log.i(Tag, "V4导联脱落");
        }
        if (getV5Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 16 + 12] & 0x08)) == 0) {
                    mV5DataSet[i] = ((mEffectiveData[i * 16 + 12] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 13]);
                } else {
                    mV5DataSet[i] = (short) ((short) (mEffectiveData[i * 16 + 12] | 0xF0) << 8 | (short) (mEffectiveData[i * 16 + 13] & 0x00ff));
                }
            }
        } else {
            Log.i(Tag, "V5导联脱落");
        }
        if (getV6Status()) {
            for (int i = 0; i < mGuideDataLength; i++) {
                if (getUnsignedByte((byte) (mEffectiveData[i * 16 + 14] & 0x08)) == 0) {
                    mV6DataSet[i] = ((mEffectiveData[i * 16 + 14] & 0x0f) << 8) + getUnsignedByte(mEffectiveData[i * 16 + 15]);
                } else {
                    mV6DataSet[i] = (short) ((short) (mEffectiveData[i * 16 + 14] | 0xF0) << 8 | (short) (mEffectiveData[i * 16 + 15] & 0x00ff));
                }
            }
        } else {
            Log.i(Tag, "V6导联脱落");
        }
    }

    /**
     * 将字节数组转化成十六进制字符串
     *
     * @param src
     * @return
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        // Null or empty input returns null. Otherwise each byte is written as its index, a colon,
        // two lowercase hex digits and a semicolon, so {0x0A, 0xFF} gives "0:0a;1:ff;".
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            stringBuilder.append(i + ":");
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv + ";");
        }
        return stringBuilder.toString();
    }

    /**
     * 将十六进制字符串转化成字节数组
     *
     * @param hex
     * @return
     */
    public static byte[] hexStringToByte(String hex) {
        // Reads two characters per byte, high nibble first, so "0a1f" gives {0x0A, 0x1F}. With an
        // odd length the last character is ignored.
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        char[] chars = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            int high = toByte(chars[pos]) << 4;
            result[i] = (byte) (toByte(chars[pos + 1]) | high);
        }
        return result;
    }

    private static byte toByte(char c) {
        // Only lowercase hex digits are found here. Any other character, uppercase included,
        // yields indexOf's -1.
        return (byte) "0123456789abcdef".indexOf(c);
    }

    /**
     * Formats one byte as exactly two lowercase hex digits, so 0x05 gives "05".
     */
    public String bytesToHexChar(byte b) {
        StringBuilder stringBuilder = new StringBuilder();
        String hv = Integer.toHexString(b & 0xFF);
        if (hv.length() < 2) {
            stringBuilder.append(0);
        }
        return stringBuilder.append(hv).toString();
    }

    /**
     * 获取12导的字节数组
     *
     * @param data 12导
     * @return
     */
    public byte[] get12LeadDataByteArray(short[][] data) {
        ByteOrder.nativeOrder();
        short leadNumber = (short) data.length;
        // The output size assumes every row is as long as row 0. Samples are interleaved by time:
        // sample j of row i starts at byte (j*rows + i)*2, low byte first. With 12 rows, sample 1
        // of row 2 starts at byte 28.
        byte[] result = new byte[data.length * data[0].length * 2];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[i].length; j++) {
                short tempData = data[i][j];
                int k = j * leadNumber * 2 + i * 2;
                result[k] = (byte) tempData;
                result[k + 1] = (byte) (tempData >> 8);
            }
        }
        return result;
    }

    /**
     * 获取12导的数据集合
     *
     * @param originalData 8导数据
     * @return
     */
    public short[][] get12LeadsDataFromSourceArray(short[][] originalData) {
        int leadNumber = 12;
        short temp[][] = new short[leadNumber][originalData[0].length];
        int length = originalData[0].length;
        double tempData;
        for (int i = 0; i < leadNumber; i++) {
            if (i == 0 || i == 1) {
                for (int j = 0; j < length; j++) {
                    temp[i][j] = originalData[i][j];
                }
            } else {
                if (i == 2) {
                    for (int j = 0; j < length; j++) {
                        temp[i][j] = (short) (originalData[1][j] - originalData[0][j]);
                    }
                } else if (i == 3) {
                    for (int j = 0; j < length; j++) {
                        tempData = originalData[1][j] + originalData[0][j];
                        // The short cast truncates toward zero. With row0 = 3 and row1 = 4, this
                        // gives -3.5, stored as -3, and the 2.5 for row 5 is stored as 2.
                        temp[i][j] = (short) (-0.5 * tempData);
                    }
                } else if (i == 4) {
                    for (int j = 0; j < length; j++) {
                        tempData = originalData[0][j] - 0.5 * originalData[1][j];
                        temp[i][j] = (short) tempData;
                    }
                } else if (i == 5) {
                    for (int j = 0; j < length; j++) {
                        tempData = originalData[1][j] - 0.5 * originalData[0][j];
                        temp[i][j] = (short) tempData;
                    }
                } else {
                    for (int j = 0; j < length; j++) {
                        temp[i][j] = originalData[i - 4][j];
                    }
                }
            }
        }
        return temp;
    }

    public byte getCheckBit() {
        return mCheckBit;
    }

    /**
     * 获取原始的8导数据
     *
     * @return
     */
    public short[][] getDataFromPackage() {
        // The rows allocated here are replaced by the instance's own arrays. getFormOfShortResult
        // then copies them into new short rows, so callers can change the result without touching
        // the decoded data.
        int[][] temp = new int[8][getOneGuideDataSet().length];
        temp[0] = getOneGuideDataSet();
        temp[1] = getTwoGuideDataSet();
        temp[2] = getV1DataSet();
        temp[3] = getV2DataSet();
        temp[4] = getV3DataSet();
        temp[5] = getV4DataSet();
        temp[6] = getV5DataSet();
        temp[7] = getV6DataSet();
        return getFormOfShortResult(temp);
    }

    /**
     * 获取有效数据，导联数据
     *
     * @return
     */
    public byte[] getEffectiveData() {
        return mEffectiveData;
    }

    /**
     * 获取8导的字节数组（高字节在前）
     *
     * @param data 8导
     * @return
     */
    public byte[] getEffectiveDataFormOfBytes(short[][] data) {
        // Uses the same time-interleaved layout as get12LeadDataByteArray, but with a fixed stride
        // of LEADCOUNT and the high byte first. Value 0x0123 at sample 0 of row 1 becomes bytes 2
        // and 3 = 0x01, 0x23. The input may have at most eight rows.
        byte[] temp = new byte[LEADCOUNT * data[0].length * 2];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[i].length; j++) {
                short tempData = data[i][j];
                int k = j * LEADCOUNT * 2 + i * 2;
                temp[k + 1] = (byte) tempData;
                temp[k] = (byte) (tempData >> 8);
            }
        }
        return temp;
    }

    private short[][] getFormOfShortResult(int[][] data) {
        // Always produces LEADCOUNT rows. The cast keeps the low 16 bits of each int, so decoded
        // values from -2048 to 2047 are unchanged.
        short[][] result = new short[LEADCOUNT][data[0].length];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[0].length; j++) {
                result[i][j] = (short) data[i][j];
            }
        }
        return result;
    }

    /**
     * 取帧序号
     */
    public int getFrameSequence() {
        // Masks the byte to its unsigned value, so a sequence byte of 0xFF reads as 255 rather
        // than -1.
        return mFrameSequence & 0x000000FF;
    }

    public int[] getLeadStatus() {
        // Gives one entry per lead, in the row order of getDataFromPackage. 0 means connected and
        // 1 means the lead-off bit is set.
        int[] temp = new int[LEADCOUNT];
        temp[0] = getOneGuideStatus() ? 0 : 1;
        temp[1] = getTwoGuideStatus() ? 0 : 1;
        temp[2] = getV1Status() ? 0 : 1;
        temp[3] = getV2Status() ? 0 : 1;
        temp[4] = getV3Status() ? 0 : 1;
        temp[5] = getV4Status() ? 0 : 1;
        temp[6] = getV5Status() ? 0 : 1;
        temp[7] = getV6Status() ? 0 : 1;
        return temp;
    }

    public int[] getOneGuideDataSet() {
        return mOneGuideDataSet;
    }

    /**
     * 获取一导是否脱落，true是联通状态
     *
     * @return
     */
    public boolean getOneGuideStatus() {
        // Bits 0 to 7 of mLeadFall map in order to lead 1, lead 2 and V1 to V6, and a clear bit
        // means connected. For example, mLeadFall 0x05 marks lead 1 and V1 as off.
        return (getUnsignedByte((byte) (mLeadFall & 0x01)) == 0);
    }

    public byte getPower() {
        return mPower;
    }

    public byte[] getResultDataFormOfByte() {
        return resultDataFormOfByte;
    }

    /**
     * Every value is followed by a comma, including the last, so {1, 2} gives "1,2,".
     */
    public String getString(int[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            sb.append(data[i] + ",");
        }
        return sb.toString();
    }

    public byte[] getTotalData() {
        return mTotalData;
    }

    public int[] getTwoGuideDataSet() {
        return mTwoGuideDataSet;
    }

    /**
     * 导联状态，true非脱落
     *
     * @return
     */
    public boolean getTwoGuideStatus() {
        return (getUnsignedByte((byte) (mLeadFall & 0x02)) == 0);
    }

    /**
     * 获取一个无符号的字节
     *
     * @param data
     * @return
     */
    public int getUnsignedByte(byte data) {
        // Masking stops sign extension, so (byte) 0x80 becomes 128 instead of -128.
        return data & 0xFF;
    }

    public int[] getV1DataSet() {
        return mV1DataSet;
    }

    public boolean getV1Status() {
        return (getUnsignedByte((byte) (mLeadFall & 0x04)) == 0);
    }

    public int[] getV2DataSet() {
        return mV2DataSet;
    }

    public boolean getV2Status() {
        return (getUnsignedByte((byte) (mLeadFall & 0x08)) == 0);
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

    /**
     * 获取0值数目
     *
     * @param data
     * @return
     */
    public int getZeroCount(short[][] data) {
        // Counts zero samples across every row. The all-zero row of a disconnected lead counts in
        // full.
        int count = 0;
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[i].length; j++) {
                if (data[i][j] == 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 将一维数据转化成多维数组，这里是转八路
     *
     * @param data
     * @return
     */
    public short[][] transformOneDimenArrayToTwoDimensArray(short[] data) {
        // Splits interleaved samples: element j*8+i goes to row i, column j. With 16 values,
        // a[3][1] = data[11]. Any trailing length % 8 values are dropped.
        short a[][] = new short[8][data.length / 8];
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < data.length / 8; j++) {
                a[i][j] = data[j * 8 + i];
            }
        }
        return a;
    }

    /**
     * 将二维数组转化成一维数据
     *
     * @param data
     * @return
     */
    public short[] transformTwoDimensArrayToOneDimenArray(short[][] data) {
        // Reverses the split: row i, column j goes to index rows*j + i, which interleaves samples
        // by time. The size assumes every row is as long as row 0.
        short a[] = new short[data.length * data[0].length];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[i].length; j++) {
                a[data.length * j + i] = data[i][j];
            }
        }
        return a;
    }
}
