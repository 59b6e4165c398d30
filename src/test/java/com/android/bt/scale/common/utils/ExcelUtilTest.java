/*
 * Checks the address tree that the application parses at start: a list of provinces, each holding
 * cities that hold areas. The list is fetched at once and then polled until the background parse
 * reaches the file's last row. The assertions then read entries by position, so they depend on the
 * row order of the asset.
 */
package com.android.bt.scale.common.utils;

import static org.junit.Assert.assertEquals;

import com.android.bt.scale.application.ScaleApplication;
import com.android.bt.scale.common.bean.CityBean;
import com.android.bt.scale.common.bean.ProvinceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The address lists that ScaleApplication has ExcelUtil read from assets/data_code_v2.1.0.xls at start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScaleApplication.class)
public class ExcelUtilTest {

    @Test
    public void provincesHoldTheirCitiesAndAreas() throws Exception {
        // The loop below re-checks this one reference, so the test relies on the list being filled
        // in place rather than replaced.
        List<ProvinceBean> provinces = ExcelUtil.getInstance().getDatalist();
        // the parse runs on its own thread; Hong Kong's last area is the file's last row
        for (int i = 0; i < 50 && !parsed(provinces); i++) {
            // At most 50 waits of 100 ms, about 5 s; after that the assertions run on whatever the
            // list holds.
            Thread.sleep(100);
        }
        assertEquals(3, provinces.size());
        ProvinceBean guangdong = provinces.get(1);
        assertEquals("440000", guangdong.getCode());
        CityBean shenzhen = guangdong.getCityList().get(1);
        assertEquals("深圳市", shenzhen.getName());
        assertEquals("南山区", shenzhen.getAreaList().get(1).getName());
        // Hong Kong has no city rows: its areas hang on a city made from the province
        CityBean hongKong = provinces.get(2).getCityList().get(0);
        assertEquals("香港", hongKong.getName());
        assertEquals(2, hongKong.getAreaList().size());
    }

    /**
     * True once a third province exists and its first city holds two areas, which is the last row
     * parsed.
     */
    private static boolean parsed(List<ProvinceBean> provinces) {
        if (provinces.size() < 3) {
            return false;
        }
        List<CityBean> cities = provinces.get(2).getCityList();
        return !cities.isEmpty() && cities.get(0).getAreaList().size() == 2;
    }
}
