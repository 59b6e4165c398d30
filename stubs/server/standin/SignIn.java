package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;

/**
 * Sign-in stand-in of the back-end stand-in (ShopServer). The real back end encrypts the answers
 * that carry a login or an account (login, employeeLogin, getSeller, getEmployee, getAllEmployees,
 * verifyOldPassword) with its private RSA key, and the app decrypts them with the public key that
 * it holds (RsaUtils). That private key isn't here, so no stand-in can make an answer that the app
 * decrypts: these answers carry their data as Base64 of the JSON text, unencrypted, and the app
 * fails to read them, as a sign-in stand-in must. Phone numbers and passwords are still checked
 * against the stored accounts: a wrong one gets the error answer that the app handles (codeId -1
 * and a message saying they don't match, "不匹配", which the app looks for), a right one opens a
 * session and gets codeId 1. A run that needs a login stores the token and key that the back end
 * was started with where the app keeps its login.
 */
class SignIn {

    /** The requests that carry neither token nor sign. */
    static final Set<String> UNSIGNED = Set.of("shopService/login", "shopService/employeeLogin", "shopService/register",
            "shopService/getRegisterVerification", "shopService/getResetPasswordVerification", "shopService/resetPassword");

    private final ShopServer server;

    SignIn(ShopServer server) {
        this.server = server;
    }

    JSONObject login(String phone, String password) {
        JSONObject seller = server.seller(phone);
        if (seller == null || !seller.getString("password").equals(password)) {
            throw new ShopServer.Fail("手机号码与密码不匹配");
        }
        return open(seller.getIntValue("sellerId"), 0);
    }

    JSONObject employeeLogin(String bossPhone, String username, String password) {
        JSONObject seller = server.seller(bossPhone);
        JSONObject employee = seller == null ? null : server.employees.stream()
                .filter(e -> e.getIntValue("sellerId") == seller.getIntValue("sellerId") && username.equals(e.getString("username")))
                .findFirst().orElse(null);
        if (employee == null || !employee.getString("password").equals(password)) {
            throw new ShopServer.Fail("员工账号与密码不匹配");
        }
        return open(seller.getIntValue("sellerId"), employee.getIntValue("employeeId"));
    }

    private JSONObject open(int sellerId, int employeeId) {
        String token = ShopServer.randomHex(32);
        String key = ShopServer.randomHex(96);
        server.sessions.put(token, ShopServer.row("sellerId", sellerId, "employeeId", employeeId, "key", key));
        return ShopServer.ok("signed in", seal(ShopServer.row("token", token, "key", key, "sellerId", sellerId)));
    }

    /** What the real back end encrypts with its private key: here the JSON text in Base64. */
    String seal(Object data) {
        String text = data instanceof String ? (String) data : JSON.toJSONString(data);
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
