/*
 * Waits for ExcelUtil's province list to fill, then opens a ChangeAddressPopwindow at the bottom
 * of a blank activity. It clicks the second province, the second city and the second area, and
 * then confirms. The checks follow the chain: a province refills the city list, and a city refills
 * the area list. The sure button hands the listener the three picked beans and dismisses the
 * window.
 */
package com.android.bt.scale.widget.popwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.android.bt.scale.R;
import com.android.bt.scale.application.ScaleApplication;
import com.android.bt.scale.common.bean.AreaBean;
import com.android.bt.scale.common.bean.CityBean;
import com.android.bt.scale.common.bean.ProvinceBean;
import com.android.bt.scale.common.utils.ExcelUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The address picker's province, city and area choice over the asset that ScaleApplication reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScaleApplication.class)
public class ChangeAddressPopwindowTest {

    @Test
    public void eachLevelListsThePickedParentsChildren() throws Exception {
        // The loop polls this one list reference, so the wait works only because the parse fills
        // the same list in place.
        List<ProvinceBean> provinces = ExcelUtil.getInstance().getDatalist();
        // the parse runs on its own thread; Hong Kong's last area is the file's last row
        for (int i = 0; i < 50 && (provinces.size() < 3 || provinces.get(2).getCityList().isEmpty()
                || provinces.get(2).getCityList().get(0).getAreaList().size() < 2); i++) {
            // At most 50 waits of 100 ms, five seconds in all. The loop ends early once the third
            // province's first city has two areas, and the asserts below fail if it never does.
            Thread.sleep(100);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Object[] picked = new Object[3];
        // Built only after the wait, so the rows are in place when the window is created.
        ChangeAddressPopwindow window = new ChangeAddressPopwindow(activity);
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        window.setAddresskListener(new ChangeAddressPopwindow.OnAddressCListener() {
            @Override
            public void onClick(ProvinceBean province, CityBean city, AreaBean area) {
                picked[0] = province;
                picked[1] = city;
                picked[2] = area;
            }
        });
        View view = window.getContentView();
        // performItemClick(null, 1, 1) clicks position 1, the second row; the listener receives a
        // null view.
        ListView cities = view.findViewById(R.id.lv_city);
        ListView areas = view.findViewById(R.id.lv_area);
        ((ListView) view.findViewById(R.id.lv_province)).performItemClick(null, 1, 1);
        // Position 1 of the provinces is 广东省, and its first city is 广州市.
        assertEquals("广州市", cities.getAdapter().getItem(0));
        // The second city of 广东省 has code 440300 and exactly two areas.
        cities.performItemClick(null, 1, 1);
        assertEquals(2, areas.getAdapter().getCount());
        // The second of those areas is 南山区.
        areas.performItemClick(null, 1, 1);
        view.findViewById(R.id.btn_sure).performClick();

        assertEquals("广东省", ((ProvinceBean) picked[0]).getName());
        assertEquals("440300", ((CityBean) picked[1]).getCode());
        assertEquals("南山区", ((AreaBean) picked[2]).getName());
        // Confirming closes the window.
        assertFalse(window.isShowing());
    }
}
