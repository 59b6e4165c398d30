/*
 * Stand-in for libNettyProtocol.so, the native side of
 * com.android.bt.scale.protocol.NettyProtocolNative: the framing of the messages between the app
 * and the 4G-scale relay (a TCP socket, one message a line), worked out from the app's callers
 * (DaltaliaSocketUtil, both ScaleCmdUtil and BtScaleUtils, the device screens).
 *
 * Frame:  29 53 (")S")  LEN(3 ASCII hex digits)  body(LEN - 2)  sum(2 ASCII hex digits)
 *   LEN counts the body and the two sum digits; sum = the bytes of the LEN digits and of the body
 *   added up, low 8 bits. The callers add 0D 0A after a frame, and build the scale frames they
 *   send inside "transpond" commands the same way with getCheckSum.
 * doPackageCmd's body is the JSON command text itself (it must be a JSON object with "CMD");
 *   doParseCmd checks the frame (a trailing 0D 0A may stay) and gives the body's JSON back, or
 *   "parseCmdError". With a key set (setEncryptionKey) the body is XORed with the key stream;
 *   reset() drops the key.
 * getCheckSum(hex) = the sum of the bytes that the hex spells, low 8 bits, as 2 hex digits (null
 *   for text that is not hex).
 */
#include "protocol_common.h"

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pkey_t key;

static int is_command(const char *s, size_t n) {
    size_t a, l;
    buf_t fields = {0};
    int ok = !json_cmd(s, n, &a, &l, &fields);
    free(fields.p);
    return ok;
}

JNIEXPORT jstring JNICALL Java_com_android_bt_scale_protocol_NettyProtocolNative_getVersion(JNIEnv *env, jclass c) {
    return j_cstr(env, "NettyProtocol stand-in 1.0");
}

JNIEXPORT void JNICALL Java_com_android_bt_scale_protocol_NettyProtocolNative_reset(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&mu);
    key.n = 0;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_com_android_bt_scale_protocol_NettyProtocolNative_setEncryptionKey(JNIEnv *env, jclass c, jbyteArray k) {
    j_key_set(env, k, &mu, &key);
}

JNIEXPORT jstring JNICALL Java_com_android_bt_scale_protocol_NettyProtocolNative_doPackageCmd(JNIEnv *env, jclass c, jstring cmd) {
    size_t n;
    char *s = j_text(env, cmd, &n);
    if (!s || !is_command(s, n) || n + 2 > 0xFFF) { free(s); return j_cstr(env, PACK_ERROR); }
    char lens[4], sums[3];
    snprintf(lens, sizeof lens, "%03X", (unsigned)(n + 2));
    pthread_mutex_lock(&mu);
    key_xor(&key, (unsigned char *)s, n);
    pthread_mutex_unlock(&mu);
    snprintf(sums, sizeof sums, "%02X", (sum8((unsigned char *)lens, 3) + sum8((unsigned char *)s, n)) & 0xFF);
    buf_t hex = {0};
    b_str(&hex, "2953");
    b_hex(&hex, (unsigned char *)lens, 3, 1);
    b_hex(&hex, (unsigned char *)s, n, 1);
    b_hex(&hex, (unsigned char *)sums, 2, 1);
    free(s);
    return j_buf(env, &hex);
}

JNIEXPORT jstring JNICALL Java_com_android_bt_scale_protocol_NettyProtocolNative_doParseCmd(JNIEnv *env, jclass c, jbyteArray data) {
    buf_t in = {0}, body = {0};
    size_t len = 0;
    int ok = !j_bytes(env, data, &in) && in.n >= 7 && in.p[0] == 0x29 && in.p[1] == 0x53;
    for (int i = 2; ok && i < 5; i++) {
        int v = hexval(in.p[i]);
        ok = v >= 0;
        len = len * 16 + (size_t)(v & 15);
    }
    ok = ok && len >= 2 && in.n >= 5 + len;
    if (ok) {
        const unsigned char *b = in.p + 5, *d = b + len - 2;
        unsigned sum = (sum8(in.p + 2, 3) + sum8(b, len - 2)) & 0xFF;
        ok = hexval(d[0]) >= 0 && hexval(d[1]) >= 0 && (unsigned)(hexval(d[0]) << 4 | hexval(d[1])) == sum;
        b_put(&body, b, len - 2);
        pthread_mutex_lock(&mu);
        key_xor(&key, body.p, body.n);
        pthread_mutex_unlock(&mu);
        ok = ok && is_command((const char *)body.p, body.n);
    }
    free(in.p);
    if (!ok) { free(body.p); return j_cstr(env, PARSE_ERROR); }
    return j_buf(env, &body);
}

JNIEXPORT jstring JNICALL Java_com_android_bt_scale_protocol_NettyProtocolNative_getCheckSum(JNIEnv *env, jclass c, jstring hex) {
    size_t n;
    buf_t b = {0};
    char out[3];
    char *s = j_text(env, hex, &n);
    int ok = s && !unhex(s, n, &b);
    snprintf(out, sizeof out, "%02X", sum8(b.p, b.n));
    free(s);
    free(b.p);
    return ok ? j_cstr(env, out) : NULL;
}
