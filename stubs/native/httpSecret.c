/*
 * Stand-in for the native library "httpSecret" that com.selleno.wallpaper.encode.JNIUtils loads.
 * It implements the three natives the Java code calls, with a plain encoding (no secrecy) that the
 * stub API server in stubs/host reads and writes:
 *
 * startEncript(context, def, passWord, method, path, query, body, SInfo, def2, rqc) -> String
 *   One line of JSON:  {"method":M,"path":P,"query":{k:v,...},"body":{k:v,...}}
 *   query and body come as flat arrays [k0, v0, k1, v1, ...]; a null array gives {}, a null string
 *   gives null. The text is pure ASCII: '"' and '\' are backslash-escaped, every other char outside
 *   0x20..0x7e is written as \uXXXX (UTF-16 units). def, passWord, SInfo, def2 and rqc are unused.
 *
 * decodeServerData(context, data, rawDataLength) -> byte[]
 *   The first rawDataLength bytes of data, unchanged (clamped to data's length; null gives an empty
 *   array). The server's EResponse.data is Base64 of the UTF-8 JSON of the inner Result; BaseApi
 *   undoes the Base64, so these bytes already are that JSON.
 *
 * getFinalData(data, encryptedKey, rawDataLength) -> String
 *   Base64 (standard alphabet, padded, one line) of the first rawDataLength bytes of data (the AES
 *   ciphertext), then ':', then encryptedKey (the RSA string; null counts as "").
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>

typedef struct { char *p; size_t n, cap; } buf;

static void put(buf *b, const char *s, size_t n) {
    if (b->n + n + 1 > b->cap) {
        b->cap = (b->n + n + 1) * 2;
        b->p = realloc(b->p, b->cap);
    }
    memcpy(b->p + b->n, s, n);
    b->n += n;
    b->p[b->n] = 0;
}

static void puts_(buf *b, const char *s) { put(b, s, strlen(s)); }

static void put_jstring(JNIEnv *env, buf *b, jstring s) {
    if (s == NULL) { puts_(b, "null"); return; }
    jsize len = (*env)->GetStringLength(env, s);
    const jchar *c = (*env)->GetStringChars(env, s, NULL);
    char u[8];
    puts_(b, "\"");
    for (jsize i = 0; i < len; i++) {
        if (c[i] == '"' || c[i] == '\\') { u[0] = '\\'; u[1] = (char) c[i]; put(b, u, 2); }
        else if (c[i] >= 0x20 && c[i] < 0x7f) { u[0] = (char) c[i]; put(b, u, 1); }
        else { snprintf(u, sizeof u, "\\u%04x", c[i]); put(b, u, 6); }
    }
    puts_(b, "\"");
    (*env)->ReleaseStringChars(env, s, c);
}

static void put_pairs(JNIEnv *env, buf *b, jobjectArray a) {
    jsize len = a == NULL ? 0 : (*env)->GetArrayLength(env, a);
    puts_(b, "{");
    for (jsize i = 0; i + 1 < len; i += 2) {
        jstring k = (*env)->GetObjectArrayElement(env, a, i);
        jstring v = (*env)->GetObjectArrayElement(env, a, i + 1);
        if (i > 0) puts_(b, ",");
        put_jstring(env, b, k == NULL ? (*env)->NewStringUTF(env, "null") : k);
        puts_(b, ":");
        put_jstring(env, b, v);
    }
    puts_(b, "}");
}

JNIEXPORT jstring JNICALL Java_com_selleno_wallpaper_encode_JNIUtils_startEncript(
        JNIEnv *env, jclass cls, jobject context, jintArray def, jstring passWord, jstring method,
        jstring path, jobjectArray query, jobjectArray body, jobjectArray sInfo, jintArray def2, jint rqc) {
    buf b = {0};
    puts_(&b, "{\"method\":");
    put_jstring(env, &b, method);
    puts_(&b, ",\"path\":");
    put_jstring(env, &b, path);
    puts_(&b, ",\"query\":");
    put_pairs(env, &b, query);
    puts_(&b, ",\"body\":");
    put_pairs(env, &b, body);
    puts_(&b, "}");
    jstring r = (*env)->NewStringUTF(env, b.p);
    free(b.p);
    return r;
}

static jsize clamp(JNIEnv *env, jbyteArray data, jint n) {
    jsize len = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
    return n < 0 ? 0 : (n > len ? len : n);
}

JNIEXPORT jbyteArray JNICALL Java_com_selleno_wallpaper_encode_JNIUtils_decodeServerData(
        JNIEnv *env, jclass cls, jobject context, jbyteArray data, jint rawDataLength) {
    jsize n = clamp(env, data, rawDataLength);
    jbyteArray r = (*env)->NewByteArray(env, n);
    if (n > 0) {
        jbyte *p = (*env)->GetByteArrayElements(env, data, NULL);
        (*env)->SetByteArrayRegion(env, r, 0, n, p);
        (*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
    }
    return r;
}

JNIEXPORT jstring JNICALL Java_com_selleno_wallpaper_encode_JNIUtils_getFinalData(
        JNIEnv *env, jclass cls, jbyteArray data, jstring encryptedKey, jint rawDataLength) {
    static const char t[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    jsize n = clamp(env, data, rawDataLength);
    unsigned char *d = malloc(n + 1);
    if (n > 0) (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) d);
    buf b = {0};
    char q[4];
    for (jsize i = 0; i < n; i += 3) {
        unsigned v = d[i] << 16 | (i + 1 < n ? d[i + 1] << 8 : 0) | (i + 2 < n ? d[i + 2] : 0);
        q[0] = t[v >> 18 & 63];
        q[1] = t[v >> 12 & 63];
        q[2] = i + 1 < n ? t[v >> 6 & 63] : '=';
        q[3] = i + 2 < n ? t[v & 63] : '=';
        put(&b, q, 4);
    }
    puts_(&b, ":");
    if (encryptedKey != NULL) {
        const char *k = (*env)->GetStringUTFChars(env, encryptedKey, NULL);
        puts_(&b, k);
        (*env)->ReleaseStringUTFChars(env, encryptedKey, k);
    }
    jstring r = (*env)->NewStringUTF(env, b.p);
    free(b.p);
    free(d);
    return r;
}
