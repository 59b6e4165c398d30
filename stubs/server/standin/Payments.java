/*
 * ShopServer.route calls handle under the server's lock, and handle shares server.orders with it.
 * The waiting list holds the orders that addOrder creates until markPaid moves one into
 * server.orders, with fromPlatform, payChannel and updateTime set; the pay status calls then find
 * it there by its payChannel. A refund is stored as one more order, numbered as the paid one plus
 * R and with negative amounts, so a second refund of the same order finds that number and fails.
 * Lookups go through ShopServer.find, which keeps to the session's seller. The pay page is the
 * exception: it has no session and searches every waiting order.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.ShopServer.answer;
import static standin.ShopServer.find;
import static standin.ShopServer.num;
import static standin.ShopServer.ok;
import static standin.ShopServer.row;
import static standin.ShopServer.str;

/**
 * Online-payment stand-in of the back-end stand-in (ShopServer), for LeShua and the other pay
 * channels. A payment service can't be had here, so an order created for an online payment
 * (addOrder) stays unpaid: the bar-code pay and the pay page answer that the customer still has to
 * confirm, and the pay status and pay result answer unpaid, until a test's own call (markPaid)
 * records the payment; only then does the order count as an online sale. No merchant account is
 * bound to it, which getMchntInfo and getLeShuaStatus answer, until a test's own call (audit) has
 * the provider pass a shop's merchant account; getMchntInfo then answers it. An order paid online
 * can be refunded once, by at most its amount.
 */
class Payments {

    private final ShopServer server;
    /** Orders waiting for an online payment. */
    private final List<JSONObject> waiting = new ArrayList<>();
    /** Audited merchant accounts by seller: {merchantBrief, merchantInfo}. */
    private final Map<Integer, JSONObject> merchants = new HashMap<>();

    Payments(ShopServer server) {
        this.server = server;
    }

    JSONObject handle(String path, JSONObject q, JSONObject s) {
        switch (path) {
            case "orderService/addOrder": {
                String orderNo = str(q, "orderNo");
                if (find(waiting, s, o -> orderNo.equals(o.getString("orderNo"))) != null
                        || find(server.orders, s, o -> orderNo.equals(o.getString("orderNo"))) != null) {
                    throw new ShopServer.Fail("order " + orderNo + " exists");
                }
                JSONArray details = q.getJSONArray("orderDetails");
                waiting.add(row("orderNo", orderNo, "sellerId", s.get("sellerId"), "employeeId", s.get("employeeId"), "guestId", 0,
                        "orderName", q.getString("orderName"), "orderFee", num(q, "orderFee"),
                        "orderDiscountPrice", num(q, "orderDiscountPrice"), "orderStatus", 2, "orderType", 1,
                        "orderDetails", details == null ? new JSONArray() : details, "profit", 0));
                return ok("order waiting for payment", row("orderNo", orderNo));
            }
            case "orderService/leshuaBarcodePay":
                waiting(s, str(q, "orderNo"));
                str(q, "barCode");
                return answer(-1, "unpaid: the customer has to enter the payment password (密码)", null);
            case "orderService/getOnlinePayStatus":
            case "orderService/getOnlinePayResult": {
                String orderNo = str(q, "orderNo");
                JSONObject paid = find(server.orders, s, o -> orderNo.equals(o.getString("orderNo")) && o.containsKey("payChannel"));
                if (paid != null) {
                    return ok("paid", paid.getString("payChannel"));
                }
                waiting(s, orderNo);
                return answer(0, "unpaid", null);
            }
            case "orderService/getOnlineRefund": {
                JSONObject order = server.order(s, str(q, "orderNo"));
                long amount = num(q, "amount");
                String refundNo = order.getString("orderNo") + "R";
                if (!order.containsKey("payChannel")) {
                    throw new ShopServer.Fail("the order was not paid online");
                }
                if (amount <= 0 || amount > order.getLongValue("orderDiscountPrice")) {
                    throw new ShopServer.Fail("bad amount");
                }
                if (find(server.orders, s, o -> refundNo.equals(o.getString("orderNo"))) != null) {
                    throw new ShopServer.Fail("the order was refunded already");
                }
                JSONObject refund = row("orderNo", refundNo, "orderName", order.getString("orderName"), "orderFee", -amount,
                        "orderDiscountPrice", -amount, "orderStatus", 2, "orderType", 3, "profit", 0,
                        "updateTime", System.currentTimeMillis() / 1000, "orderDetails", new JSONArray());
                ShopServer.copy(order, refund, "sellerId", "employeeId", "guestId", "fromPlatform");
                server.orders.add(refund);
                return ok("refunded", null);
            }
            case "shopService/getMchntInfo": {
                num(q, "type");
                JSONObject merchant = merchants.get(s.getIntValue("sellerId"));
                return merchant == null ? answer(-1, "no merchant account is bound", null) : ok("merchant account", merchant);
            }
            case "shopService/getLeShuaStatus":
                return answer(-1, "no merchant account is bound", row("auditStatus", 0));
            default: {
                // "pay?json=ORDER": the page that an order's QR code leads to
                String orderNo = str(q, "json");
                JSONObject order = waiting.stream().filter(o -> orderNo.equals(o.getString("orderNo"))).findFirst().orElse(null);
                if (order == null) {
                    throw new ShopServer.Fail("no order " + orderNo + " waits for a payment");
                }
                return answer(0, "unpaid", row("orderNo", orderNo, "orderDiscountPrice", order.get("orderDiscountPrice")));
            }
        }
    }

    private JSONObject waiting(JSONObject s, String orderNo) {
        JSONObject order = find(waiting, s, o -> orderNo.equals(o.getString("orderNo")));
        if (order == null) {
            throw new ShopServer.Fail("no order " + orderNo + " waits for a payment");
        }
        return order;
    }

    /** The provider has audited and passed a shop's merchant account (isEditable 1, check 1). */
    void audit(int sellerId, JSONObject merchantInfo) {
        merchants.put(sellerId, row("merchantBrief", row("holder", merchantInfo.getString("holder"), "isEditable", 1,
                "check", 1, "remark", ""), "merchantInfo", merchantInfo));
    }

    /** The payment of a waiting order: it becomes an online sale of the channel ("wechat", "alipay", ...). */
    boolean markPaid(String orderNo, String channel) {
        JSONObject order = waiting.stream().filter(o -> orderNo.equals(o.getString("orderNo"))).findFirst().orElse(null);
        if (order == null) {
            return false;
        }
        waiting.remove(order);
        // the app's pay types: 1 WeChat, 2 Alipay
        order.put("fromPlatform", channel.toLowerCase().contains("ali") ? "2" : "1");
        order.put("payChannel", channel);
        order.put("updateTime", System.currentTimeMillis() / 1000);
        server.orders.add(order);
        return true;
    }
}
