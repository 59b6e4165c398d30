/*
 * Builds a pinyin spelling of a string with pinyin4j in one pass over its characters, reusing one
 * output format for the whole string.
 */
package com.android.bt.scale.common.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtils {

    // 转换为大写、带声调数字的拼音（多音字取第一个读音），忽略空白字符
    public static String getPinYin(String str) {
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
        StringBuilder pinyin = new StringBuilder();
        // A null str throws NullPointerException here.
        char[] strChar = str.toCharArray();
        for (int i = 0; i < strChar.length; i++) {
            if (Character.isWhitespace(strChar[i])) {
                continue;
            }
            // Characters below 128 are copied unchanged, and the rest are looked up. When pinyin4j
            // returns null or no reading, nothing is appended for that character. For example, "A
            // 中" gives "AZHONG1".
            if (strChar[i] >= 128) {
                String strPy = "";
                try {
                    String[] pys = PinyinHelper.toHanyuPinyinStringArray(strChar[i], defaultFormat);
                    if (pys != null && pys.length > 0) {
                        strPy = pys[0];
                    }
                    pinyin.append(strPy);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                    pinyin.append(strPy);
                }
            } else {
                pinyin.append(strChar[i]);
            }
        }
        return pinyin.toString();
    }
}
