/*
 * Wraps an ORMLite Dao for OrmliteGood rows in goodsTable, obtained once in the constructor from
 * the OrmliteDatabaseHandler singleton. Each method checks that Dao (or the handler) for null and
 * then skips its work. Nearly every read filters out rows whose goodStatus is 2, the value
 * updateGoodsDeleteStaut writes and queryDeleteGoods selects, so those rows stay in the table but
 * drop out of lookups, counts, duplicate checks and number allocation. Single writes check name
 * and number uniqueness among the remaining rows before creating or updating, while batch updates
 * run inside a TransactionManager so that one failure rolls back the whole list. Most methods
 * catch SQLException, print it and return -1, false, null or 0; a few declare it instead.
 */
package com.torberel.scale.utils.ormlite.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.ormlite.OrmliteDatabaseHandler;
import com.torberel.scale.utils.ormlite.beans.OrmliteGood;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class OrmliteGoodDao {

    private static final String TAG = "OrmliteGoodDao";

    /**
     * Both fields stay null when getInstance returns null, and each method then falls back to its
     * failure value instead of touching the database.
     */
    private OrmliteDatabaseHandler databaseHandler = null;
    private Dao<OrmliteGood, Integer> goodDaoOpe;

    /**
     * A SQLException from getDao is not caught here, so the caller gets either a usable Dao, a
     * null Dao when no handler exists, or no object at all.
     */
    public OrmliteGoodDao() throws SQLException {
        super();
        databaseHandler = OrmliteDatabaseHandler.getInstance();
        if (databaseHandler != null) {
            goodDaoOpe = databaseHandler.getDao(OrmliteGood.class);
        }
    }

    /**
     * Return codes: 0 created, 1 name already used by a row whose status is not 2, 2 number
     * already used, -1 for null input, a missing Dao or a SQLException. The name check runs first,
     * so a good that clashes on both name and number reports 1.
     */
    public int goodAdd(OrmliteGood good) {
        if (good == null) {
            return -1;
        } else {
            try {
                if (goodDaoOpe == null) {
                    return -1;
                } else {

                    List<OrmliteGood> goodsNameList =
                            goodDaoOpe.queryBuilder().where().ne("goodStatus", 2).and().eq("goodName", good.getGoodName()).query();
                    if (goodsNameList != null && goodsNameList.size() > 0) {
                        LogUtils.d(TAG, "添加商品失败，商品名重复！");
                        return 1;
                    }

                    List<OrmliteGood> goodList =
                            goodDaoOpe.queryBuilder().where().ne("goodStatus", 2).and().eq("goodNumber", good.getGoodNumber()).query();
                    if (goodList != null && goodList.size() > 0) {
                        LogUtils.d(TAG, "添加商品失败，商品编号重复！");
                        return 2;
                    } else {
                        goodDaoOpe.create(good);
                        return 0;
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Uses the same return codes as goodAdd, but compares against the stored row with the same id
     * so that a good keeping its own name or number does not collide with itself. Only a changed
     * name or number triggers a lookup, and if no row has that id no duplicate check runs and the
     * update is still attempted.
     */
    public int goodUpdate(OrmliteGood good) {
        if (good == null) {
            return -1;
        } else {
            try {
                if (goodDaoOpe == null) {
                    return -1;
                } else {
                    OrmliteGood queryForId = goodDaoOpe.queryForId(good.getGoodId());
                    if (null != queryForId) {
                        // The stored row's name must be non-null here because equals is called on
                        // it.
                        if (!queryForId.getGoodName().equals(good.getGoodName())) {
                            List<OrmliteGood> goodsNameList =
                                    goodDaoOpe.queryBuilder().where().ne("goodStatus", 2).and().eq("goodName", good.getGoodName()).query();
                            if (goodsNameList != null && goodsNameList.size() > 0) {
                                LogUtils.d(TAG, "修改商品失败，商品名重复！");
                                return 1;
                            }
                        }

                        if (queryForId.getGoodNumber() != good.getGoodNumber()) {
                            List<OrmliteGood> goodList =
                                    goodDaoOpe.queryBuilder().where().ne("goodStatus", 2).and().eq("goodNumber", good.getGoodNumber()).query();
                            if (goodList != null && goodList.size() > 0) {
                                LogUtils.d(TAG, "修改商品失败，商品编号重复！");
                                return 2;
                            }
                        }
                    }

                    // Reached both after the checks pass and when queryForId found nothing.
                    goodDaoOpe.update(good);
                    return 0;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Writes the good with no duplicate check; returns true only when update ran without a
     * SQLException.
     */
    public boolean goodUpdateOnly(OrmliteGood good) {
        try {
            if (good != null && goodDaoOpe != null) {
                goodDaoOpe.update(good);
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sorted by goodNumber ascending; null means no Dao or a query error, which differs from the
     * empty list returned when nothing matches.
     */
    public List<OrmliteGood> queryAllGoods() {
        try {
            if (goodDaoOpe != null) {
                return goodDaoOpe.queryBuilder().orderBy("goodNumber", true).where().ne("goodStatus", 2).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the only match, or the first of several after logging an error, and logs and returns
     * null when none match.
     */
    public OrmliteGood queryOnNumberGood(int goodNumber) {
        try {
            if (goodDaoOpe != null) {
                List<OrmliteGood> goodslist = null;
                goodslist = goodDaoOpe.queryBuilder().where().ne("goodStatus", 2).and().eq("goodNumber", goodNumber).query();
                if (goodslist != null) {
                    if (null != goodslist && goodslist.size() == 1) {
                        return goodslist.get(0);
                    } else if (goodslist.size() > 1) {
                        LogUtils.e(TAG, "根据商品编号查找商品时，出现重复商品编号！");
                        return goodslist.get(0);
                    } else {
                        LogUtils.e(TAG, "根据商品编号查找商品时，没有该商品！");
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same selection logic as queryOnNumberGood but matched on goodCode, and it writes the same
     * log messages as the number lookup.
     */
    public OrmliteGood queryGoodOnCode(String goodCode) {
        try {
            if (goodDaoOpe != null) {
                List<OrmliteGood> goodslist = null;
                goodslist = goodDaoOpe.queryBuilder().where().ne("goodStatus", 2).and().eq("goodCode", goodCode).query();
                if (goodslist != null) {
                    if (null != goodslist && goodslist.size() == 1) {
                        return goodslist.get(0);
                    } else if (goodslist.size() > 1) {
                        LogUtils.e(TAG, "根据商品编号查找商品时，出现重复商品编号！");
                        return goodslist.get(0);
                    } else {
                        LogUtils.e(TAG, "根据商品编号查找商品时，没有该商品！");
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Paired with queryNumberShowGood: this one keeps goodUnit other than 5 and that one keeps
     * exactly 5, both ordered by goodNumber, so together they split the rows whose status is not 2
     * by that value.
     */
    public List<OrmliteGood> queryWeightShowGood() {
        try {
            if (goodDaoOpe != null) {
                return goodDaoOpe.queryBuilder().orderBy("goodNumber", true).where().ne("goodStatus", 2).and().ne("goodUnit", 5).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<OrmliteGood> queryNumberShowGood() {
        try {
            if (goodDaoOpe != null) {
                return goodDaoOpe.queryBuilder().orderBy("goodNumber", true).where().ne("goodStatus", 2).and().eq("goodUnit", 5).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts with countOf instead of loading rows; returns 0 both for an empty table and for a
     * missing Dao or a failed query.
     */
    public long queryShowGoodsCount() {
        try {
            if (goodDaoOpe != null) {
                return goodDaoOpe.queryBuilder().where().ne("goodStatus", 2).countOf();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Selects rows whose isNew flag is 1; updateGoodsIsNeedSync and cleanAllisNewColumn are the
     * methods here that write that flag.
     */
    public List<OrmliteGood> queryNeedSyncToScaleGoods() {
        try {
            if (goodDaoOpe != null) {
                return goodDaoOpe.queryBuilder().where().eq("isNew", 1).and().ne("goodStatus", 2).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Updates all goods in one transaction, so a SQLException from any update rolls back the
     * earlier ones and the method returns false. A null or empty list counts as success without
     * touching the database.
     */
    public boolean goodUpdateList(final List<OrmliteGood> goodList) {
        if (goodList != null && goodList.size() > 0) {
            if (databaseHandler == null) {
                return false;
            }
            TransactionManager tm = new TransactionManager(databaseHandler.getConnectionSource());
            Callable<Boolean> callable = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (int i = 0; i < goodList.size(); i++) {
                        if (null != goodDaoOpe) {
                            goodDaoOpe.update(goodList.get(i));
                        }
                    }
                    return true;
                }
            };
            try {
                return tm.callInTransaction(callable);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Creates all rows through the Dao's collection create, with no duplicate checks and no
     * transaction opened here. Null or empty input returns true, while a missing Dao or a
     * SQLException returns false.
     */
    public boolean goodAddList(List<OrmliteGood> goodList) {
        if (goodList != null && goodList.size() > 0) {
            try {
                if (goodDaoOpe != null) {
                    goodDaoOpe.create(goodList);
                    return true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Removes the rows from the table, unlike updateGoodsDeleteStaut, which only sets status 2 on
     * them.
     */
    public boolean goodDeleteList(List<OrmliteGood> goodList) {
        if (goodList != null && goodList.size() > 0) {
            try {
                if (goodDaoOpe != null) {
                    goodDaoOpe.delete(goodList);
                    return true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Finds the smallest positive number not used by a row whose status is not 2, relying on the
     * SQL order by for ascending input. It returns 1 when the list is empty or starts above 1,
     * otherwise it walks adjacent pairs and returns the first value followed by a gap. Example:
     * 1,2,4 gives 3 because 2+1 < 4; 1,2,3 reaches the last entry and gives 4; 3,5 gives 1. It
     * returns 0 for a missing Dao or a SQLException.
     */
    public int getGoodNumber() {
        if (goodDaoOpe != null) {
            try {
                GenericRawResults<String[]> goodsNumberRawResults =
                        goodDaoOpe.queryRaw("select goodNumber from goodsTable where goodStatus!=2 order by goodNumber");
                List<String[]> goodsNumberResults = goodsNumberRawResults.getResults();

                if (goodsNumberResults != null && goodsNumberResults.size() > 0) {
                    for (int i = 0; i < goodsNumberResults.size(); i++) {
                        // This always tests entry 0, so it can only return at i = 0 and is false
                        // on every later pass.
                        if (Integer.parseInt(goodsNumberResults.get(0)[0]) > 1) {
                            //判断第一个商品编号ID是否为1，不为1表示商品编号未被占用
                            return 1;
                        } else {
                            // The last entry had no gap before it, so the next free number is one
                            // past the highest.
                            if (i == goodsNumberResults.size() - 1) {
                                return Integer.parseInt(goodsNumberResults.get(i)[0]) + 1;
                            } else if (Integer.parseInt(goodsNumberResults.get(i)[0]) + 1 < Integer
                                    .parseInt(goodsNumberResults.get(i + 1)[0])) {
                                //判断当前商品编号ID+1 是否小于他的下一个ID值，小于下个值则说明在之间有分配空间为闲置，可以分配给新商品
                                return Integer.parseInt(goodsNumberResults.get(i)[0]) + 1;
                            }
                        }
                    }
                } else {
                    // An empty result means no number is taken yet, so allocation starts at 1.
                    if (goodsNumberResults.size() == 0) {
                        return 1;
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 清空数据
     */
    public boolean clearData() {
        // Deletes every row, including those with status 2, which the other methods ignore;
        // returns true once the statement runs.
        if (goodDaoOpe != null) {
            try {
                goodDaoOpe.executeRaw("delete from goodsTable");
                return true;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Sends an update statement through queryRaw that resets isNew to 0 on rows whose status is
     * not 2. It returns true when getResults yields a non-null list.
     */
    public boolean cleanAllisNewColumn() {
        if (goodDaoOpe != null) {
            try {
                GenericRawResults<String[]> updateIsNewRawResults =
                        goodDaoOpe.queryRaw("update goodsTable set isNew=0 where goodStatus!=2");
                List<String[]> updateIsNewResults = updateIsNewRawResults.getResults();
                if (null != updateIsNewResults) {
                    return true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the picture URL of the first row with that name; null covers no match, a missing
     * Dao, a query error and a stored null URL alike.
     */
    public String queryGoodImgOnName(String goodName) {
        try {
            if (goodDaoOpe != null) {
                List<OrmliteGood> goodList =
                        goodDaoOpe.queryBuilder().where().ne("goodStatus", 2).and().eq("goodName", goodName).query();
                if (goodList != null && goodList.size() > 0) {
                    return goodList.get(0).getGoodPictureUrl();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like queryOnNumberGood but silent: it takes the first match without logging duplicates or
     * misses.
     */
    public OrmliteGood queryGoodByNumber(int goodNO) {
        try {
            if (goodDaoOpe != null) {
                List<OrmliteGood> goodList =
                        goodDaoOpe.queryBuilder().where().ne("goodStatus", 2).and().eq("goodNumber", goodNO).query();
                if (goodList != null && goodList.size() > 0) {
                    return goodList.get(0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up goodId through the query builder rather than queryForId, so a row with status 2 is
     * not returned.
     */
    public OrmliteGood queryGoodByID(int id) {
        try {
            if (goodDaoOpe != null) {
                List<OrmliteGood> goodList = goodDaoOpe.queryBuilder().where().ne("goodStatus", 2).and().eq("goodId", id).query();
                if (goodList != null && goodList.size() > 0) {
                    return goodList.get(0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The comparison is strict, so passing the result of getLastUpdateTime leaves out rows whose
     * lastTime equals that value.
     */
    public List<OrmliteGood> queryMoreTimeGoods(int time) {
        try {
            if (goodDaoOpe != null) {
                return goodDaoOpe.queryBuilder().where().ne("goodStatus", 2).and().gt("lastTime", time).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads max(lastTime) over rows whose status is not 2 as text and parses it as an int. It
     * returns 0 when there is no Dao, no result row or a value that ScaleUtil.isStringEmpty treats
     * as empty, and a SQLException reaches the caller.
     */
    public int getLastUpdateTime() throws SQLException {
        if (goodDaoOpe != null) {
            GenericRawResults<String[]> lastUpdateTimeRawResults =
                    goodDaoOpe.queryRaw("select max(lastTime) from  goodsTable where goodStatus!=2");

            if (lastUpdateTimeRawResults != null) {
                List<String[]> lastUpdateTimeResults = lastUpdateTimeRawResults.getResults();
                if (lastUpdateTimeResults != null && lastUpdateTimeResults.size() > 0) {
                    String[] lastUpdateTimeStrings = lastUpdateTimeResults.get(0);
                    if (lastUpdateTimeStrings != null && lastUpdateTimeStrings.length > 0
                            && !ScaleUtil.isStringEmpty(lastUpdateTimeStrings[0])) {
                        return Integer.parseInt(lastUpdateTimeStrings[0]);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Sets status 2 on each good and updates it within one transaction, so the rows stay in
     * goodsTable but drop out of the lookups that filter on status. The objects in the caller's
     * list keep status 2 in memory even if the transaction rolls back.
     */
    public boolean updateGoodsDeleteStaut(final List<OrmliteGood> goodList) {
        if (goodList != null && goodList.size() > 0) {
            if (databaseHandler == null) {
                return false;
            }
            TransactionManager tm = new TransactionManager(databaseHandler.getConnectionSource());
            Callable<Boolean> callable = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (int i = 0; i < goodList.size(); i++) {
                        if (goodDaoOpe != null) {
                            OrmliteGood good = goodList.get(i);
                            good.setGoodStatus(2);
                            goodDaoOpe.update(good);
                        }
                    }

                    return true;
                }
            };
            try {
                return tm.callInTransaction(callable);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return false;
        } else {
            return true;

        }
    }

    /**
     * Sets isNew to the given value for each good's goodCode in one transaction, and matches by
     * goodCode regardless of goodStatus. The flag is written into the SQL text and the code is
     * bound as a parameter, and any SQLException reaches the caller.
     */
    public void updateGoodsIsNeedSync(final List<OrmliteGood> goodList, final int isneedUpadte) throws SQLException {
        if (goodList != null && goodList.size() > 0) {
            TransactionManager tm = new TransactionManager(databaseHandler.getConnectionSource());
            Callable<Boolean> callable = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (int i = 0; i < goodList.size(); i++) {
                        if (goodDaoOpe != null) {
                            OrmliteGood ormliteGood = goodList.get(i);
                            String sql =
                                    "update goodsTable set isNew='" + isneedUpadte + "' where goodCode=?";
                            goodDaoOpe.executeRaw(sql, String.valueOf(ormliteGood.getGoodCode()));
                        }
                    }

                    return true;
                }
            };
            tm.callInTransaction(callable);
        }
    }

    /**
     * Orders by the choose column descending, highest value first, among rows whose status is not
     * 2.
     */
    public List<OrmliteGood> queryChooseTimes() {
        try {
            if (goodDaoOpe != null) {
                return goodDaoOpe.queryBuilder().orderBy("choose", false).where().ne("goodStatus", 2).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The only query here that selects status 2 instead of excluding it.
     */
    public List<OrmliteGood> queryDeleteGoods() {
        try {
            if (goodDaoOpe != null) {
                return goodDaoOpe.queryBuilder().where().eq("goodStatus", 2).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Batch create that, unlike goodAddList, lets a SQLException reach the caller and does nothing
     * when the Dao is null.
     */
    public void addGoodsList(List<OrmliteGood> list) throws SQLException {
        if (goodDaoOpe != null) {
            goodDaoOpe.create(list);
        }
    }

    /**
     * True only when a row whose status is not 2 already has this name; null input, a missing Dao
     * and a query error all give false, the same as a free name.
     */
    public boolean checkGoodsName(String goodsName) {
        if (goodsName == null) {
            return false;
        }
        try {
            if (goodDaoOpe != null) {
                List<OrmliteGood> list =
                        goodDaoOpe.queryBuilder().where().ne("goodStatus", 2).and().eq("goodName", goodsName).query();
                if (list != null && list.size() > 0) {
                    LogUtils.d(TAG, "商品名已存在");
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Matches the barCode column, not goodCode, among rows whose status is not 2; it returns false
     * for null input or on failure, as checkGoodsName does.
     */
    public boolean checkGoodsCode(String goodsCode) {
        if (goodsCode == null) {
            return false;
        }
        try {
            if (goodDaoOpe != null) {
                List<OrmliteGood> list = goodDaoOpe.queryBuilder().where().ne("goodStatus", 2).and().eq("barCode", goodsCode).query();
                if (list != null && list.size() > 0) {
                    LogUtils.d(TAG, "商品条码已存在");
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the distinct goodType values through GROUP BY and skips empty ones. It returns null
     * when there is no Dao or no result row, and an empty list when every type is empty.
     */
    public List<String> getAllGoodsType() throws SQLException {
        if (goodDaoOpe != null) {
            GenericRawResults<String[]> goodTypeRawResults =
                    goodDaoOpe.queryRaw("SELECT goodType FROM goodsTable WHERE goodStatus!=2 GROUP BY goodType");
            if (goodTypeRawResults != null) {
                List<String[]> allgoodTypeResults = goodTypeRawResults.getResults();
                if (allgoodTypeResults != null && allgoodTypeResults.size() > 0) {
                    List<String> allGoodsTypes = new ArrayList<>();
                    for (int i = 0; i < allgoodTypeResults.size(); i++) {
                        String[] goodsType_ = allgoodTypeResults.get(i);
                        if (goodsType_ != null && goodsType_.length > 0 && !ScaleUtil.isStringEmpty(goodsType_[0])) {
                            allGoodsTypes.add(goodsType_[0]);
                        }
                    }
                    return allGoodsTypes;
                }
            }
        }
        return null;
    }
}
