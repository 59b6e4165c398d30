/*
 * Shows three single-choice lists and keeps three indices in step with them. A province pick fills
 * the cities through showCities, which fills the areas through showAreas; each step resets the
 * lower indices to 0 and checks the first row. getCity resolves the indices against provinces with
 * bounds checks, and the sure handler uses it to pass the chosen beans, not their names, to the
 * listener.
 */
package com.android.bt.scale.widget.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.bean.AreaBean;
import com.android.bt.scale.common.bean.CityBean;
import com.android.bt.scale.common.bean.ProvinceBean;
import com.android.bt.scale.common.utils.ExcelUtil;

import java.util.List;

/**
 * Address picker over the province, city and area lists that ExcelUtil read from the asset. A
 * province shows its cities and a city its areas, each starting at the first; sure hands the
 * three picked beans to the listener and closes the window.
 */
public class ChangeAddressPopwindow extends PopupWindow implements View.OnClickListener {

    private List<ProvinceBean> provinces;
    private ArrayAdapter<String> provinceAdapter, cityAdapter, areaAdapter;
    private ListView lvProvince, lvCity, lvArea;
    /**
     * Positions in the three lists: cityIndex only has meaning inside
     * provinces.get(provinceIndex), and areaIndex only inside that city.
     */
    private int provinceIndex, cityIndex, areaIndex;
    private OnAddressCListener mListener;

    public ChangeAddressPopwindow(Context context) {
        super();
        // The province list is read once here and is never refilled later.
        provinces = ExcelUtil.getInstance().getDatalist();
        View view = LayoutInflater.from(context).inflate(R.layout.window_change_address, null);
        lvProvince = view.findViewById(R.id.lv_province);
        lvCity = view.findViewById(R.id.lv_city);
        lvArea = view.findViewById(R.id.lv_area);
        provinceAdapter = initList(context, lvProvince);
        cityAdapter = initList(context, lvCity);
        areaAdapter = initList(context, lvArea);
        for (ProvinceBean province : provinces) {
            provinceAdapter.add(province.getName());
        }
        // Highlights the first province without a click, matching the provinceIndex of 0 that
        // showCities(0) sets.
        lvProvince.setItemChecked(0, true);
        showCities(0);
        lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                showCities(position);
            }
        });
        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                showAreas(position);
            }
        });
        lvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // An area tap only records the index, since no lower level depends on it.
                areaIndex = position;
            }
        });
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        TextView btnSure = view.findViewById(R.id.btn_sure);
        btnCancel.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        setContentView(view);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    private ArrayAdapter<String> initList(Context context, ListView listView) {
        // The activated row layout together with CHOICE_MODE_SINGLE highlights the checked row.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_activated_1);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        return adapter;
    }

    private void showCities(int position) {
        provinceIndex = position;
        cityAdapter.clear();
        // Guards position 0 when the province list is empty, which leaves the city list empty.
        if (position < provinces.size()) {
            for (CityBean city : provinces.get(position).getCityList()) {
                cityAdapter.add(city.getName());
            }
        }
        // Changing province always resets the city to the first one and shows its areas.
        lvCity.setItemChecked(0, true);
        showAreas(0);
    }

    private void showAreas(int position) {
        cityIndex = position;
        // Reset to match the first area row, which is checked below.
        areaIndex = 0;
        areaAdapter.clear();
        CityBean city = getCity();
        if (city != null) {
            for (AreaBean area : city.getAreaList()) {
                areaAdapter.add(area.getName());
            }
        }
        lvArea.setItemChecked(0, true);
    }

    private CityBean getCity() {
        if (provinceIndex >= provinces.size()) {
            return null;
        }
        List<CityBean> cities = provinces.get(provinceIndex).getCityList();
        // Null when there are no provinces or the city index lies past the list, as with an empty
        // city list and cityIndex 0.
        return cityIndex < cities.size() ? cities.get(cityIndex) : null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sure) {
            CityBean city = getCity();
            // Sure picks nothing while a level has no entries (the lists are still being read).
            if (city == null || areaIndex >= city.getAreaList().size()) {
                // Returning here skips dismiss, so the window stays open.
                return;
            }
            if (mListener != null) {
                mListener.onClick(provinces.get(provinceIndex), city, city.getAreaList().get(areaIndex));
            }
        }
        // Cancel, and sure after a valid pick, both close the window.
        dismiss();
    }

    public void setAddresskListener(OnAddressCListener listener) {
        mListener = listener;
    }

    public interface OnAddressCListener {
        void onClick(ProvinceBean province, CityBean city, AreaBean area);
    }
}
