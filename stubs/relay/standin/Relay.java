/*
 * Accepts app connections on a daemon thread and serves each on a thread of its own; stop closes
 * only the listening socket, so open connections go on. serve appends each read to a buffer, then
 * loops: skip drops the bytes before the next frame start, frameLength waits for a whole frame,
 * body checks its sum, and reply answers the parsed JSON, which frame wraps in the same framing. A
 * frame with a wrong sum is dropped unanswered, while a LEN that isn't hex or a body that isn't
 * JSON ends the connection. A 10 s read timeout sends a heartBeat, and reading goes on.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/**
 * Stand-in for the relay of the 4G and WiFi scales (ScaleConstants.NETTY_SERVER_HOST, port 7820),
 * which passes the app's commands on to the scales. That relay commands devices, so this is a plain
 * stand-in on 127.0.0.1: it reads the frames that DaltaliaSocketUtil writes (the NettyProtocol
 * framing: 29 53, the length in three hex digits, the JSON command, the sum in two hex digits,
 * then 0D 0A) and answers each with the acknowledgement that the app waits for, as if every scale
 * were attached: appConnect with RESULT 0 for the token and key that it was started with (1
 * otherwise), getDeviceStatus with online 1, and a transpond with the reply to the scale command
 * that its data frame carries (RESULT 1 when that frame's sum is wrong). It sends a heartBeat
 * when the app has been quiet for 10 s, since the app reconnects after 30 s without data.
 */
public class Relay {

    /** Scale command codes (in a transpond's data frame) and the replies that the app waits for. */
    private static final Map<String, String> REPLIES = Map.of("20", "syncGood", "21", "syncGoodRet", "22", "loginMobileScale",
            "27", "syncDelGood", "28", "syncCustomer", "29", "syncPrint", "2A", "syncLabel", "2B", "syncGoodCode");

    private final ServerSocket socket;
    private final String token;
    private final String key;

    /** loginKey is the key the app stores at login; the app sends 32 characters taken from it. */
    public Relay(int port, String token, String loginKey) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.token = token;
        key = loginKey.substring(10, 12) + loginKey.substring(5, 13) + loginKey.substring(64, 86);
    }

    public Relay start() {
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> serve(client), "relay client").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "relay");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            c.setSoTimeout(10_000);
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            byte[] buffer = new byte[0];
            byte[] chunk = new byte[4096];
            while (true) {
                int n;
                try {
                    n = in.read(chunk);
                } catch (SocketTimeoutException e) {
                    out.write(frame("{\"CMD\":\"heartBeat\"}"));
                    continue;
                }
                if (n < 0) {
                    return;
                }
                buffer = Arrays.copyOf(buffer, buffer.length + n);
                System.arraycopy(chunk, 0, buffer, buffer.length - n, n);
                int used;
                while ((used = frameLength(buffer = skip(buffer))) > 0) {
                    byte[] body = body(Arrays.copyOf(buffer, used - 2));
                    buffer = Arrays.copyOfRange(buffer, used, buffer.length);
                    String reply = body == null ? null : reply(JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
                    if (reply != null) {
                        out.write(frame(reply));
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("relay: connection ended: " + e);
        }
    }

    private String reply(JSONObject cmd) {
        String name = cmd.getString("CMD");
        switch (name == null ? "" : name) {
            case "appConnect":
                return answer("appConnect", token.equals(cmd.getString("token")) && key.equals(cmd.getString("key")) ? 0 : 1, cmd);
            case "heartBeat":
                return null; // the app answering ours
            case "getDeviceStatus":
                return ShopServer.row("CMD", "getDeviceStatus", "scaleMac", cmd.getString("scaleImei"), "online", 1).toJSONString();
            case "transpond": {
                byte[] scaleFrame = hex(cmd.getString("data"));
                byte[] body = scaleFrame == null ? null : body(scaleFrame);
                String code = scaleFrame == null || scaleFrame.length < 7 ? "" : new String(scaleFrame, 5, 2, StandardCharsets.US_ASCII).toUpperCase();
                String reply = REPLIES.get(code);
                return reply == null ? answer("transpond", body == null ? 1 : 0, cmd) : answer(reply, body == null ? 1 : 0, cmd);
            }
            default:
                return answer(name, 1, cmd);
        }
    }

    private static String answer(String name, int result, JSONObject cmd) {
        return ShopServer.row("CMD", name, "RESULT", result, "scaleImei", cmd.getString("scaleImei")).toJSONString();
    }

    /** Drops what comes before the first 29 53 (keeping a last 29 that may start one). */
    private static byte[] skip(byte[] b) {
        int i = 0;
        while (i < b.length && !(b[i] == 0x29 && (i + 1 == b.length || b[i + 1] == 0x53))) {
            i++;
        }
        return Arrays.copyOfRange(b, i, b.length);
    }

    /** Length of the first whole frame with its 0D 0A; 0 while it isn't all there. */
    private static int frameLength(byte[] b) {
        if (b.length < 5) {
            return 0;
        }
        int len = Integer.parseInt(new String(b, 2, 3, StandardCharsets.US_ASCII), 16);
        return b.length >= 5 + len + 2 ? 5 + len + 2 : 0;
    }

    /** The body of a frame (29 53, LEN, body, sum) whose sum is right, else null. */
    static byte[] body(byte[] f) {
        try {
            int len = Integer.parseInt(new String(f, 2, 3, StandardCharsets.US_ASCII), 16);
            int sum = 0;
            for (int i = 2; i < 5 + len - 2; i++) {
                sum += f[i] & 0xFF;
            }
            boolean ok = f[0] == 0x29 && f[1] == 0x53 && f.length == 5 + len
                    && Integer.parseInt(new String(f, 5 + len - 2, 2, StandardCharsets.US_ASCII), 16) == (sum & 0xFF);
            return ok ? Arrays.copyOfRange(f, 5, 5 + len - 2) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static byte[] frame(String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        String len = String.format("%03X", body.length + 2);
        int sum = 0;
        for (byte x : (len + json).getBytes(StandardCharsets.UTF_8)) {
            sum += x & 0xFF;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{0x29, 0x53});
        out.writeBytes(len.getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(body);
        out.writeBytes(String.format("%02X\r\n", sum & 0xFF).getBytes(StandardCharsets.US_ASCII));
        return out.toByteArray();
    }

    private static byte[] hex(String text) {
        if (text == null || text.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[text.length() / 2];
        try {
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return bytes;
    }
}
