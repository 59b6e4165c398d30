/*
 * Stand-in for libSocBtProtocol.so, the native side of
 * com.android.bt.scale.protocol.BtProtocolNative: the framing of the Bluetooth scales that speak
 * the "6D70" protocol, worked out from the app's callers (BleConnectUtil, BtScaleUtils).
 *
 * Frame (app -> scale header 70 6D, scale -> app header 6D 70):
 *   header(2) LEN(1) type(1) payload(LEN - 2) sum(1)     total LEN + 3 bytes
 *   sum = the payload's bytes added up, low 8 bits (the app's fixed frame 706D03183A3A: type 0x18,
 *   payload 3A, sum 3A).
 * type 0x01, connect request (packageScaleConnectCmd): payload = the encryption mode, one byte.
 * type 0x02, connect reply from the scale: payload = MAC(6) version(8 ASCII, NUL padded)
 *   OTA support(1); LEN 0x11, so the reply is one 20-byte packet starting 6D701102. It parses to
 *   {"CMD":"getBtVersion","RESULT":version,"macAddr":"AA:BB:CC:DD:EE:FF","isSupportOta":n}.
 * type 0x20 + i: command CMDS[i] (protocol_common.h); payload = the other JSON members as a field
 *   list. Other types parse to {"CMD":"raw","code":n,"data":"HEX"}.
 * In a frame from the scale, type bit 0x80 asks for an acknowledgement: "isAck" is then the hex of
 *   70 6D 02 type 00 to send back, else "0". parseScaleCmd takes one whole frame.
 * Encryption works on the 20-byte Bluetooth packets, not on frames: once openEncryp() is on and a
 *   key is set (setNewEncryptionKey: the 3 key bytes from the advertisement, then the 6 MAC bytes),
 *   getMetaScaleCmd XORs a packet with the key stream from its first byte; the same call decrypts.
 *   Closed (or without a key) it returns the packet unchanged. reset() closes it and drops the key.
 * A stand-in scale answers with the same frame under header 6D 70.
 */
#include "protocol_common.h"

#define CONNECT 0x01
#define CONNECT_REPLY 0x02

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pkey_t key;
static int encryption_on;

static jstring frame(JNIEnv *env, int type, const unsigned char *payload, size_t n) {
    if (n > 253) return j_cstr(env, PACK_ERROR);
    unsigned char head[4] = {0x70, 0x6D, (unsigned char)(n + 2), (unsigned char)type}, sum = (unsigned char)sum8(payload, n);
    buf_t hex = {0};
    b_hex(&hex, head, 4, 1);
    b_hex(&hex, payload, n, 1);
    b_hex(&hex, &sum, 1, 1);
    return j_buf(env, &hex);
}

/* The JSON answer for the frame f of n bytes; only_connect limits it to connect replies. */
static int parse(const unsigned char *f, size_t n, int only_connect, buf_t *o) {
    char num[96];
    if (n < 5 || !((f[0] == 0x6D && f[1] == 0x70) || (f[0] == 0x70 && f[1] == 0x6D)) || f[2] < 2 || n < (size_t)f[2] + 3)
        return -1;
    int from_scale = f[0] == 0x6D, type = f[3], ack = from_scale && (type & 0x80);
    const unsigned char *p = f + 4;
    size_t len = f[2] - 2;
    if (sum8(p, len) != p[len]) return -1;
    if (from_scale) type &= 0x7F;
    if (only_connect && type != CONNECT_REPLY) return -1;
    if (type == CONNECT_REPLY) {
        char ver[9];
        if (len != 15) return -1;
        for (int i = 0; i < 8; i++) ver[i] = p[6 + i] > ' ' && p[6 + i] < 0x7F && p[6 + i] != '"' && p[6 + i] != '\\' ? (char)p[6 + i] : 0;
        ver[8] = 0;
        snprintf(num, sizeof num, "{\"CMD\":\"getBtVersion\",\"RESULT\":\"%s\",\"macAddr\":\"%02X:%02X:%02X:%02X:%02X:%02X\",\"isSupportOta\":%d",
                 ver, p[0], p[1], p[2], p[3], p[4], p[5], p[14]);
        b_str(o, num);
    } else if (type == CONNECT && len == 1) {
        snprintf(num, sizeof num, "{\"CMD\":\"connect\",\"mode\":%d", p[0]);
        b_str(o, num);
    } else if (b_cmd(o, type, p, len)) {
        return -1;
    }
    snprintf(num, sizeof num, ack ? ",\"isAck\":\"706D02%02X00\"}" : ",\"isAck\":\"0\"}", type);
    b_str(o, num);
    return 0;
}

static jstring parse_j(JNIEnv *env, jbyteArray data, int only_connect) {
    buf_t in = {0}, out = {0};
    if (j_bytes(env, data, &in) || parse(in.p, in.n, only_connect, &out)) {
        out.n = 0;
        b_str(&out, PARSE_ERROR);
    }
    free(in.p);
    return j_buf(env, &out);
}

JNIEXPORT void JNICALL Java_com_android_bt_scale_protocol_BtProtocolNative_reset(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&mu);
    key.n = 0;
    encryption_on = 0;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_com_android_bt_scale_protocol_BtProtocolNative_setEncryptionKey(JNIEnv *env, jclass c, jbyteArray k) {
    j_key_set(env, k, &mu, &key);
}

JNIEXPORT void JNICALL Java_com_android_bt_scale_protocol_BtProtocolNative_setNewEncryptionKey(JNIEnv *env, jclass c, jbyteArray k, jbyteArray passwd) {
    buf_t b = {0};
    j_bytes(env, k, &b);
    j_bytes(env, passwd, &b);
    pthread_mutex_lock(&mu);
    key_set(&key, b.p, b.n);
    pthread_mutex_unlock(&mu);
    free(b.p);
}

JNIEXPORT void JNICALL Java_com_android_bt_scale_protocol_BtProtocolNative_openEncryp(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&mu);
    encryption_on = 1;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_com_android_bt_scale_protocol_BtProtocolNative_closeEncryp(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&mu);
    encryption_on = 0;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT jstring JNICALL Java_com_android_bt_scale_protocol_BtProtocolNative_packageScaleCmd(JNIEnv *env, jclass c, jstring cmd) {
    size_t n, a, l;
    buf_t fields = {0};
    char *s = j_text(env, cmd, &n);
    int type = s && !json_cmd(s, n, &a, &l, &fields) ? cmd_code(s + a, l) : -1;
    free(s);
    jstring r = type < 0 ? j_cstr(env, PACK_ERROR) : frame(env, type, fields.p, fields.n);
    free(fields.p);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_android_bt_scale_protocol_BtProtocolNative_packageScaleConnectCmd(JNIEnv *env, jclass c, jint mode) {
    unsigned char m = (unsigned char)mode;
    return frame(env, CONNECT, &m, 1);
}

JNIEXPORT jstring JNICALL Java_com_android_bt_scale_protocol_BtProtocolNative_getVersion(JNIEnv *env, jclass c) {
    return j_cstr(env, "SocBtProtocol stand-in 1.0");
}

JNIEXPORT jstring JNICALL Java_com_android_bt_scale_protocol_BtProtocolNative_parseScaleCmd(JNIEnv *env, jclass c, jbyteArray data) {
    return parse_j(env, data, 0);
}

JNIEXPORT jstring JNICALL Java_com_android_bt_scale_protocol_BtProtocolNative_parseScaleConnectCmd(JNIEnv *env, jclass c, jbyteArray data) {
    return parse_j(env, data, 1);
}

JNIEXPORT jstring JNICALL Java_com_android_bt_scale_protocol_BtProtocolNative_getMetaScaleCmd(JNIEnv *env, jclass c, jbyteArray data) {
    buf_t b = {0}, hex = {0};
    j_bytes(env, data, &b);
    pthread_mutex_lock(&mu);
    if (encryption_on) key_xor(&key, b.p, b.n);
    pthread_mutex_unlock(&mu);
    b_hex(&hex, b.p, b.n, 1);
    free(b.p);
    return j_buf(env, &hex);
}
