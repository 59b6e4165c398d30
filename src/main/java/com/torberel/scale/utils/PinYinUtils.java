/*
 * Turns a string into uppercase pinyin with tone numbers using pinyin4j. Whitespace is dropped and
 * ASCII characters are kept as they are. Every other character is replaced by its first reading,
 * so "中 文" becomes "ZHONG1WEN2".
 */
package com.torberel.scale.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtils {

    /**
     * 汉字转拼音方法
     *
     * @param string 需要转化成拼音的汉字字符串
     * @return 拼音
     */
    public static String getPinYin(String string) {
        // 格式化输出
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        // 大写
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        //带声调
        format.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);

        StringBuilder tString = new StringBuilder();
        char[] charArray = string.toCharArray();
        for (char aCharArray : charArray) {

            // 去除空白字符
            if (Character.isWhitespace(aCharArray)) {
                continue;
            }


            // ASCII 字符原样保留，其余按汉字处理
            if (aCharArray < 128 && aCharArray >= -127) {
                tString.append(aCharArray);
                continue;
            }


            // 获取当前字符的拼音
            String pinyin = "";
            try {
                String[] t = PinyinHelper.toHanyuPinyinStringArray(aCharArray,
                        format);
                // A null or empty result adds nothing, so characters with no reading disappear
                // from the output.
                if (t != null && t.length > 0) {
                    // Characters with several readings keep only the first one the library
                    // returns.
                    pinyin = t[0];
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }

            // After a format exception pinyin is still empty, so that character is also dropped.
            tString.append(pinyin);
        }
        return tString.toString();
    }
}
