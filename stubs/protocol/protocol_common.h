/*
 * Helpers shared by the four stand-in JNI libraries in stubs/protocol (SocProtocol,
 * SocBtProtocol, NettyProtocol, WirelessProtocol). Each library's .c file includes this header
 * and every helper is static, so each .so is built from its own .c file and stands alone.
 *
 * Field list: the Bluetooth frames carry a JSON command's members other than "CMD" in a compact
 * binary form, so that the commands the app builds fit in the one-byte frame lengths:
 *   field = key value
 *   key   = 1..N: index + 1 into KEYS[]; or 0, varint length, name bytes
 *   value = 'i' zigzag varint (integers) | 'n' varint length, number text (other numbers)
 *         | 's' varint length, string text as it stood between the quotes (escapes kept)
 *         | 'x' / 'h' varint byte count, bytes (a string of hex digit pairs, upper / lower case)
 *         | 't' | 'f' | 'z' (true, false, null)
 *         | 'a' varint count, values | 'o' varint count, fields
 * Varints are unsigned LEB128 (7 bits a byte, low group first).
 */
#ifndef PROTOCOL_COMMON_H
#define PROTOCOL_COMMON_H

#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PACK_ERROR "packageCmdError"
#define PARSE_ERROR "parseCmdError"

/* ---- growable byte buffer; a NULL buffer swallows what is written to it ---- */
typedef struct { unsigned char *p; size_t n, cap; } buf_t;

static void b_put(buf_t *b, const void *d, size_t n) {
    if (!b || !n) return;
    if (b->n + n + 1 > b->cap) {
        size_t cap = (b->n + n + 1) * 2;
        unsigned char *p = realloc(b->p, cap);
        if (!p) abort();
        b->p = p;
        b->cap = cap;
    }
    memcpy(b->p + b->n, d, n);
    b->n += n;
}
static void b_byte(buf_t *b, int c) { unsigned char x = (unsigned char)c; b_put(b, &x, 1); }
static void b_str(buf_t *b, const char *s) { b_put(b, s, strlen(s)); }
static void b_hex(buf_t *b, const unsigned char *d, size_t n, int upper) {
    const char *digits = upper ? "0123456789ABCDEF" : "0123456789abcdef";
    for (size_t i = 0; i < n; i++) { b_byte(b, digits[d[i] >> 4]); b_byte(b, digits[d[i] & 15]); }
}
static void b_varint(buf_t *b, uint64_t v) {
    while (v >= 0x80) { b_byte(b, (int)(v & 0x7F) | 0x80); v >>= 7; }
    b_byte(b, (int)v);
}
static int rd_varint(const unsigned char *p, size_t n, size_t *i, uint64_t *v) {
    uint64_t r = 0;
    for (int s = 0; *i < n && s < 64; s += 7) {
        unsigned c = p[(*i)++];
        r |= (uint64_t)(c & 0x7F) << s;
        if (!(c & 0x80)) { *v = r; return 0; }
    }
    return -1;
}

static int hexval(int c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}
/* Appends the bytes that a hex string spells; -1 for an odd length or a non-hex character. */
static int unhex(const char *s, size_t n, buf_t *out) {
    if (n % 2) return -1;
    for (size_t i = 0; i < n; i += 2) {
        int a = hexval(s[i]), c = hexval(s[i + 1]);
        if (a < 0 || c < 0) return -1;
        b_byte(out, a << 4 | c);
    }
    return 0;
}

/* ---- checksums ---- */
static unsigned sum8(const unsigned char *d, size_t n) {
    unsigned s = 0;
    for (size_t i = 0; i < n; i++) s += d[i];
    return s & 0xFF;
}
/* CRC-16/MODBUS: reflected polynomial 0xA001, initial value 0xFFFF. */
static unsigned crc16(const unsigned char *d, size_t n) {
    unsigned crc = 0xFFFF;
    for (size_t i = 0; i < n; i++) {
        crc ^= d[i];
        for (int k = 0; k < 8; k++) crc = (crc & 1) ? (crc >> 1) ^ 0xA001 : crc >> 1;
    }
    return crc;
}

/* ---- key: XOR with a stream made from the key bytes and the position, so applying it twice
        gives the data back ---- */
typedef struct { unsigned char k[64]; size_t n; } pkey_t;

static void key_set(pkey_t *k, const unsigned char *d, size_t n) {
    k->n = n > sizeof k->k ? sizeof k->k : n;
    if (k->n) memcpy(k->k, d, k->n);
}
static void key_xor(const pkey_t *k, unsigned char *d, size_t n) {
    for (size_t i = 0; k->n && i < n; i++) d[i] ^= (unsigned char)(k->k[i % k->n] + 31 * i + 7);
}

/* ---- JNI ---- */
/* A Java string from UTF-8 bytes, through new String(bytes, "UTF-8"). */
static jstring j_str(JNIEnv *env, const unsigned char *d, size_t n) {
    jbyteArray a = (*env)->NewByteArray(env, (jsize)n);
    if (!a) return NULL;
    (*env)->SetByteArrayRegion(env, a, 0, (jsize)n, (const jbyte *)d);
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    jstring s = (jstring)(*env)->NewObject(env, cls, ctor, a, (*env)->NewStringUTF(env, "UTF-8"));
    (*env)->DeleteLocalRef(env, a);
    return s;
}
static jstring j_cstr(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s); }
static jstring j_buf(JNIEnv *env, buf_t *b) {
    jstring s = j_str(env, b->p ? b->p : (const unsigned char *)"", b->n);
    free(b->p);
    b->p = NULL;
    b->n = b->cap = 0;
    return s;
}
/* The text of a Java string in a malloc'd copy (NULL for a null string). */
static char *j_text(JNIEnv *env, jstring s, size_t *n) {
    if (!s) return NULL;
    const char *t = (*env)->GetStringUTFChars(env, s, NULL);
    if (!t) return NULL;
    *n = strlen(t);
    char *c = malloc(*n + 1);
    memcpy(c, t, *n + 1);
    (*env)->ReleaseStringUTFChars(env, s, t);
    return c;
}
/* The bytes of a Java byte[] appended to a fresh buffer; -1 for a null array. */
static int j_bytes(JNIEnv *env, jbyteArray a, buf_t *out) {
    if (!a) return -1;
    jsize n = (*env)->GetArrayLength(env, a);
    jbyte *d = (*env)->GetByteArrayElements(env, a, NULL);
    b_put(out, d, (size_t)n);
    (*env)->ReleaseByteArrayElements(env, a, d, JNI_ABORT);
    return 0;
}
/* setEncryptionKey: the bytes of the Java array become the library's key, under its lock. */
static void j_key_set(JNIEnv *env, jbyteArray k, pthread_mutex_t *mu, pkey_t *key) {
    buf_t b = {0};
    j_bytes(env, k, &b);
    pthread_mutex_lock(mu);
    key_set(key, b.p, b.n);
    pthread_mutex_unlock(mu);
    free(b.p);
}

/* ---- JSON text <-> field list ---- */
static const char *const KEYS[] = {
    "RESULT", "info", "all", "now", "value", "number", "price", "unit", "pictureNo", "name",
    "flag", "year", "month", "data", "hour", "minute", "second", "millis", "count", "totalPrices",
    "result", "appid", "isBind", "address", "userid", "bind", "passwd", "prices", "money", "unint",
    "wegit", "goodlist", "serial", "token", "key", "code", "time", "isCodeShow", "isStable",
    "isZero", "isShelling", "point", "weight", "macAddr", "isSupportOta", "id", "type", "orderKey",
    "order_id", "mode",
};
#define NKEYS (sizeof KEYS / sizeof KEYS[0])

static void b_key(buf_t *o, const char *k, size_t n) {
    for (size_t i = 0; i < NKEYS; i++)
        if (strlen(KEYS[i]) == n && !memcmp(KEYS[i], k, n)) { b_byte(o, (int)i + 1); return; }
    b_byte(o, 0);
    b_varint(o, n);
    b_put(o, k, n);
}

typedef struct { const char *s; size_t i, n; } js_t;

static void js_ws(js_t *j) {
    while (j->i < j->n && (j->s[j->i] == ' ' || j->s[j->i] == '\t' || j->s[j->i] == '\r' || j->s[j->i] == '\n')) j->i++;
}
static int js_at(js_t *j, char c) { js_ws(j); if (j->i < j->n && j->s[j->i] == c) { j->i++; return 1; } return 0; }
/* A string's text between its quotes, escapes kept. */
static int js_str(js_t *j, size_t *a, size_t *len) {
    js_ws(j);
    if (j->i >= j->n || j->s[j->i] != '"') return -1;
    size_t k = ++j->i;
    while (j->i < j->n && j->s[j->i] != '"') j->i += j->s[j->i] == '\\' ? 2 : 1;
    if (j->i >= j->n) return -1;
    *a = k;
    *len = j->i++ - k;
    return 0;
}
/* 'x' for digit pairs with upper-case letters (or none), 'h' for lower case, 0 otherwise. */
static int hex_kind(const char *s, size_t n) {
    int lo = 0, up = 0;
    if (!n || n % 2) return 0;
    for (size_t i = 0; i < n; i++) {
        if (s[i] >= 'a' && s[i] <= 'f') lo = 1;
        else if (s[i] >= 'A' && s[i] <= 'F') up = 1;
        else if (s[i] < '0' || s[i] > '9') return 0;
    }
    return lo && up ? 0 : lo ? 'h' : 'x';
}
static int js_value(js_t *j, buf_t *o, int depth) {
    size_t a, l;
    js_ws(j);
    if (j->i >= j->n || depth > 16) return -1;
    char c = j->s[j->i];
    if (c == '{' || c == '[') {
        int obj = c == '{', rc = -1;
        char end = obj ? '}' : ']';
        buf_t t = {0};
        uint64_t cnt = 0;
        j->i++;
        if (!js_at(j, end)) {
            for (;; cnt++) {
                if (obj) {
                    if (js_str(j, &a, &l) || !js_at(j, ':')) goto out;
                    b_key(&t, j->s + a, l);
                }
                if (js_value(j, &t, depth + 1)) goto out;
                if (js_at(j, ',')) continue;
                if (!js_at(j, end)) goto out;
                cnt++;
                break;
            }
        }
        b_byte(o, obj ? 'o' : 'a');
        b_varint(o, cnt);
        b_put(o, t.p, t.n);
        rc = 0;
    out:
        free(t.p);
        return rc;
    }
    if (c == '"') {
        if (js_str(j, &a, &l)) return -1;
        int h = hex_kind(j->s + a, l);
        b_byte(o, h ? h : 's');
        b_varint(o, h ? l / 2 : l);
        if (h) unhex(j->s + a, l, o);
        else b_put(o, j->s + a, l);
        return 0;
    }
    static const char *const lit[] = {"true", "false", "null"};
    for (int k = 0; k < 3; k++)
        if (j->n - j->i >= strlen(lit[k]) && !memcmp(j->s + j->i, lit[k], strlen(lit[k]))) {
            j->i += strlen(lit[k]);
            b_byte(o, "tfz"[k]);
            return 0;
        }
    a = j->i;
    while (j->i < j->n && strchr("+-0123456789.eE", j->s[j->i]) && j->s[j->i]) j->i++;
    l = j->i - a;
    if (!l) return -1;
    size_t d = j->s[a] == '-';
    int integer = l > d && l - d <= 18;
    for (size_t k = a + d; k < j->i; k++) integer &= j->s[k] >= '0' && j->s[k] <= '9';
    if (integer) {
        int64_t v = strtoll(j->s + a, NULL, 10);
        b_byte(o, 'i');
        b_varint(o, ((uint64_t)v << 1) ^ (uint64_t)(v >> 63));
    } else {
        b_byte(o, 'n');
        b_varint(o, l);
        b_put(o, j->s + a, l);
    }
    return 0;
}
/* Splits a JSON command object into its "CMD" text and a field list of its other members. */
static int json_cmd(const char *s, size_t n, size_t *cmd, size_t *cmd_len, buf_t *fields) {
    js_t j = {s, 0, n};
    size_t a, l;
    int have = 0;
    if (!js_at(&j, '{')) return -1;
    if (!js_at(&j, '}')) {
        for (;;) {
            if (js_str(&j, &a, &l) || !js_at(&j, ':')) return -1;
            if (l == 3 && !memcmp(s + a, "CMD", 3)) {
                if (js_str(&j, cmd, cmd_len)) return -1;
                have = 1;
            } else {
                b_key(fields, s + a, l);
                if (js_value(&j, fields, 0)) return -1;
            }
            if (js_at(&j, ',')) continue;
            if (!js_at(&j, '}')) return -1;
            break;
        }
    }
    js_ws(&j);
    return have && j.i == n ? 0 : -1;
}

/* Reads a key (writing "key": to o); its name is left in *k / *kl. */
static int tl_key(buf_t *o, const unsigned char *p, size_t n, size_t *i, const char **k, size_t *kl) {
    uint64_t l;
    if (*i >= n) return -1;
    unsigned c = p[(*i)++];
    if (c > NKEYS) return -1;
    if (c) { *k = KEYS[c - 1]; *kl = strlen(*k); }
    else {
        if (rd_varint(p, n, i, &l) || l > n - *i) return -1;
        *k = (const char *)p + *i;
        *kl = l;
        *i += l;
    }
    b_byte(o, '"');
    b_put(o, *k, *kl);
    b_str(o, "\":");
    return 0;
}
/* Reads one value, writing it to o as JSON (o may be NULL to skip it). */
static int tl_value(buf_t *o, const unsigned char *p, size_t n, size_t *i, int depth) {
    uint64_t v;
    const char *k;
    size_t kl;
    char num[24];
    if (*i >= n || depth > 16) return -1;
    int t = p[(*i)++];
    switch (t) {
    case 't': b_str(o, "true"); return 0;
    case 'f': b_str(o, "false"); return 0;
    case 'z': b_str(o, "null"); return 0;
    case 'i':
        if (rd_varint(p, n, i, &v)) return -1;
        snprintf(num, sizeof num, "%lld", (long long)((int64_t)(v >> 1) ^ -(int64_t)(v & 1)));
        b_str(o, num);
        return 0;
    case 'n': case 's': case 'x': case 'h':
        if (rd_varint(p, n, i, &v) || v > n - *i) return -1;
        if (t != 'n') b_byte(o, '"');
        if (t == 'x' || t == 'h') b_hex(o, p + *i, v, t == 'x');
        else b_put(o, p + *i, v);
        if (t != 'n') b_byte(o, '"');
        *i += v;
        return 0;
    case 'a': case 'o':
        if (rd_varint(p, n, i, &v)) return -1;
        b_byte(o, t == 'a' ? '[' : '{');
        for (uint64_t c = 0; c < v; c++) {
            if (c) b_byte(o, ',');
            if ((t == 'o' && tl_key(o, p, n, i, &k, &kl)) || tl_value(o, p, n, i, depth + 1)) return -1;
        }
        b_byte(o, t == 'a' ? ']' : '}');
        return 0;
    }
    return -1;
}
/* Writes ,"key":value for each field of a field list. */
static int tl_fields(buf_t *o, const unsigned char *p, size_t n) {
    const char *k;
    size_t kl, i = 0;
    while (i < n) {
        b_byte(o, ',');
        if (tl_key(o, p, n, &i, &k, &kl) || tl_value(o, p, n, &i, 0)) return -1;
    }
    return 0;
}
/* Finds a top-level field; returns its tag, with *vi just past the tag (0 when absent). */
static int tl_find(const unsigned char *p, size_t n, const char *key, size_t *vi) {
    const char *k;
    size_t kl, i = 0;
    while (i < n) {
        if (tl_key(NULL, p, n, &i, &k, &kl) || i >= n) return 0;
        if (kl == strlen(key) && !memcmp(k, key, kl)) { *vi = i + 1; return p[i]; }
        if (tl_value(NULL, p, n, &i, 0)) return 0;
    }
    return 0;
}

/* ---- command names of the Bluetooth scales; a frame carries name number i as code 0x20 + i.
        Codes below 0x20 are each library's own frames. ---- */
static const char *const CMDS[] = {
    "init", "getBtVersion", "getBatteryStatus", "bind", "bindlocal", "bind1", "bind3", "unbind",
    "syncTime", "syncGood", "syncGoodsRet", "syncGoodRet", "noticeOrder", "noticeReceive",
    "noticeReceiveRet", "sendPicture", "otaData", "otaResult", "sendPrices", "upWeight",
    "openUpWeight", "wightData", "appConnect", "appBindDevice", "getDeviceStatus", "getDevInfo",
    "sendMac", "configwifi", "sendGoodCode", "goTab", "goZero", "configAd", "emmLogin", "sendPrint",
    "sendTagPrint", "sendLabelPrint", "sendCustom", "delGood", "syncOrderData", "syncOrderStart",
    "syncOrderEnd", "sellData", "cmd_t", "cmd_o", "sendDevName", "setWifi", "setCashier",
};
#define NCMDS (sizeof CMDS / sizeof CMDS[0])

static int cmd_code(const char *s, size_t n) {
    for (size_t i = 0; i < NCMDS; i++)
        if (strlen(CMDS[i]) == n && !memcmp(CMDS[i], s, n)) return 0x20 + (int)i;
    return -1;
}
static const char *cmd_name(int code) {
    return code >= 0x20 && code < 0x20 + (int)NCMDS ? CMDS[code - 0x20] : NULL;
}
/* A command frame as JSON, without its closing brace: its name and fields, or "raw" with the
 * code and the payload in hex. -1 when the fields don't parse. */
static int b_cmd(buf_t *o, int code, const unsigned char *p, size_t len) {
    char num[64];
    if (cmd_name(code)) {
        b_str(o, "{\"CMD\":\"");
        b_str(o, cmd_name(code));
        b_byte(o, '"');
        return tl_fields(o, p, len) ? -1 : 0;
    }
    snprintf(num, sizeof num, "{\"CMD\":\"raw\",\"code\":%d,\"data\":\"", code);
    b_str(o, num);
    b_hex(o, p, len, 1);
    b_byte(o, '"');
    return 0;
}

#endif
