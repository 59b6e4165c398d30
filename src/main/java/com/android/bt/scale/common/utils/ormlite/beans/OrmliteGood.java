/*
 * Maps one goods record to the ORMLite table "goodsTable". Every field except isCheck and
 * upAndDown is a column; those two live only in memory, though they are still serialized. equals
 * and hashCode compare only nine fields: price, unit, visibility, lastTime, picture URL, name, bar
 * code, shelf life and comments. So two rows with different goodId, goodCode or stock figures can
 * count as equal. deepClone makes an independent copy by writing the object to bytes with Java
 * serialization and reading it back, and it returns null if either step throws.
 */
package com.android.bt.scale.common.utils.ormlite.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * ORMLite builds instances of this class when reading rows, so the public no-arg constructor below
 * must stay.
 */
@DatabaseTable(tableName = "goodsTable")
public class OrmliteGood implements Serializable {
    /**
     * The database assigns this value on insert, so objects that have not been created yet hold 0.
     */
    @DatabaseField(generatedId = true)
    private int goodId;

    /**
     * The width sets the column length ORMLite uses when it creates the table; 200 matches the
     * picture URL and comments columns.
     */
    @DatabaseField(width = 200)
    private String goodName;

    @DatabaseField(width = 64)
    private String goodCode;

    @DatabaseField
    private int goodNumber;

    @DatabaseField
    private long goodPrices;// 货物单价

    @DatabaseField
    private int goodUnit;

    @DatabaseField(width = 200)
    private String goodPictureUrl;

    /**
     * This initializer gives new in-memory goods a default of 1. A row loaded from the table gets
     * whatever value is stored in the column.
     */
    @DatabaseField
    private int goodIsVisible = 1;

    /**
     * goodStatus and goodIsNeedSync start at 0 unless a constructor or setter changes them.
     */
    @DatabaseField
    private int goodStatus = 0;

    @DatabaseField
    private int goodIsNeedSync = 0;

    @DatabaseField
    private int goodPayNumber;

    @DatabaseField
    private int goodImgIsNeedSync;

    @DatabaseField
    private int isNew;

    @DatabaseField
    private int f_sync;

    @DatabaseField
    private long lastTime;

    @DatabaseField
    private int userId;

    @DatabaseField
    private int employeeId;


    /**
     * Like goodIsVisible, this defaults to 1 and is read through isShow(), which returns this int
     * and not a boolean.
     */
    @DatabaseField
    private int isShow = 1;

    @DatabaseField(width = 64)
    private String barCode;//条形码

    @DatabaseField(width = 32)
    private String shelfLife;//保质期

    @DatabaseField(width = 200)
    private String comments;//备注

    @DatabaseField
    private int choose;//选中多少件

    private boolean isCheck;

    private int upAndDown;


    /**
     * ORMLite needs this constructor to make an empty object before it fills the fields from a
     * row.
     */
    public OrmliteGood() {
    }

    /**
     * goodId stays 0 so the insert can generate it. barCode, shelfLife, comments, isNew and choose
     * keep their defaults. lastTime is taken as an int and widened into the long field, so a
     * larger value has to go through setLastTime.
     */
    public OrmliteGood(String goodCode, String goodName, int goodNumber,
                       long goodPrices, int goodUnit, String goodPictureUrl,
                       int goodIsVisible, int goodStatus, int goodIsNeedSync,
                       int goodPayNumber, int goodImgIsNeedSync, int f_sync,
                       int lastTime, int userId, int employeeId) {
        super();
        this.goodCode = goodCode;
        this.goodName = goodName;
        this.goodNumber = goodNumber;
        this.goodPrices = goodPrices;
        this.goodUnit = goodUnit;
        this.goodPictureUrl = goodPictureUrl;
        this.goodIsVisible = goodIsVisible;
        this.goodStatus = goodStatus;
        this.goodIsNeedSync = goodIsNeedSync;
        this.goodImgIsNeedSync = goodImgIsNeedSync;
        this.goodPayNumber = goodPayNumber;
        this.f_sync = f_sync;
        this.lastTime = lastTime;
        this.userId = userId;
        this.employeeId = employeeId;
    }

    public int getGoodId() {
        return goodId;
    }

    public void setGoodId(int goodId) {
        this.goodId = goodId;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getGoodCode() {
        return goodCode;
    }

    public void setGoodCode(String goodCode) {
        this.goodCode = goodCode;
    }

    public int getGoodNumber() {
        return goodNumber;
    }

    public void setGoodNumber(int goodNumber) {
        this.goodNumber = goodNumber;
    }

    public long getGoodPrices() {
        return goodPrices;
    }

    public void setGoodPrices(long goodPrices) {
        this.goodPrices = goodPrices;
    }

    public int getGoodUnit() {
        return goodUnit;
    }

    public void setGoodUnit(int goodUnit) {
        this.goodUnit = goodUnit;
    }

    public String getGoodPictureUrl() {
        return goodPictureUrl;
    }

    public void setGoodPictureUrl(String goodPictureUrl) {
        this.goodPictureUrl = goodPictureUrl;
    }

    public int getGoodIsVisible() {
        return goodIsVisible;
    }

    public void setGoodIsVisible(int goodIsVisible) {
        this.goodIsVisible = goodIsVisible;
    }

    public int getGoodStatus() {
        return goodStatus;
    }

    public void setGoodStatus(int goodStatus) {
        this.goodStatus = goodStatus;
    }

    public int getGoodIsNeedSync() {
        return goodIsNeedSync;
    }

    public void setGoodIsNeedSync(int goodIsNeedSync) {
        this.goodIsNeedSync = goodIsNeedSync;
    }

    public int getGoodPayNumber() {
        return goodPayNumber;
    }

    public void setGoodPayNumber(int goodPayNumber) {
        this.goodPayNumber = goodPayNumber;
    }

    public int getGoodImgIsNeedSync() {
        return goodImgIsNeedSync;
    }

    public void setGoodImgIsNeedSync(int goodImgIsNeedSync) {
        this.goodImgIsNeedSync = goodImgIsNeedSync;
    }

    public int getF_sync() {
        return f_sync;
    }

    public void setF_sync(int f_sync) {
        this.f_sync = f_sync;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(int employeeId) {
        this.employeeId = employeeId;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public int getUpAndDown() {
        return upAndDown;
    }

    public void setUpAndDown(int upAndDown) {
        this.upAndDown = upAndDown;
    }

    /**
     * This pairs with setShow. It returns the stored int flag, with a default of 1.
     */
    public int isShow() {
        return isShow;
    }

    public void setShow(int show) {
        isShow = show;
    }


    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getShelfLife() {
        return shelfLife;
    }

    public void setShelfLife(String shelfLife) {
        this.shelfLife = shelfLife;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public int getChoose() {
        return choose;
    }

    public void setChoose(int choose) {
        this.choose = choose;
    }

    /**
     * Only nine fields are compared, so goodId, goodCode, goodNumber, the sync flags, userId and
     * employeeId play no part. For example, two rows with ids 3 and 7 but the same name, price,
     * unit and other compared fields are equal. List.contains, List.remove or a HashSet would then
     * treat them as one item.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // getClass() is used instead of instanceof, so an instance of a subclass is never equal to
        // a plain OrmliteGood.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        OrmliteGood that = (OrmliteGood) object;

        if (goodPrices != that.goodPrices) {
            return false;
        }
        if (goodUnit != that.goodUnit) {
            return false;
        }
        if (goodIsVisible != that.goodIsVisible) {
            return false;
        }
        if (lastTime != that.lastTime) {
            return false;
        }
        // The string comparisons are null-safe. Two null values count as equal, and null against
        // any non-null value counts as different.
        if (goodPictureUrl != null ? !goodPictureUrl.equals(that.goodPictureUrl) : that.goodPictureUrl != null) {
            return false;
        }
        if (goodName != null ? !goodName.equals(that.goodName) : that.goodName != null) {
            return false;
        }
        if (barCode != null ? !barCode.equals(that.barCode) : that.barCode != null) {
            return false;
        }
        if (shelfLife != null ? !shelfLife.equals(that.shelfLife) : that.shelfLife != null) {
            return false;
        }
        // The last string comparison is written as a negated mismatch test, so it returns true
        // only when comments match.
        return !(comments != null ? !comments.equals(that.comments) : that.comments != null);
    }

    /**
     * This uses the same nine fields as equals, which keeps equal objects on equal hashes. A field
     * added to one method must be added to the other.
     */
    @Override
    public int hashCode() {
        // The long price is folded into an int by XORing its high and low 32 bits. For example,
        // 0x1_00000005 becomes 0x1_00000004 after the XOR, and the cast then gives 4.
        int result = (int) (goodPrices ^ (goodPrices >>> 32));
        // Each further field is mixed in as result * 31 + fieldHash. A null string adds 0.
        result = 31 * result + goodUnit;
        result = 31 * result + goodIsVisible;
        // lastTime is folded into 32 bits the same way as goodPrices.
        result = 31 * result + (int) (lastTime ^ (lastTime >>> 32));
        result = 31 * result + (goodPictureUrl != null ? goodPictureUrl.hashCode() : 0);
        result = 31 * result + (goodName != null ? goodName.hashCode() : 0);
        result = 31 * result + (barCode != null ? barCode.hashCode() : 0);
        result = 31 * result + (shelfLife != null ? shelfLife.hashCode() : 0);
        result = 31 * result + (comments != null ? comments.hashCode() : 0);
        return result;
    }

    /**
     * Unlike equals, this prints every field, including the in-memory isCheck and upAndDown.
     */
    @Override
    public String toString() {
        return "OrmliteGood{" +
                "goodId=" + goodId +
                ", goodName='" + goodName + '\'' +
                ", goodCode='" + goodCode + '\'' +
                ", goodNumber=" + goodNumber +
                ", goodPrices=" + goodPrices +
                ", goodUnit=" + goodUnit +
                ", goodPictureUrl='" + goodPictureUrl + '\'' +
                ", goodIsVisible=" + goodIsVisible +
                ", goodStatus=" + goodStatus +
                ", goodIsNeedSync=" + goodIsNeedSync +
                ", goodPayNumber=" + goodPayNumber +
                ", goodImgIsNeedSync=" + goodImgIsNeedSync +
                ", isNew=" + isNew +
                ", f_sync=" + f_sync +
                ", lastTime=" + lastTime +
                ", userId=" + userId +
                ", employeeId=" + employeeId +
                ", isShow=" + isShow +
                ", barCode='" + barCode + '\'' +
                ", shelfLife='" + shelfLife + '\'' +
                ", comments='" + comments + '\'' +
                ", isCheck=" + isCheck +
                ", upAndDown=" + upAndDown +
                '}';
    }

    /**
     * The returned copy shares no mutable state with this object, so changing the copy's setters
     * leaves the original unchanged. The caller must cast the Object result, and it must handle
     * null, which comes back when serialization fails.
     */
    public Object deepClone() {
        //将对象写到流里
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo;
        Object o = null;
        try {
            oo = new ObjectOutputStream(bo);
            // writeObject also writes every non-transient field, including isCheck and upAndDown.
            oo.writeObject(this);
            //从流里读出来
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            // Reading the bytes back creates a new OrmliteGood with all serialized field values
            // restored.
            o = oi.readObject();
        } catch (Exception e) {
            // The exception is only printed, so o stays null and deepClone returns null.
            e.printStackTrace();
        }
        return o;
    }
}
