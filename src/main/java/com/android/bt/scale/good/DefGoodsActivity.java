/*
 * Lets the user pick a default good from a catalog and hand it back to the calling screen. A
 * background thread reads the catalog JSON, from a file on the sdcard whose name starts with
 * "def_good" or else the bundled def_goods.json asset. It fills list and map and loads the goods
 * already stored in the database into allgoods, then posts MSG_GET_DATA. DefGoodsHandler takes
 * that message on the main thread and calls toGetData, which builds the type column and shows the
 * first type's goods. A search box filters the same catalog, and picking a good whose name isn't
 * stored yet returns it with result code 2.
 */
package com.android.bt.scale.good;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.base.BaseHandler;
import com.android.bt.scale.common.bean.DefGoosBean;
import com.android.bt.scale.common.bean.GoodTypeBean;
import com.torberel.scale.utils.PatternUtil;
import com.android.bt.scale.common.utils.PinYinUtils;
import com.android.bt.scale.common.utils.SdcardUtils;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteGoodDao;
import com.android.bt.scale.widget.adapter.GoodSearchAdapter;
import com.android.bt.scale.widget.adapter.GoodTypeAdapter;
import com.android.bt.scale.widget.adapter.GoodValueAdapter;
import com.android.bt.scale.widget.uitls.IMEUtil;
import com.android.bt.scale.widget.uitls.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefGoodsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * China-locale Collator used by toGetData to order type names by collation rather than by raw
     * character code.
     */
    private static Comparator comparator = Collator
            .getInstance(java.util.Locale.CHINA);
private LinearLayout lay_search,lay_data;
    private DefGoodsHandler mHandler;
/**
 * Sent by the loading thread when it finishes and handled only by DefGoodsHandler.
 */
private  final static  int MSG_GET_DATA = 2501;
    /**
     * Flat list of every parsed good across all types; the search box scans this list.
     */
    private List<DefGoosBean> list = new ArrayList<>();

    private GoodSearchAdapter searchAdapter;

    private GoodTypeAdapter typeAdapter;

    private GoodValueAdapter valueAdapter;

    /**
     * Maps each type to its goods sorted by name; a type repeated in the JSON replaces the earlier
     * entry here, while list keeps the goods of both.
     */
    private Map<String, List<DefGoosBean> > map = new HashMap<>();

    /**
     * Shared with searchAdapter; showGoods clears and refills it in place so the adapter keeps the
     * same list object.
     */
    private List<DefGoosBean> searchlist = new ArrayList<>();

    /**
     * Shared with typeAdapter and filled by toGetData; the click flag marks the selected row.
     */
    private List<GoodTypeBean> typelist = new ArrayList<>();

    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent(context, DefGoodsActivity.class);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_def_goods;
    }

    @Override
    protected void doDestroy() {

    }

    /**
     * Goods already in the database, set by the loading thread; while it is null or empty, isHave
     * returns false for every name.
     */
    private List<OrmliteGood> allgoods;
    @Override
    protected void init() {
        mHandler=new DefGoodsHandler(this);
        initView();
        getDefGoodData();
    }

    /**
     * Linear scan for an exact name match among the stored goods, used to stop the same good being
     * picked twice.
     */
    private boolean isHave(String name) {
        if (allgoods != null && allgoods.size() > 0) {
            for (OrmliteGood bean:allgoods) {
                if (bean.getGoodName().equals(name)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private void initView() {
        LinearLayout btn_back = (LinearLayout) DefGoodsActivity.this.findViewById(R.id.btn_back);
        lay_search = (LinearLayout) DefGoodsActivity.this.findViewById(R.id.lay_search);
        lay_data = (LinearLayout) DefGoodsActivity.this.findViewById(R.id.lay_data);
        EditText edt_search = (EditText) findViewById(R.id.edt_search);
        // Starts on the catalog view with search results hidden; afterTextChanged switches between
        // the two.
        lay_search.setVisibility(View.GONE);
        lay_data.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(this);
        final ListView list_search = (ListView) findViewById(R.id.list_search);
        ListView list_type = (ListView) findViewById(R.id.list_type);
        ListView list_value = (ListView) findViewById(R.id.list_good);
        list_type.setVerticalScrollBarEnabled(false);
        list_type.setFastScrollEnabled(false);
        // The search and type adapters wrap the same list objects the activity later changes, so
        // notifyDataSetChanged is enough to refresh them.
        searchAdapter = new GoodSearchAdapter(searchlist,this);
        typeAdapter = new GoodTypeAdapter(typelist,this);
        valueAdapter = new GoodValueAdapter(this);
        list_search.setAdapter(searchAdapter);
        list_type.setAdapter(typeAdapter);
        list_value.setAdapter(valueAdapter);
        list_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes searchlist directly because searchAdapter wraps that same list.
                DefGoosBean bean = searchlist.get(position);
                // Only names not already stored can be picked; the result carries name, code and
                // image URL back with result code 2 and closes the screen.
                if (!isHave(bean.getName())){
                Intent intent = new Intent(DefGoodsActivity.this,GoodDataActivity.class);
                intent.putExtra("name",bean.getName());
                intent.putExtra("code",bean.getCode());
                intent.putExtra("url",bean.getUrl());
                setResult(2,intent);
                finish();
                }else {
                    ToastUtils.showTextToast("该商品已经存在了");
                }

            }
        });
        list_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Leaves exactly one type row flagged as clicked so the type adapter can highlight
                // the selection.
                for (int i=0;i<typelist.size();i++){
                    if (i==position){
                        typelist.get(i).setClick(true);
                    }else {
                        typelist.get(i).setClick(false);
                    }
                }
                String typeStr = typelist.get(position).getType();
                // Keys in typelist come from map.keySet in toGetData, so this lookup finds the
                // goods of the tapped type.
                valueAdapter.setData(map.get(typeStr));
                typeAdapter.notifyDataSetChanged();
            }
        });

        list_value.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the value adapter's current data, which is the goods of the selected
                // type.
                DefGoosBean bean = valueAdapter.getDataList().get(position);
                if (!isHave(bean.getName())){
                    Intent intent = new Intent(DefGoodsActivity.this,GoodDataActivity.class);
                    intent.putExtra("name",bean.getName());
                    intent.putExtra("code",bean.getCode());
                    intent.putExtra("url",bean.getUrl());
                    setResult(2,intent);
                    finish();
                }else {
                    ToastUtils.showTextToast("该商品已经存在了");
                }
            }
        });

        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text shows the search view; clearing the box returns to the
                // catalog.
                if (!TextUtils.isEmpty(s)){
                    lay_search.setVisibility(View.VISIBLE);
                    lay_data.setVisibility(View.GONE);
                    // Trimmed, so text of only spaces becomes "" and goes to the substring branch,
                    // where every name contains "" and all goods are listed.
                    String goodName = s.toString().trim();
                    List<DefGoosBean> data = new ArrayList<>();
                    // A single character that PatternUtil accepts is compared case-insensitively
                    // with the first letter of each name's pinyin, so typing "a" matches names
                    // whose pinyin starts with "a" or "A"; anything else is a case-sensitive
                    // substring match on the name.
                    if (PatternUtil.isValidGoodName(goodName) && (goodName.length() == 1)){
                        for (DefGoosBean bean:list){
                            String pinyin = PinYinUtils.getPinYin(bean.getName()).substring(0,1);
                            if (pinyin.equalsIgnoreCase(goodName)){
                                data.add(bean);
                            }
                        }
                    }else {
                        for (DefGoosBean bean:list) {
                            if ( bean.getName().contains(goodName)) {
                                data.add(bean);
                            }
                        }
                    }
                    showGoods(data);
                }else {
                    lay_search.setVisibility(View.GONE);
                    lay_data.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Replaces the search results in place; null or empty data leaves the list empty.
     */
    private void showGoods(List<DefGoosBean> data) {
        searchlist.clear();
        if (data != null && data.size() > 0) {
            searchlist.addAll(data);
        }
        searchAdapter.notifyDataSetChanged();

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            // Hides the soft keyboard before leaving the screen.
            IMEUtil.closeIME(v, this);
            finish();
        }
    }

    /**
     * Reads the file, parses the JSON and queries the database off the main thread; the message at
     * the end is sent even when reading or parsing failed.
     */
    private void getDefGoodData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = null;
                // A def_good file on the sdcard takes precedence over the bundled asset
                File file = new File(SdcardUtils.DEF_GOOD_DIR);
                File file2 = null;
                // Takes the first entry whose name starts with "def_good"; listFiles gives no
                // fixed order, so with several matches the chosen file isn't fixed.
                if (file.exists() && file.isDirectory()) {
                    File[] nowFiles = file.listFiles();
                    for (int i = 0; i < nowFiles.length; i++) {
                        File f = nowFiles[i];
                        String name = f.getName();
                        if (name.startsWith("def_good")) {
                            file2 = f;
                            break;
                        }
                    }
                }
                InputStream in = null;
                try {
                    if (file2 != null) {
                        in = new FileInputStream(file2);
                        // The buffer is sized to the file length, and the loop repeats because
                        // read may return fewer bytes than asked; it stops at end of stream.
                        int length = (int) file2.length();
                        byte[] b = new byte[length];
                        int total = 0;
                        do {
                            int readed = in.read(b, total, length - total);
                            if (readed < 0)
                                break;
                            total += readed;
                        } while (total < b.length);
                        // Decodes with the platform default charset.
                        json = new String(b);
                    } else {
                        in = getAssets().open("def_goods.json");
                        // The asset size is taken from available() and read with the same loop.
                        int length = in.available();
                        byte[] b = new byte[length];
                        int total = 0;
                        do {
                            int readed = in.read(b, total, length - total);
                            if (readed < 0)
                                break;
                            total += readed;
                        } while (total < b.length);
                        json = new String(b);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // json stays null when reading threw, and then parsing is skipped.
                if (json != null) {
                    try {
                        // Expects a root object with a "url" prefix and a "data" array whose
                        // objects hold a "type" and a "value" array of items with "code" and
                        // "name".
                        JSONObject root = new JSONObject(json);
                        String url = root.getString("url");
                        JSONArray dataArray = root.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject obj = dataArray.getJSONObject(i);
                            List<DefGoosBean> data = new ArrayList<>();
                            JSONArray array = obj.getJSONArray("value");
                            String type = obj.getString("type");
                            for (int j = 0; j < array.length(); j++) {
                                DefGoosBean bean = new DefGoosBean();
                                JSONObject gobj = array.getJSONObject(j);
                                String code = gobj.getString("code");
                                bean.setCode(code);
                                bean.setName(gobj.getString("name"));
                                // The image URL is the root url followed by the code and ".jpg",
                                // so prefix U and code 1001 give U1001.jpg.
                                bean.setUrl(url + code + ".jpg");
                                bean.setType(type);
                                data.add(bean);
                                list.add(bean);
                            }
                            // Sorts each type's goods by name with a China-locale Collator,
                            // creating a new Collator on every comparison.
                            Collections.sort(data, new Comparator<DefGoosBean>() {
                                @Override
                                public int compare(DefGoosBean t, DefGoosBean t1) {
                                    Comparator comparator = Collator.getInstance(java.util.Locale.CHINA);
                                    return comparator.compare(t.getName(), t1.getName());
                                }
                            });
                            map.put(type, data);
                        }
                        // This query sits inside the JSON try, so a parse error skips it and
                        // allgoods stays null, which lets every name be picked.
                        try {
                            OrmliteGoodDao dao=new OrmliteGoodDao();
                            allgoods = dao.queryAllGoods();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Always sent, so toGetData runs even with an empty map and then clears the value
                // list.
                mHandler.sendEmptyMessage(MSG_GET_DATA);
            }
        }).start();
    }
    /**
     * Builds typelist from the map keys: names without "其他" sorted by the collator, then names
     * containing "其他" added at the end in map order. It appends without clearing, so it relies on
     * a single call per load.
     */
    private void toGetData() {
        if (map.size() > 0) {
            List<String> testList = new ArrayList<String>();
            for (String str : map.keySet()) {
                if (str.contains("其他")) {
                    continue;
                } else {
                    testList.add(str);
                }
            }
            Collections.sort(testList, comparator);
            for (String str : testList) {
                GoodTypeBean bean = new GoodTypeBean();
                bean.setType(str);
                typelist.add(bean);
            }
            for (String str : map.keySet()) {
                if (str.contains("其他")) {
                    GoodTypeBean bean = new GoodTypeBean();
                    bean.setType(str);
                    typelist.add(bean);
                } else {
                    continue;
                }
            }
            // map is non-empty here, so typelist has at least one row and index 0 exists.
            typelist.get(0).setClick(true);
        }
        if (typelist.size() > 0) {
            valueAdapter.setData(map.get(typelist.get(0).getType()));
        } else {
            // With no types the value list is given null data.
            valueAdapter.setData(null);
        }

        typeAdapter.notifyDataSetChanged();
    }

    /**
     * Delivers the load-finished message on the main thread; BaseHandler supplies the activity
     * through getSolid.
     */
    static class DefGoodsHandler extends BaseHandler<DefGoodsActivity>{

        private DefGoodsHandler(DefGoodsActivity solid) {
            super(solid);
        }

        @Override
        public void handleMessage(Message msg) {
            DefGoodsActivity solid = getSolid();
            // getSolid returns null when the activity is gone, and the message is then dropped.
            if (solid == null){
                return;
            }
            
            if (msg.what == MSG_GET_DATA) {
                solid.toGetData();
            }
            
        }
    }
}
