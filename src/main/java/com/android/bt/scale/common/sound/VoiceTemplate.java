/*
 * Builds the clip list in one pass: genReadableMoney validates the text, splits the integer into a
 * group above ten thousand and a group below it, reads each with readGroup and joins them with the
 * ten-thousand clip, then adds the dot and one clip per decimal digit. The list order is the
 * playback order.
 */
package com.android.bt.scale.common.sound;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a number into the sound clips that read it aloud in Chinese, for VoiceSpeaker. Digits are
 * the clips s_0 to s_9, then s_ten, s_hundred, s_thousand, s_ten_thousand (十 百 千 万) and
 * s_dot (点). For example "1205.5" gives 一千二百零五点五 and "15" gives 十五.
 */
public class VoiceTemplate {
    private static final String DOT = "s_dot";
    private static final String TEN_THOUSAND = "s_ten_thousand";
    private static final String[] UNITS = {"", "s_ten", "s_hundred", "s_thousand"};

    /**
     * Integer parts up to 99999999 are read; decimals are read digit by digit without their
     * trailing zeros. Anything that is not such a number gives an empty list.
     */
    public static List<String> genReadableMoney(String numberString) {
        List<String> result = new ArrayList<>();
        // The pattern also rejects signs, a bare dot and more than eight integer digits, so
        // parseInt cannot overflow; leading zeros pass, and "007" reads as 七.
        if (numberString == null || !numberString.matches("\\d{1,8}(\\.\\d+)?")) {
            return result;
        }
        String[] parts = numberString.split("\\.");
        int integer = Integer.parseInt(parts[0]);
        // For 123456, high is 12 and low is 3456, read as 十二万三千四百五十六; for 1205.5, high is 0 and
        // only low is read.
        int high = integer / 10000;
        int low = integer % 10000;
        if (high > 0) {
            readGroup(high, result);
            result.add(TEN_THOUSAND);
            // 10005 is 一万零五: a zero is read where the lower group lacks its thousands
            if (low > 0 && low < 1000) {
                result.add(digit(0));
            }
        }
        if (low > 0) {
            readGroup(low, result);
        }
        // Only a zero integer part gets here with nothing added, so "0.5" reads 零点五 and "0" reads
        // 零.
        if (integer == 0) {
            result.add(digit(0));
        }
        if (parts.length > 1) {
            // Trailing zeros are dropped first, so "3.50" reads 三点五 and "3.00" reads just 三.
            String decimals = parts[1].replaceAll("0+$", "");
            if (!decimals.isEmpty()) {
                result.add(DOT);
                for (char c : decimals.toCharArray()) {
                    result.add(digit(c - '0'));
                }
            }
        }
        return result;
    }

    /**
     * Reads 1 to 9999 into result. Inner zeros are read once (一千零五), trailing ones not, and a
     * number that starts with 一十 is read from 十 (十五).
     */
    private static void readGroup(int group, List<String> result) {
        boolean started = false;
        boolean zero = false;
        for (int pos = 3; pos >= 0; pos--) {
            int d = (group / (int) Math.pow(10, pos)) % 10;
            if (d == 0) {
                // A zero is only remembered after a nonzero digit, so leading zeros are skipped
                // and 1005 adds a single 零 just before the 五.
                zero = started;
                continue;
            }
            if (zero) {
                result.add(digit(0));
                zero = false;
            }
            // The result.isEmpty check drops the 一 only at the very start: 15 reads 十五, but 10015
            // reads 一万零一十五.
            if (!(pos == 1 && d == 1 && !started && result.isEmpty())) {
                result.add(digit(d));
            }
            if (pos > 0) {
                result.add(UNITS[pos]);
            }
            started = true;
        }
    }

    private static String digit(int d) {
        return "s_" + d;
    }
}
