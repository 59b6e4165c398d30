/*
 * Stand-in for libSocProtocol.so, the native side of com.android.bt.scale.protocol.ProtocolNative:
 * the framing of the Bluetooth scales that speak the "4D50" protocol, worked out from the app's
 * callers (BleConnectUtil, both BtScaleUtils and both ScaleCmdUtil).
 *
 * Frame (app -> scale header 50 4D, scale -> app header 4D 50):
 *   header(2) code(1) LEN(1) payload(LEN) crc(2)        total LEN + 6 bytes
 *   crc = CRC-16/MODBUS over code, LEN and payload, high byte first (getDataCrc gives it as 4 hex
 *   digits); the callers' own 0xAA picture frames and 0x88 goods batches follow this layout.
 * code 0x20 + i: command CMDS[i] (protocol_common.h); payload = the command's other JSON members
 *   as a field list, XORed with the key stream once setEncryptionKey has set a key.
 * code 0x05: pass-on data (packagePassOnScaleCmd, chunks the scale hands to its serial port);
 *   payload = command code, all, now, then the bytes of the hex "value", keyed the same way. An
 *   11-byte chunk, as the callers cut them, gives a 20-byte frame: one Bluetooth packet.
 * Other codes parse to {"CMD":"raw","code":n,"data":"HEX"}.
 * In a frame from the scale, code bit 0x80 asks for an acknowledgement: the parse answer's "isAck"
 * is then the hex of the frame to send back (50 4D, the code without 0x80, LEN 0, crc), else "0".
 * parseScaleCmd takes Bluetooth packets as they arrive, keeps the bytes of an unfinished frame and
 * answers "" until a frame is whole; reset() drops them and the key.
 * A stand-in scale answers with the same frame under header 4D 50.
 */
#include "protocol_common.h"

#define PASS_ON 0x05

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pkey_t key;
static buf_t rx;

/* ---- MD5 (RFC 1321), for getPassword ---- */
static const uint32_t MD5_K[64] = {
    0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
    0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
    0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
    0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
    0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
    0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
    0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
    0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391,
};
static const int MD5_R[16] = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};

static void md5(const unsigned char *msg, size_t n, unsigned char out[16]) {
    uint32_t h[4] = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
    size_t total = (n + 8) / 64 * 64 + 64;
    unsigned char *m = calloc(total, 1);
    memcpy(m, msg, n);
    m[n] = 0x80;
    for (int i = 0; i < 8; i++) m[total - 8 + i] = (unsigned char)((uint64_t)n * 8 >> (8 * i));
    for (size_t off = 0; off < total; off += 64) {
        uint32_t w[16], a = h[0], b = h[1], c = h[2], d = h[3];
        for (int i = 0; i < 16; i++)
            w[i] = m[off + 4 * i] | m[off + 4 * i + 1] << 8 | m[off + 4 * i + 2] << 16 | (uint32_t)m[off + 4 * i + 3] << 24;
        for (int i = 0; i < 64; i++) {
            uint32_t f;
            int g;
            if (i < 16) { f = (b & c) | (~b & d); g = i; }
            else if (i < 32) { f = (d & b) | (~d & c); g = (5 * i + 1) % 16; }
            else if (i < 48) { f = b ^ c ^ d; g = (3 * i + 5) % 16; }
            else { f = c ^ (b | ~d); g = 7 * i % 16; }
            uint32_t t = d, x = a + f + MD5_K[i] + w[g];
            int r = MD5_R[i / 16 * 4 + i % 4];
            d = c;
            c = b;
            b += x << r | x >> (32 - r);
            a = t;
        }
        h[0] += a; h[1] += b; h[2] += c; h[3] += d;
    }
    free(m);
    for (int i = 0; i < 16; i++) out[i] = (unsigned char)(h[i / 4] >> (8 * (i % 4)));
}

/* Hex of a whole frame: header, code, LEN, payload, crc. */
static jstring frame(JNIEnv *env, int code, buf_t *payload) {
    if (payload->n > 255) { free(payload->p); return j_cstr(env, PACK_ERROR); }
    buf_t f = {0}, hex = {0};
    b_byte(&f, code);
    b_byte(&f, (int)payload->n);
    b_put(&f, payload->p, payload->n);
    unsigned crc = crc16(f.p, f.n);
    b_byte(&f, crc >> 8);
    b_byte(&f, crc & 0xFF);
    b_str(&hex, "504D");
    b_hex(&hex, f.p, f.n, 1);
    free(f.p);
    free(payload->p);
    return j_buf(env, &hex);
}

JNIEXPORT void JNICALL Java_com_android_bt_scale_protocol_ProtocolNative_reset(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&mu);
    key.n = 0;
    rx.n = 0;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_com_android_bt_scale_protocol_ProtocolNative_setEncryptionKey(JNIEnv *env, jclass c, jbyteArray k) {
    j_key_set(env, k, &mu, &key);
}

JNIEXPORT jstring JNICALL Java_com_android_bt_scale_protocol_ProtocolNative_getVersion(JNIEnv *env, jclass c) {
    return j_cstr(env, "SocProtocol stand-in 1.0");
}

JNIEXPORT jstring JNICALL Java_com_android_bt_scale_protocol_ProtocolNative_packageScaleCmd(JNIEnv *env, jclass c, jstring cmd) {
    size_t n, a, l;
    buf_t fields = {0};
    char *s = j_text(env, cmd, &n);
    int code = s && !json_cmd(s, n, &a, &l, &fields) ? cmd_code(s + a, l) : -1;
    free(s);
    if (code < 0) { free(fields.p); return j_cstr(env, PACK_ERROR); }
    pthread_mutex_lock(&mu);
    key_xor(&key, fields.p, fields.n);
    pthread_mutex_unlock(&mu);
    return frame(env, code, &fields);
}

JNIEXPORT jstring JNICALL Java_com_android_bt_scale_protocol_ProtocolNative_packagePassOnScaleCmd(JNIEnv *env, jclass c, jstring cmd) {
    size_t n, a, l, vi;
    uint64_t v;
    buf_t fields = {0}, payload = {0};
    char *s = j_text(env, cmd, &n);
    int code = s && !json_cmd(s, n, &a, &l, &fields) ? cmd_code(s + a, l) : -1;
    free(s);
    if (code >= 0) b_byte(&payload, code);
    /* all and now: integers 0..255, kept in zigzag form (twice the value) */
    if (code >= 0 && tl_find(fields.p, fields.n, "all", &vi) == 'i' && !rd_varint(fields.p, fields.n, &vi, &v) && v <= 510 && !(v & 1))
        b_byte(&payload, (int)(v >> 1));
    if (code >= 0 && tl_find(fields.p, fields.n, "now", &vi) == 'i' && !rd_varint(fields.p, fields.n, &vi, &v) && v <= 510 && !(v & 1))
        b_byte(&payload, (int)(v >> 1));
    int tag = code >= 0 ? tl_find(fields.p, fields.n, "value", &vi) : 0;
    if (payload.n == 3 && (tag == 'x' || tag == 'h') && !rd_varint(fields.p, fields.n, &vi, &v))
        b_put(&payload, fields.p + vi, v);
    else
        code = -1;
    free(fields.p);
    if (code < 0) { free(payload.p); return j_cstr(env, PACK_ERROR); }
    pthread_mutex_lock(&mu);
    key_xor(&key, payload.p, payload.n);
    pthread_mutex_unlock(&mu);
    return frame(env, PASS_ON, &payload);
}

/* The JSON answer for one whole frame f (header at f[0]). */
static int parse_frame(unsigned char *f, size_t n, buf_t *o) {
    int from_scale = f[0] == 0x4D, code = f[2], ack = from_scale && (code & 0x80);
    unsigned char *p = f + 4;
    size_t len = f[3];
    char num[64];
    if (crc16(f + 2, len + 2) != (unsigned)(f[n - 2] << 8 | f[n - 1])) return -1;
    if (from_scale) code &= 0x7F;
    if (code == PASS_ON || cmd_name(code)) key_xor(&key, p, len);
    if (code == PASS_ON) {
        if (len < 3 || !cmd_name(p[0])) return -1;
        snprintf(num, sizeof num, "\",\"all\":%d,\"now\":%d,\"value\":\"", p[1], p[2]);
        b_str(o, "{\"CMD\":\"");
        b_str(o, cmd_name(p[0]));
        b_str(o, num);
        b_hex(o, p + 3, len - 3, 1);
        b_byte(o, '"');
    } else if (b_cmd(o, code, p, len)) {
        return -1;
    }
    b_str(o, ",\"isAck\":\"");
    if (ack) {
        unsigned char a[2] = {(unsigned char)code, 0};
        unsigned ac = crc16(a, 2);
        snprintf(num, sizeof num, "504D%02X00%02X%02X", code, ac >> 8, ac & 0xFF);
        b_str(o, num);
    } else {
        b_byte(o, '0');
    }
    b_str(o, "\"}");
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_android_bt_scale_protocol_ProtocolNative_parseScaleCmd(JNIEnv *env, jclass c, jbyteArray data) {
    buf_t out = {0};
    pthread_mutex_lock(&mu);
    j_bytes(env, data, &rx);
    size_t s = 0;
    while (s + 1 < rx.n && !((rx.p[s] == 0x4D && rx.p[s + 1] == 0x50) || (rx.p[s] == 0x50 && rx.p[s + 1] == 0x4D))) s++;
    if (s) { /* drop what comes before a header */
        rx.n -= s;
        memmove(rx.p, rx.p + s, rx.n);
    }
    if (rx.n >= 4 && rx.n >= (size_t)rx.p[3] + 6) {
        size_t n = (size_t)rx.p[3] + 6;
        unsigned char *f = malloc(n);
        memcpy(f, rx.p, n);
        memmove(rx.p, rx.p + n, rx.n - n);
        rx.n -= n;
        if (parse_frame(f, n, &out)) { out.n = 0; b_str(&out, PARSE_ERROR); }
        free(f);
    }
    pthread_mutex_unlock(&mu);
    return j_buf(env, &out);
}

JNIEXPORT jstring JNICALL Java_com_android_bt_scale_protocol_ProtocolNative_getDataCrc(JNIEnv *env, jclass c, jstring hex) {
    size_t n;
    buf_t b = {0};
    char out[8] = "";
    char *s = j_text(env, hex, &n);
    if (s && !unhex(s, n, &b)) snprintf(out, sizeof out, "%04X", crc16(b.p, b.n));
    free(s);
    free(b.p);
    return j_cstr(env, out);
}

JNIEXPORT jstring JNICALL Java_com_android_bt_scale_protocol_ProtocolNative_getPassword(JNIEnv *env, jclass c, jstring pwd) {
    size_t n;
    unsigned char d[16];
    buf_t hex = {0};
    char *s = j_text(env, pwd, &n);
    if (!s) return j_cstr(env, "");
    md5((const unsigned char *)s, n, d);
    free(s);
    b_hex(&hex, d, 16, 0);
    return j_buf(env, &hex);
}
