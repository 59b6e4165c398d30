/*
 * Loads a province, city and district code table from the bundled data_code_v2.1.0.xls asset into
 * a tree of ProvinceBean, CityBean and AreaBean, through one shared instance. readExcelToList
 * parses on a background thread into the loading list. While it does, province and city remember
 * the most recent level-1 and level-2 rows, so each child row attaches to its parent. The finally
 * block then copies loading into datalist, which getDatalist returns. Rows must therefore list
 * each parent before its children.
 */
package com.android.bt.scale.common.utils;

import android.content.Context;

import com.android.bt.scale.common.bean.AreaBean;
import com.android.bt.scale.common.bean.CityBean;
import com.android.bt.scale.common.bean.ProvinceBean;
import com.torberel.scale.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

/**
 * 用来导入excel文件中的地址码
 */
public class ExcelUtil {

    private static final String TAG = "ExcelUtil";

    /**
     * This is the published result, a CopyOnWriteArrayList, so callers can iterate it while the
     * worker thread clears and refills it.
     */
    private final List<ProvinceBean> datalist = new CopyOnWriteArrayList<>();

    /**
     * Working list filled during one parse and replaced by reset. datalist is a separate list that
     * only receives this list's elements.
     */
    private List<ProvinceBean> loading = new ArrayList<>();

    private ProvinceBean province;
    private CityBean city;

    private static ExcelUtil instance = new ExcelUtil();

    public static ExcelUtil getInstance() {
        return instance;
    }

    /***
     * 用来导入excel文件中的地址码
     * @param context
     */
    public void readExcelToList(final Context context) {
        // Parsing runs on its own thread into a separate list, copied into the list that
        // getDatalist returns once it finishes, so a caller reading before then sees the previous
        // (initially empty) contents.
        new Thread(new Runnable() {
            @Override
            public void run() {
              // Locking the instance makes two concurrent calls parse one after the other, instead
              // of sharing loading, province and city.
              synchronized (ExcelUtil.this) {
                reset();
                InputStream is = null;
                try {
                    is = context.getAssets().open("data_code_v2.1.0.xls");
                    Workbook workbook = Workbook.getWorkbook(is);
                    Sheet sheet = workbook.getSheet("code");
                    // An early return here still runs the finally block, so datalist is replaced
                    // by the empty loading list.
                    if (sheet == null) {
                        LogUtils.e(TAG, "支付宝地址码excel文件格式错误");
                        return;
                    }
                    if (sheet.getRows() <= 1) {
                        LogUtils.e(TAG, "支付宝地址码excel文件内容为空");
                        return;
                    }
                    // Row 0 is the header, so data starts at row 1.
                    for (int i = 1; i < sheet.getRows(); i++) {
                        // 1 省市区代码表 4  所属层级   1.省级 2.市级 3.区级   整数
                        // 2 省市区代码表 4  名  称    下一级的名称    字符型
                        // 3 省市区代码表 4  所属省市区代码 （省级代码为0）    字符型
                        // 4 省市区代码表 4  下一级代码    字符型
                        if (sheet.getColumns() != 4) {
                            // The column count is the same for every row, so a sheet with the
                            // wrong width fails on the first row and publishes an empty list.
                            LogUtils.e(TAG, "支付宝地址码excel文件每行数据格式错误");
                            return;
                        }
                        Cell cellLevel = sheet.getCell(0, i);
                        String strLevel = cellLevel.getContents();
                        // A non-numeric level throws NumberFormatException, which the catch below
                        // swallows. Rows parsed before it are still published by the finally
                        // block.
                        int level = Integer.parseInt(strLevel);
                        cellLevel = sheet.getCell(1, i);
                        String name = cellLevel.getContents();
                        cellLevel = sheet.getCell(2, i);
                        String parentCode = cellLevel.getContents();
                        cellLevel = sheet.getCell(3, i);
                        String code = cellLevel.getContents();
                        doAddData(level, name, parentCode, code);
                    }
                    } catch (Exception e) {
                            e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Because this runs in finally, a failed or partial parse also replaces
                        // the previous data.
                        datalist.clear();
                        datalist.addAll(loading);
                    }
              }
            }
        }).start();
    }

    /**
     * 添加数据
     *
     * @param level
     * @param name
     * @param parentCode
     * @param code
     */
    private void doAddData(int level, String name, String parentCode, String code) {
        // Level 1 starts a new province and makes it current. For the codes 820000 and 810000, a
        // city with the same code is also added and made current, so level-3 rows naming that code
        // as parent attach directly under the province.
        if (level == 1) {
            ProvinceBean item = new ProvinceBean();
            item.setCode(code);
            item.setName(name);
            loading.add(item);
            province = item;
            if(code.equals("820000") || code.equals("810000")) {
                CityBean citeBean = new CityBean();
                citeBean.setCode(code);
                citeBean.setParentCode(code);
                if(code.equals("810000")) {
                    citeBean.setName("香港");
                } else {
                    citeBean.setName("澳门");
                }
                city = citeBean;
                province.addCity(city);
            }
        } else if (level == 2) {
            CityBean item = new CityBean();
            item.setCode(code);
            item.setParentCode(parentCode);
            item.setName(name);
            // The new city becomes current even when its parent code does not match the current
            // province. Its areas are then still collected, though the city itself is not
            // attached.
            city = item;
            if (province != null && province.getCode().equals(parentCode)) {
                province.addCity(item);
            } else {
                LogUtils.e(TAG, "添加市级城市失败");
            }
        } else {
            // Any level other than 1 or 2 is treated as an area. It attaches only to the current
            // city with a matching code; otherwise it is logged and dropped.
            AreaBean county = new AreaBean();
            county.setCode(code);
            county.setParentCode(parentCode);
            county.setName(name);
            if (city != null && city.getCode().equals(parentCode)) {
                city.addArea(county);
            } else {
                LogUtils.e(TAG, "添加县,区级城市失败");
            }
        }
    }

    /**
     * Clearing this state before each parse keeps a second call from appending to the previous
     * tree or attaching rows to its last province and city.
     */
    private void reset() {
        loading = new ArrayList<>();
        province = null;
        city = null;
    }

    /***
     * 获取到的excel列表
     */
    public List<ProvinceBean> getDatalist() {
        return datalist;
    }

}
