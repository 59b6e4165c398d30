/*
 * Holds a search keyword and an isDelete flag and converts them into a React Native bridge map for
 * the JavaScript side.
 */
package com.torberel.scale.utils.bean;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.torberel.scale.utils.ScaleUtil;

/**
 * description: 搜索栏的数据实体类
 */
public class GoodKeyBean {
    public GoodKeyBean(String keywords, int isDelete) {
        this.keywords = keywords;
        this.isDelete = isDelete;
    }

    private String keywords;
    private int isDelete;

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }
    /**
     * Builds a new map on each call with the keys keywords and isDelete; whatever
     * ScaleUtil.isStringEmpty treats as empty is sent as an empty string, and isDelete is sent
     * unchanged as an int.
     */
    public WritableMap getMap() {
        WritableMap writableMap = Arguments.createMap();
        if (ScaleUtil.isStringEmpty(this.keywords)){
            writableMap.putString("keywords","");
        }else {
            writableMap.putString("keywords",this.keywords);
        }
        writableMap.putInt("isDelete",this.isDelete);

        return writableMap;
    }
}
