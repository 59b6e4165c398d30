package com.android.bt.scale.common.utils.ormlite.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A saved print layout of one device, kept in printInfoTable. type is "print", "btPrint" or
 * "printTag" (see OrmlitePrintInfoDao), info is the layout's TextViewBean list as
 * SPHelper.objectToString writes it, and size is the label size a "printTag" layout was saved with.
 */
@DatabaseTable(tableName = "printInfoTable")
public class OrmlitePrintInfo implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(width = 32)
    private String address;

    @DatabaseField(width = 16)
    private String type;

    @DatabaseField(dataType = DataType.LONG_STRING)
    private String info;

    @DatabaseField(width = 32)
    private String size;

    public OrmlitePrintInfo() {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
