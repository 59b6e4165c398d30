/*
 * Saves a scale's stored sales through OrderSaveUtil into a real ORMLite database and checks the
 * orders that result: goods names, totals, discounts, the split across lines and the day's
 * order-key count. A good numbered 3 and a UserInfo with sellerId 7 are stored first. The test
 * then waits for ACTION_SYNC_ORDER_END before reading the DAOs. After each test the database
 * handler is closed and unregistered.
 */
package com.android.bt.scale.servies;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteOrderDetail;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteGoodDao;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteOrderDao;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.bean.UserInfo;

import org.junit.After;
import com.android.bt.scale.application.ScaleApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sales a scale sends in one go, saved as orders with their goods through the DAOs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScaleApplication.class)
public class OrderSaveUtilTest {

    @After
    public void unregister() {
        // Closing and unregistering lets the next test's ormliteRegister open its own database.
        OrmliteDatabaseHandler handler = OrmliteDatabaseHandler.getInstance();
        handler.close();
        handler.ormliteUnRegister();
    }

    /** One sale line as the scale's "sellData" command carries it; prices in fen, weight in g. */
    private static String line(int allNumber, int orderId, int number, int money, int weight, int count, int closing) {
        // totalPrices is the order's settled sum and repeats on every line of one order. unit is 1
        // for pieces (count > 0) and 0 otherwise; the price per kg is always 2400.
        return "{\"allNumber\":" + allNumber + ",\"totalPrices\":" + closing + ",\"type\":0,\"millis\":1700000000"
                + ",\"number\":" + number + ",\"prices\":2400,\"money\":" + money + ",\"weight\":" + weight
                + ",\"count\":" + count + ",\"unit\":" + (count > 0 ? 1 : 0) + ",\"order_id\":" + orderId
                + ",\"year\":23,\"month\":11,\"data\":14,\"hour\":22,\"minute\":13,\"second\":20}";
    }

    @Test
    public void storedSalesBecomeOrdersWithTheirGoods() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The database is registered before any DAO is made.
        OrmliteDatabaseHandler.ormliteRegister(app, "orders.db");
        // Good number 3 at 2400, named 苹果: sale lines of number 3 take its name, and the line of
        // number 0 ends up as 其他.
        new OrmliteGoodDao().goodAdd(new OrmliteGood("", "苹果", 3, 2400, 0, "", 1, 0, 0, 0, 0, 0, 0, 7, 0));
        UserInfo user = new UserInfo();
        // sellerId 7 becomes each order's userId.
        user.setSellerId(7);
        SPHelper.saveObject(app, user, "userInfo");
        DevicesService service = Robolectric.setupService(DevicesService.class);

        // a one-line sale of 500 g settled at 1000 instead of 1200, then a two-line sale of 1000
        // settled at 900 for both lines
        new OrderSaveUtil(service).savaOrder(new ArrayList<>(Arrays.asList(
                line(1, 1, 3, 1200, 500, 0, 1000),
                line(2, 9, 3, 600, 250, 0, 900),
                line(2, 9, 0, 400, 0, 2, 900))));
        // Waits up to 50 × 100 ms = 5 s for the save to finish.
        for (int i = 0; i < 50 && !synced(app); i++) {
            Thread.sleep(100);
        }

        List<OrmliteOrder> orders = new OrmliteOrderDao().getAllOrder();
        assertEquals(2, orders.size());
        OrmliteOrder single = orders.get(0);
        assertEquals(7, single.getUserId());
        assertEquals("苹果", single.getOrderGoodsName());
        assertEquals(1200, single.getOrderTotalPrices());
        // 1200 − 1000 settled = 200 off. The detail's close price is per kg of what was settled:
        // 1000 × 1000 / 500 g = 2000.
        assertEquals(200, single.getOrderDiscountMoney());
        assertEquals(2000, single.getOrderDetails().iterator().next().getOrderClosePrices());

        // the 100 off is shared by the lines in proportion: 600 -> 540 and 400 -> 360
        OrmliteOrder pair = orders.get(1);
        // Two lines sharing order_id 9 make one order named after both goods.
        assertEquals("苹果 其他", pair.getOrderGoodsName());
        assertEquals(1000, pair.getOrderTotalPrices());
        assertEquals(100, pair.getOrderDiscountMoney());
        List<OrmliteOrderDetail> lines = new ArrayList<>(pair.getOrderDetails());
        // The shares become each line's close price: 540 over 250 g is 2160 per kg, and 360 over 2
        // pieces is 180 each.
        assertEquals(540, lines.get(0).getOrderMoney());
        assertEquals(2160, lines.get(0).getOrderClosePrices());
        assertEquals(360, lines.get(1).getOrderMoney());
        assertEquals(180, lines.get(1).getOrderClosePrices());
        // the day's order count carries on from the last stored key
        assertEquals("0002", pair.getOrderKey().substring(12, 16));
        assertEquals("0003", new OrmliteOrderDao().createOrderKey(System.currentTimeMillis() / 1000).substring(12, 16));
    }

    /**
     * True once any ACTION_SYNC_ORDER_END has been broadcast.
     */
    private static boolean synced(Application app) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("DevicesService.ACTION_SYNC_ORDER_END".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
