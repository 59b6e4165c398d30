/*
 * Stand-in for libWirelessProtocol.so, the native side of
 * com.android.bt.scale.protocol.WirelessProtocolNative: the wireless scale that only broadcasts
 * its weight in Bluetooth advertisements, worked out from the app's callers (both
 * WirelessScaleUtils, CollectFragment, EasyActivity, DaltaliaScaleNative, BtScaleUtils).
 *
 * Packet: the 19 bytes the callers cut from the scan record at offset 2:
 *   0-1  'W' 'S'
 *   2    flags: 0x01 stable, 0x02 negative, 0x04 at the scale's zero, 0x08 scale-side tare,
 *        0x10 low battery
 *   3    point: decimal digits of the weight       4  unit: 0 kg, 1 jin (500 g), 2 lb
 *   5-8  weight without sign, big-endian           9-17  the scale's id, not read here
 *   18   sum of bytes 0-17, low 8 bits
 *   With a key set (setEncryptionKey) bytes 2-17 are XORed with the key stream as sent.
 * parseScaleCmd answers {"wight","point","stable","voltage","sign","zero","tabe","unit"} with
 * string values, as the callers read them, or "parseCmdError".
 * The scale takes no commands, so zero and tare are kept here and applied to each reading:
 * clickZero makes the last reading the zero point (and drops the tare); clicktape tares the last
 * net reading, or drops the tare when one is set. lastUnit (the callers pass 0) is not needed, as
 * the offsets are kept in the scale's own reading. setUnit(0/1/2) converts the answers to
 * kg/jin/lb; any other value keeps the scale's unit. reset() drops zero, tare, unit and key.
 */
#include "protocol_common.h"

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pkey_t key;
static int out_unit = -1, have_last;
static int64_t zero_off, tare, last_gross;

static const double GRAMS[3] = {1000.0, 500.0, 453.59237};

JNIEXPORT void JNICALL Java_com_android_bt_scale_protocol_WirelessProtocolNative_reset(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&mu);
    key.n = 0;
    out_unit = -1;
    have_last = 0;
    zero_off = tare = last_gross = 0;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_com_android_bt_scale_protocol_WirelessProtocolNative_setUnit(JNIEnv *env, jclass c, jint unit) {
    pthread_mutex_lock(&mu);
    out_unit = unit >= 0 && unit <= 2 ? unit : -1;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_com_android_bt_scale_protocol_WirelessProtocolNative_clicktape(JNIEnv *env, jclass c, jint lastUnit) {
    pthread_mutex_lock(&mu);
    if (tare) tare = 0;
    else if (have_last && last_gross - zero_off > 0) tare = last_gross - zero_off;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_com_android_bt_scale_protocol_WirelessProtocolNative_clickZero(JNIEnv *env, jclass c, jint lastUnit) {
    pthread_mutex_lock(&mu);
    if (have_last) {
        zero_off = last_gross;
        tare = 0;
    }
    pthread_mutex_unlock(&mu);
}

JNIEXPORT jstring JNICALL Java_com_android_bt_scale_protocol_WirelessProtocolNative_getVersion(JNIEnv *env, jclass c) {
    return j_cstr(env, "WirelessProtocol stand-in 1.0");
}

JNIEXPORT void JNICALL Java_com_android_bt_scale_protocol_WirelessProtocolNative_setEncryptionKey(JNIEnv *env, jclass c, jbyteArray k) {
    j_key_set(env, k, &mu, &key);
}

JNIEXPORT jstring JNICALL Java_com_android_bt_scale_protocol_WirelessProtocolNative_parseScaleCmd(JNIEnv *env, jclass c, jbyteArray data) {
    buf_t b = {0};
    char out[200];
    if (j_bytes(env, data, &b) || b.n < 19 || b.p[0] != 'W' || b.p[1] != 'S' || sum8(b.p, 18) != b.p[18]) {
        free(b.p);
        return j_cstr(env, PARSE_ERROR);
    }
    unsigned char *p = b.p;
    pthread_mutex_lock(&mu);
    key_xor(&key, p + 2, 16);
    int flags = p[2], point = p[3], unit = p[4] <= 2 ? p[4] : 0;
    int64_t w = (int64_t)p[5] << 24 | p[6] << 16 | p[7] << 8 | p[8];
    int64_t gross = flags & 0x02 ? -w : w, net0 = gross - zero_off, net = net0 - tare;
    int zero = zero_off ? net0 == 0 : (flags & 0x04) != 0, tared = tare || (flags & 0x08);
    last_gross = gross;
    have_last = 1;
    if (out_unit >= 0 && out_unit != unit) {
        double x = (double)net * GRAMS[unit] / GRAMS[out_unit];
        net = (int64_t)(x < 0 ? x - 0.5 : x + 0.5);
        unit = out_unit;
    }
    pthread_mutex_unlock(&mu);
    snprintf(out, sizeof out,
             "{\"wight\":\"%lld\",\"point\":\"%d\",\"stable\":\"%d\",\"voltage\":\"%d\",\"sign\":\"%d\",\"zero\":\"%d\",\"tabe\":\"%d\",\"unit\":\"%d\"}",
             (long long)(net < 0 ? -net : net), point, flags & 1, (flags >> 4) & 1, net < 0, zero, tared ? 1 : 0, unit);
    free(b.p);
    return j_cstr(env, out);
}
