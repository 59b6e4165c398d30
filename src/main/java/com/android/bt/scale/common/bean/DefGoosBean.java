/*
 * Plain holder of one default good's code, name, image url and category, with no logic; url is
 * stored as given and is never built or checked here.
 */
package com.android.bt.scale.common.bean;

/**
 * A good of the default goods library (assets/def_goods.json); url is the library's image
 * prefix plus code and ".jpg".
 */
public class DefGoosBean {

    /**
     * code is not checked for uniqueness here.
     */
    private String code;
    private String name;
    private String url;
    private String type;//分类

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
