/*
 * Checks static helpers of ScaleUtil, PinYinUtils and PatternUtil against fixed inputs and
 * expected outputs, run under Robolectric with a plain Application.
 */
package com.torberel.scale.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The conversions behind weighing, scale frames and goods search, the default goods file's checksum, and the phone check of sign-up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScaleUtilTest {

    @Test
    public void weightsShowNetOfTareInTheScalesDecimalPlaces() {
        // 1500 less the tare of 200 is 1300, which is shown as 1.3.
        assertEquals("1.3", ScaleUtil.formatWeightValue("1500", 200));
        // 12345 with two decimal places reads 123.45; with none it stays whole.
        assertEquals("123.45", ScaleUtil.new_formatWeightValue1(12345, 2));
        assertEquals("12345", ScaleUtil.new_formatWeightValue1(12345, 0));
    }

    @Test
    public void hexAndPinyinConversions() {
        assertEquals("0aff", ScaleUtil.bytesToHexString(new byte[]{0x0A, (byte) 0xFF}));
        assertArrayEquals(new byte[]{0x0A, (byte) 0xFF}, ScaleUtil.hexStringToBytes("0aFF"));
        // The space is dropped, each syllable is upper case with its tone digit, and the Latin
        // letter is kept as it is.
        assertEquals("PING2GUO3a", PinYinUtils.getPinYin("苹 果a"));
    }

    @Test
    public void aFilesMd5KeepsItsLeadingZero() throws Exception {
        File file = File.createTempFile("def_good", ".json");
        Files.write(file.toPath(), "goods 3".getBytes(StandardCharsets.UTF_8));
        // The digest starts with 0, so the hex text must be padded to 32 digits.
        assertEquals("07ff5fd4b552c4b0e1c978af7d6bc28e", ScaleUtil.getMd5ByFile(file));
    }

    @Test
    public void onlyMainlandMobileNumbersPass() {
        assertTrue(PatternUtil.isMobilePhone("13812345678"));
        // The second digit 2 is refused.
        assertFalse(PatternUtil.isMobilePhone("12812345678"));
        // Ten digits are refused, and so is null, without throwing.
        assertFalse(PatternUtil.isMobilePhone("1381234567"));
        assertFalse(PatternUtil.isMobilePhone(null));
    }
}
