package standin;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * SMS gateway stand-in of the back-end stand-in (ShopServer): the verification codes that the real
 * back end sends by SMS for a registration or a password reset are written to this stand-in's log
 * (standard output) instead. A code is good once, for the phone number that it was sent to.
 */
class Sms {

    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Sends a new code to the phone; the answer carries no data. */
    Object send(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": verification code " + code);
        return null;
    }

    void check(String phone, String code) {
        if (!code.equals(codes.get(phone))) {
            throw new ShopServer.Fail("wrong verification code");
        }
        codes.remove(phone);
    }

    String last(String phone) {
        return codes.get(phone);
    }
}
