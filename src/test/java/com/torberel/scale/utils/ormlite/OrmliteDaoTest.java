/*
 * Registers OrmliteDatabaseHandler on test.db before each test, and closes and unregisters it
 * after each one. Each test then builds its DAOs and stores goods and orders through them. The
 * DAOs are created only after registration. The counts asserted below assume every test starts
 * from an empty database.
 */
package com.torberel.scale.utils.ormlite;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.torberel.scale.utils.ormlite.beans.OrmliteGood;
import com.torberel.scale.utils.ormlite.beans.OrmliteOrder;
import com.torberel.scale.utils.ormlite.dao.OrmliteGoodDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteOrderDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Goods and orders stored and queried through the DAOs, in the database that login opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrmliteDaoTest {

    @Before
    public void register() {
        OrmliteDatabaseHandler.ormliteRegister(RuntimeEnvironment.getApplication(), "test.db");
    }

    @After
    public void unregister() {
        // The handler is fetched again from the singleton, closed, then unregistered, so that the
        // next test's register starts over.
        OrmliteDatabaseHandler handler = OrmliteDatabaseHandler.getInstance();
        handler.close();
        handler.ormliteUnRegister();
    }

    private static OrmliteGood good(String name, int number) {
        // Every field but the name and the number is fixed, so only those two can clash.
        return new OrmliteGood("", name, number, 500, 0, "", 0, 1);
    }

    @Test
    public void goodsKeepNamesAndNumbersUnique() throws Exception {
        OrmliteGoodDao dao = new OrmliteGoodDao();
        // goodAdd returns 0 when the good is stored, 1 when the name is already taken and 2 when
        // the number is already taken.
        assertEquals(0, dao.goodAdd(good("Pear", 2)));
        assertEquals(0, dao.goodAdd(good("Apple", 1)));
        assertEquals(1, dao.goodAdd(good("Apple", 3)));
        assertEquals(2, dao.goodAdd(good("Plum", 2)));

        // Apple comes before Pear though Pear was added first, so the list is not in insertion
        // order, and the two rejected goods were never stored.
        assertEquals("Apple", dao.queryAllGoods().get(0).getGoodName());
        assertEquals(2, dao.queryAllGoods().size());
        // Number 2 finds Pear, not the rejected Plum.
        assertEquals("Pear", dao.queryOnNumberGood(2).getGoodName());
    }

    @Test
    public void ordersAreCountedInHalfOpenTimeRanges() throws Exception {
        OrmliteOrderDao dao = new OrmliteOrderDao();
        // o[0] fills the key suffix and the sixth argument, o[1] the second and third, and o[2]
        // the ninth.
        long[][] orders = {{100, 1000, 0}, {200, 250, 0}, {250, 9999, 2}, {300, 70, 0}};
        for (long[] o : orders) {
            dao.orderAdd(new OrmliteOrder("k" + o[0], o[1], o[1], 0, 100, o[0], 1, 0, (int) o[2], 1, 1, 0, 0, "Pear", ""));
        }
        // From 100 up to 300 only the orders at 100 and 200 count: 300 lies outside the half-open
        // range, and the one at 250 is left out by its ninth argument, 2. Their prices sum to 1000
        // + 250 = 1250.
        assertEquals(2, dao.queryOnTimeOrder(100, 300).size());
        assertEquals(1250, dao.queryOnTimeClosingPricesSum(100, 300));
        // A range with no orders sums to 0 rather than failing.
        assertEquals(0, dao.queryOnTimeClosingPricesSum(400, 500));
    }

    @Test
    public void orderKeysCarryTheDaysCount() throws Exception {
        OrmliteOrderDao dao = new OrmliteOrderDao();
        // In seconds, the same unit as the order times above.
        long now = System.currentTimeMillis() / 1000;
        String first = dao.createOrderKey(now);
        // Characters 12 to 15 of the key hold a zero-padded four-digit count, 0001 for the day's
        // first order.
        assertEquals("0001", first.substring(12, 16));
        dao.orderAdd(new OrmliteOrder(first, 100, 100, 0, 100, now, 1, 0, 0, 1, 1, 0, 0, "Pear", ""));
        // After one order is stored for that day, the count moves to 0002.
        assertEquals("0002", dao.createOrderKey(now).substring(12, 16));
    }
}
