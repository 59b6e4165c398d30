/*
 * Stores and queries goods in goodsTable through an ORMLite DAO taken from the shared
 * OrmliteDatabaseHandler. A goodStatus of 2 marks a good as deleted (updateGoodsDeleteStaut writes
 * it), and most queries filter it out, so deletion is normally soft. goodDeleteList and clearData
 * remove rows outright, and queryDeleteGoods reads only the status-2 rows. Adding and editing keep
 * name and number unique among goods not marked deleted and report clashes as result codes. Most
 * methods catch SQLException, print it and return -1, false, 0 or null, while getLastUpdateTime
 * and updateGoodsIsNeedSync pass it to the caller.
 */
package com.android.bt.scale.common.utils.ormlite.dao;

import com.torberel.scale.utils.LogUtils;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class OrmliteGoodDao {

    /**
     * ORMLite DAO for OrmliteGood with an Integer id; null when the handler singleton was missing
     * at construction, and each method tests it before use.
     */
    private Dao<OrmliteGood, Integer> goodDaoOpe;
    /**
     * Kept so the batch methods can open transactions on its connection source.
     */
    private OrmliteDatabaseHandler databaseHandler;
    private static final String TAG = "OrmliteGoodDao";

    @SuppressWarnings("unchecked")
    public OrmliteGoodDao() throws SQLException {
        databaseHandler = OrmliteDatabaseHandler.getInstance();
        if (databaseHandler != null) {
            goodDaoOpe = databaseHandler.getDao(OrmliteGood.class);
        }
    }

    /**
     * 保存单个商品对象
     * @param ormGood
     * @return 0 保存成功 1商品名重复 2商品编号重复 -1程序异常
     */
    public int goodAdd(OrmliteGood ormGood) {
        // -1 remains the result for a null good, a missing DAO or a caught SQL error.
        int resultCode = -1;
        try {
            if (ormGood == null) {
                return resultCode;
            }
            if (goodDaoOpe != null) {
                // The name clash check ignores goods with status 2, so a name freed by a soft
                // delete can be used again.
                List<OrmliteGood> queryGoodName = goodDaoOpe.queryBuilder().where()
                        .ne("goodStatus", 2).and()
                        .eq("goodName", ormGood.getGoodName()).query();
                if (queryGoodName != null && queryGoodName.size() > 0) {
                    LogUtils.d(TAG, "添加商品失败，商品名重复！");
                    return 1;
                }

                // Runs only after the name check passes, so a good that clashes on both name and
                // number returns 1, not 2.
                List<OrmliteGood> queryGoodNumber = goodDaoOpe.queryBuilder().where()
                        .ne("goodStatus", 2).and()
                        .eq("goodNumber", ormGood.getGoodNumber())
                        .query();
                if (queryGoodNumber != null && queryGoodNumber.size() > 0) {
                    LogUtils.d(TAG, "添加商品失败，商品编号重复！");
                    return 2;
                }

                // Reached only when neither check found a clash among goods not marked deleted.
                goodDaoOpe.create(ormGood);
                return 0;
            }
        } catch (SQLException sql) {
            sql.printStackTrace();
        }
        return resultCode;
    }

    /**
     * 更新单个商品对象
     * @param ormGood
     * @return 0更新成功 1商品名重复 2商品编号重复 -1程序异常
     */
    public int goodUpdate(OrmliteGood ormGood) {
        int resultCode = -1;
        try {
            if (ormGood == null) {
                return resultCode;
            }
            if (goodDaoOpe != null) {
                // Loads the stored row by goodId so that only changed fields are checked; an
                // unchanged name or number is skipped, so a good never clashes with its own row.
                OrmliteGood queryGoodById = goodDaoOpe.queryForId(ormGood.getGoodId());
                // When no row has that id, both checks are skipped and the update below still runs
                // and returns 0.
                if (queryGoodById != null) {
                    if (!queryGoodById.getGoodName().equals(ormGood.getGoodName())) {
                        List<OrmliteGood> queryGoodName = goodDaoOpe.queryBuilder().where()
                                .ne("goodStatus", 2).and()
                                .eq("goodName", ormGood.getGoodName()).query();
                        if (queryGoodName != null && queryGoodName.size() > 0) {
                            LogUtils.d(TAG, "修改商品失败，商品名重复！");
                            return 1;
                        }
                    }

                    // Number uniqueness is tested only when the number differs from the stored
                    // one, e.g. moving from 3 to 7 fails with 2 if a live good already holds 7.
                    if (queryGoodById.getGoodNumber() != ormGood.getGoodNumber()) {
                        List<OrmliteGood> queryGoodNumber = goodDaoOpe.queryBuilder().where()
                                .ne("goodStatus", 2).and()
                                .eq("goodNumber", ormGood.getGoodNumber())
                                .query();
                        if (queryGoodNumber != null && queryGoodNumber.size() > 0) {
                            LogUtils.d(TAG, "修改商品失败，商品编号重复！");
                            return 2;
                        }
                    }

                }

                // Writes every mapped field of the row with this id; the affected-row count is not
                // checked.
                goodDaoOpe.update(ormGood);
                return 0;
            }
        } catch (SQLException sql) {
            sql.printStackTrace();
        }
        return resultCode;
    }

    /**
     * 更新商品，不进行重复性判断
     *
     * @param ormGood
     * @return true 成功 false失败
     */
    public boolean goodUpdateOnly(OrmliteGood ormGood) {
        boolean boolResult = false;
        try {
            if (ormGood == null) {
                return false;
            }
            if (goodDaoOpe != null) {
                // No name or number checks here, unlike goodUpdate, so callers must keep
                // uniqueness themselves; true means the call did not throw.
                goodDaoOpe.update(ormGood);
                boolResult = true;
            }
        } catch (SQLException sql) {
            sql.printStackTrace();
        }
        return boolResult;
    }

    /**
     * 查询未删除的商品，按商品编号升序排列
     */
    public List<OrmliteGood> queryAllGoods() {
        try {
            if (goodDaoOpe != null) {
                // Ascending by goodNumber, leaving out goods with status 2.
                return goodDaoOpe.queryBuilder().orderBy("goodNumber", true).where().ne("goodStatus", 2)
                        .query();
            }
        } catch (SQLException sql) {
            sql.printStackTrace();
        }

        return null;
    }

    /**
     * 通过商品编号查询商品对象
     */
    public OrmliteGood queryOnNumberGood(int number) {
        try {
            if (goodDaoOpe != null) {
                List<OrmliteGood> queryOnNumberGood = goodDaoOpe.queryBuilder().where()
                        .ne("goodStatus", 2).and()
                        .eq("goodNumber", number)
                        .query();
                // Several live goods sharing a number give the first one returned plus an error
                // log; no match logs and falls through to null.
                if (queryOnNumberGood != null) {
                    if (queryOnNumberGood.size() == 1) {
                        return queryOnNumberGood.get(0);
                    } else if (queryOnNumberGood.size() > 1) {
                        LogUtils.e(TAG, "根据商品编号查找商品时，出现重复商品编号！");
                        return queryOnNumberGood.get(0);
                    } else {
                        LogUtils.e(TAG, "根据商品编号查找商品时，没有该商品！");
                    }
                }
            }
        } catch (SQLException sql) {
            sql.printStackTrace();
        }
        return null;
    }

    /**
     * 查找按照重量显示的商品，即goodIsVisible等于1并且goodUnit!=5的商品
     * 查询到的商品按商品编号排序
     *
     * @return
     */
    public List<OrmliteGood> queryWeightShowGood() {
        try {
            if (goodDaoOpe != null) {
                // Visible goods (goodIsVisible 1) whose goodUnit is not 5. queryNumberShowGood
                // takes those with goodUnit 5, so together the two lists cover every visible live
                // good.
                return goodDaoOpe.queryBuilder().orderBy("goodNumber", true).where()
                        .ne("goodStatus", 2).and()
                        .eq("goodIsVisible", 1).and()
                        .ne("goodUnit", 5)
                        .query();

            }
        } catch (SQLException sql) {
            sql.printStackTrace();
        }

        return null;
    }

    /**
     * 查找按照数量显示的商品，即goodIsVisible等于1并且goodUnit==5的商品
     * 查询到的商品按商品编号排序
     *
     * @return
     */
    public List<OrmliteGood> queryNumberShowGood() {
        try {
            if (goodDaoOpe != null) {
                return goodDaoOpe.queryBuilder().orderBy("goodNumber", true).where()
                        .ne("goodStatus", 2).and()
                        .eq("goodIsVisible", 1).and()
                        .eq("goodUnit", 5)
                        .query();
            }
        } catch (SQLException sql) {
            sql.printStackTrace();
        }

        return null;
    }

    /**
     * 获取除了状态为删除以外的所有商品个数
     *
     * @return long
     */
    public long queryShowGoodsCount() {
        long showCount = 0;
        try {
            if (goodDaoOpe != null) {
                // countOf runs a count query, so no rows are loaded; the result stays 0 when the
                // DAO is missing or the query fails.
                showCount = goodDaoOpe.queryBuilder().where()
                        .ne("goodStatus", 2)
                        .countOf();
            }
        } catch (SQLException sql) {
            sql.printStackTrace();
        }
        return showCount;
    }

    /**
     * 获取需要同步到秤上的商品（isNew为1且未删除）
     *
     * @return List—OrmliteGood
     */
    public List<OrmliteGood> queryNeedSyncToScaleGoods() {
        try {
            if (goodDaoOpe != null) {
                // Goods flagged isNew 1 and not deleted; updateGoodsIsNeedSync and
                // cleanAllisNewColumn are what change this flag.
                return goodDaoOpe.queryBuilder().where()
                        .eq("isNew", 1)
                        .and().ne("goodStatus", 2)
                        .query();
            }
        } catch (SQLException sql) {
            sql.printStackTrace();
        }
        return null;
    }

    /**
     * 批量更新商品
     *
     * @param goodList
     * @return true 成功 false失败
     */
    public boolean goodUpdateList(final List<OrmliteGood> goodList) {
        // A null or empty list counts as success, since there is nothing to do.
        if (goodList != null && goodList.size() > 0) {
            if (databaseHandler == null) {
                return false;
            }
            boolean updateResult = false;
            ConnectionSource connService = databaseHandler.getConnectionSource();
            TransactionManager manager = new TransactionManager(connService);
            Callable<Boolean> callable = new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    for (int i = 0; i < goodList.size(); i++) {
                        // Tested per element; with no DAO the loop finishes and still reports
                        // true.
                        if (goodDaoOpe != null) {
                            goodDaoOpe.update(goodList.get(i));
                        }
                    }

                    return true;
                }
            };
            try {
                // Commits and yields the callable's true when every update succeeds. If any update
                // throws, the transaction rolls back and the caught exception leaves updateResult
                // false.
                updateResult = manager.callInTransaction(callable);
            } catch (SQLException sql) {
                sql.printStackTrace();
            }
            return updateResult;
        }
        return true;
    }

    /**
     * 批量添加商品
     *
     * @return true 成功 false失败
     */
    public boolean goodAddList(List<OrmliteGood> goodList) {
        if (goodList != null && goodList.size() > 0) {
            try {
                if (goodDaoOpe != null) {
                    // Inserts every element with no uniqueness checks, unlike goodAdd.
                    goodDaoOpe.create(goodList);
                    return true;
                }
            } catch (SQLException sql) {
                sql.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * 批量删除商品
     * @param goodList
     * @return boolean
     */
    public boolean goodDeleteList(List<OrmliteGood> goodList) {
        if (goodList != null && goodList.size() > 0) {
            try {
                if (goodDaoOpe != null) {
                    // Hard delete by id, unlike updateGoodsDeleteStaut, which only sets status 2.
                    goodDaoOpe.delete(goodList);
                    return true;
                }
            } catch (SQLException sql) {
                sql.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * 查询下一个可用的商品编号：取最小的空缺编号，没有空缺时取最大编号加1
     */
    public int getGoodNumber() {
        // Picks the smallest free number among live goods, or one past the largest if there is no
        // gap.
        if (goodDaoOpe != null) {
            try {
                // Non-deleted numbers come back as text rows sorted by goodNumber; column 0 of
                // each row is the number.
                List<String[]> max = goodDaoOpe
                        .queryRaw("select goodNumber from goodsTable where " + "goodStatus!=2 order by goodNumber")
                        .getResults();
                if (max != null && max.size() > 0) {
                    // If the smallest number is above 1, the answer is 1. Otherwise the loop
                    // returns the first value whose successor is missing, or last plus 1.
                    // Examples: 1,2,4 gives 3; 2,5 gives 1; 1,2,3 gives 4; 1,1,2 gives 3, because
                    // the strict less-than skips repeats.
                    for (int i = 0; i < max.size(); i++) {
                        int firstGoodNumber = Integer.parseInt(max.get(0)[0]);
                        if (firstGoodNumber > 1) {
                            return 1;
                        } else {
                            if (i == max.size() - 1) {
                                return Integer.parseInt(max.get(i)[0]) + 1;
                            } else if (((Integer.parseInt(max.get(i)[0])) + 1) < Integer.parseInt(max.get(i + 1)[0])) {
                                return Integer.parseInt(max.get(i)[0]) + 1;
                            }
                        }
                    }
                } else if (max.size() == 0) {
                    // No live goods, so numbering starts at 1.
                    return 1;
                }
            } catch (SQLException sql) {
                sql.printStackTrace();
            }
        }
        // 0 signals a missing DAO or a failed query.
        return 0;
    }

    /**
     * 清空全部商品数据
     * @return
     */
    public boolean clearData() {
        if (goodDaoOpe != null) {
            try {
                // Removes every row, including goods with status 2.
                String delSql = "delete from goodsTable";
                goodDaoOpe.executeRaw(delSql);
                return true;
            } catch (SQLException sql) {
                sql.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 清空商品的isNew列
     * @return
     */
    public boolean cleanAllisNewColumn() {
        if (goodDaoOpe != null) {
            try {
                // Sets isNew to 0 on goods not marked deleted, after which
                // queryNeedSyncToScaleGoods returns nothing.
                String updateSql = "update goodsTable set isNew=0 where goodStatus!=2";
                GenericRawResults<String[]> genericRawResults = goodDaoOpe
                        .queryRaw(updateSql);
                // 读取结果才会真正执行该语句
                if (genericRawResults.getResults() != null) {
                    return true;
                }
            } catch (SQLException sql) {
                sql.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 根据商品名查找商品图片
     * @param goodName
     * @return
     */
    public String queryGoodImgOnName(String goodName) {
        try {
            if (goodDaoOpe != null) {
                List<OrmliteGood> queryGood = goodDaoOpe.queryBuilder().where()
                        .ne("goodStatus", 2).and()
                        .eq("goodName", goodName).query();
                if (queryGood != null && queryGood.size() > 0) {
                    // When several live goods share the name, the first returned row supplies the
                    // picture; a null result means no live good has that name.
                    return queryGood.get(0).getGoodPictureUrl();
                }
            }
        } catch (SQLException sql) {
            sql.printStackTrace();
        }
        return null;
    }


    /**
     * 查找数据库中更新时间大于lastTime的商品
     */
    public List<OrmliteGood> queryMoreTimeGoods(int lastTime) {
        try {
            if (goodDaoOpe != null) {
                // Strictly greater than lastTime, so goods stamped exactly lastTime are left out.
                return goodDaoOpe.queryBuilder().where()
                        .ne("goodStatus", 2)
                        .and()
                        .gt("lastTime", lastTime)
                        .query();
            }
        } catch (SQLException sql) {
            sql.printStackTrace();
        }
        return null;
    }

    /**
     * 从数据库中查询商品最后一次的更新时间
     * @return 最后一次更新时间，没有数据时返回0
     * @throws SQLException
     */
    public int getLastUpdateTime() throws SQLException {
        if (goodDaoOpe != null) {
            // Takes the largest lastTime among goods not marked deleted; with no such goods, an
            // empty first column falls through to 0.
            String updateSql = "select max(lastTime) from  goodsTable where " + "goodStatus!=2";
            GenericRawResults<String[]> genericRawResults = goodDaoOpe
                    .queryRaw(updateSql);
            if (genericRawResults != null) {
                List<String[]> list = genericRawResults.getResults();
                if (list != null && list.size() > 0) {
                    String[] firstStr = list.get(0);
                    if (firstStr != null && firstStr.length > 0) {
                        if (!ScaleUtil.isStringEmpty(firstStr[0])) {
                            // parseInt throws NumberFormatException when the text is not an int,
                            // and that exception is not caught here.
                            return Integer.parseInt(firstStr[0]);
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 批量更新商品，修改状态为删除
     * @param goodList
     * @return true 成功 false失败
     */
    public boolean updateGoodsDeleteStaut(final List<OrmliteGood> goodList) {
        if (goodList != null && goodList.size() > 0) {
            if (databaseHandler == null) {
                return false;
            }
            boolean updateResult = false;
            ConnectionSource connService = databaseHandler.getConnectionSource();
            TransactionManager manager = new TransactionManager(connService);
            Callable<Boolean> callable = new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    for (int i = 0; i < goodList.size(); i++) {
                        if (goodDaoOpe != null) {
                            // Sets status 2 on the caller's own objects before writing them, so
                            // those objects keep status 2 even if the transaction later rolls
                            // back.
                            OrmliteGood ormGood = goodList.get(i);
                            ormGood.setGoodStatus(2);
                            // A full update, so any other changed fields on the objects are
                            // written too.
                            goodDaoOpe.update(ormGood);
                        }
                    }

                    return true;
                }
            };
            try {
                updateResult = manager.callInTransaction(callable);
            } catch (SQLException sql) {
                sql.printStackTrace();
            }
            return updateResult;
        }
        return true;
    }

    /**
     * 批量更新商品isNew状态
     * @throws SQLException 异常
     */
    public void updateGoodsIsNeedSync(final List<OrmliteGood> list, final int flag)
            throws SQLException {
        if (list != null && list.size() > 0) {
            ConnectionSource connService = databaseHandler.getConnectionSource();
            TransactionManager manager = new TransactionManager(connService);
            // SQL errors here, including any that trigger a rollback, reach the caller instead of
            // being printed.
            manager.callInTransaction(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    for (int i = 0; i < list.size(); i++) {
                        if (goodDaoOpe != null) {
                            OrmliteGood updateGoods = list.get(i);
                            // Rows are matched by goodCode, not by id. Every good in the list gets
                            // isNew set to flag, e.g. 0 drops them from queryNeedSyncToScaleGoods
                            // and 1 adds them.
                            String updateSql = "update goodsTable set isNew=? where goodCode=?";
                            goodDaoOpe.executeRaw(updateSql, String.valueOf(flag),
                                    String.valueOf(updateGoods.getGoodCode()));
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 按选择次数降序排列查找显示的商品
     * @return
     */
    public List<OrmliteGood> queryChooseTimes() {
        try {
            if (goodDaoOpe != null) {
                // Visible live goods ordered by choose from highest to lowest.
                return goodDaoOpe.queryBuilder().orderBy("choose", false).where()
                        .ne("goodStatus", 2).and()
                        .eq("goodIsVisible", 1)
                        .query();
            }
        } catch (SQLException sql) {
            sql.printStackTrace();
        }

        return null;
    }

    /**
     * 查询所有状态为删除的商品
     * @return
     */
    public List<OrmliteGood> queryDeleteGoods() {
        try {
            if (goodDaoOpe != null) {
                // The inverse of the other filters: only status-2 rows, which stay until
                // goodDeleteList or clearData removes them.
                return goodDaoOpe.queryBuilder().where().eq("goodStatus", 2).query();
            }
        }catch (SQLException sql) {
            sql.printStackTrace();
        }

        return null;
    }
}
