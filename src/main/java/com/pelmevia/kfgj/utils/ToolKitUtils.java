/*
 * Groups small helpers. One turns a byte count into a two-decimal Byte, KB, MB or GB figure, and
 * one guards against repeated clicks using a single static timestamp. The others build
 * InputFilters that reject emoji, spaces or punctuation in an EditText and report each rejection
 * through the shared toast in ToastUtils.
 */
package com.pelmevia.kfgj.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ToolKitUtils {

    private static final int SPACE_TIME = 1000;
    /**
     * Time of the last isDoubleClick call in milliseconds, shared by every caller in the process.
     */
    private static long lastClickTime;

    /**
     * 手机文件大小
     *
     * @param size
     * @param type 转换的类型
     *             1.Byte
     *             2.KB
     *             3.MB
     *             4.GB
     */
    public static double formatFileSize(long size, int type) {
        // US symbols force a dot as the decimal separator, so Double.valueOf can parse the
        // formatted text whatever the device locale is.
        DecimalFormat format = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        switch (type) {
            case 1:
                return Double.valueOf(format.format((double) size));
            case 2:
                // Example: 1536 bytes becomes 1536 / 1024 = 1.5, formatted as "1.50", which
                // returns 1.5.
                double toKB = (double) size / 1024;
                return Double.valueOf(format.format(toKB));
            case 3:
                double toMB = (double) size / 1024 / 1024;
                return Double.valueOf(format.format(toMB));
            case 4:
                double toGB = (double) size / 1024 / 1024 / 1024;
                return Double.valueOf(format.format(toGB));
            default:
                // An unknown type returns 0, the same result as a zero size.
                return 0;
        }
    }
    /**
     * 初始化双击时间
     *
     */
    public static void initLastClickTime(){
        // With the timestamp at 0, the next isDoubleClick call sees a gap far above SPACE_TIME and
        // returns false.
        lastClickTime = 0;
    }
    /**
     * 防抖动
     *
     * @return boolean
     */
    public synchronized static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean isClick;
        // A gap of SPACE_TIME or less counts as a repeat. Example: calls at 5000 and 5800 ms give
        // a gap of 800, which is not above 1000, so the second call returns true.
        if (currentTime - lastClickTime > SPACE_TIME) {
            isClick = false;
        } else {
            isClick = true;
        }
        // The timestamp updates on every call, even a rejected one, so taps every 900 ms keep
        // counting as double clicks.
        lastClickTime = currentTime;

        return isClick;

    }

    /**
     * 禁止输入表情符号
     */
    public static InputFilter getInputExpression(Context context) {
        InputFilter emoticonFilter = new InputFilter() {

            // Negated class: any character outside letters, digits, the CJK range and the listed
            // punctuation counts as forbidden.
            Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_,.?!:;…~_\\-\"\"/@*+\'()<>{}/[/]()<>{}\\[\\]=%&$|\\/♀♂#¥£¢€\"^` ，。？！：；……～“”、“（）”、（——）‘’＠‘·’＆＊＃《》￥《〈〉》〈＄〉［］￡［］｛｝｛｝￠【】【】％〖〗〖〗／〔〕〔〕＼『』『』＾「」「」｜﹁﹂｀．]");

            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                Matcher matcher = pattern.matcher(charSequence);
                // One forbidden character rejects the whole inserted chunk, not just that
                // character.
                if (matcher.find()) {
                    ToastUtils.toast(context, "禁止输入表情符号");
                    // Returning "" drops the insertion, while null keeps the source text
                    // unchanged.
                    return "";
                }
                return null;
            }
        };
        return emoticonFilter;
    }


    /**
     * 设置edittext禁止输入空格
     */
    public static void setEditTextInhibitInputSpace(final Context context, EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only an insertion that is exactly one space is dropped, so pasted text that
                // contains spaces passes through.
                if (source.equals(" "))
                    ToastUtils.toast(context, "禁止输入特殊符号");
                return source.equals(" ") ? "" : null;
            }
        };
        // setFilters replaces any filters already on the EditText, such as a length limit.
        editText.setFilters(new InputFilter[]{filter});
    }

    /**
     * 设置edittext禁止输入特殊字符
     */
    public static void setEditTextInhibitInputSpeChat(final Context context, EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Any of the listed ASCII or full-width punctuation characters in the inserted
                // text rejects all of it.
                Pattern pattern = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
                Matcher matcher = pattern.matcher(source.toString());
                if (matcher.find()) {
                    ToastUtils.toast(context, "禁止输入特殊符号");
                    return "";
                }
                return null;
            }
        };
        InputFilter filter1 = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" "))
                    ToastUtils.toast(context, "禁止输入空格");
                return source.equals(" ") ? "" : null;
            }
        };
        // The filters run in array order, so punctuation is checked before the single-space check.
        editText.setFilters(new InputFilter[]{filter, filter1});
    }

}
