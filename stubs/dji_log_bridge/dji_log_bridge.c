/*
 * Stand-in for DJI's native libdji_log_bridge (see README, "Stand-ins (stubs/)"): the four JNI
 * methods of com.elvitec.curo.flightlog.data.flightlog.dji.jnibridge.DjiLogBridge, reading a
 * plain-text flight record instead of DJI's binary format. It never fetches keychains (no network):
 * that call is refused with null, which the app reports as a failed fetch.
 *
 * Flight record format (text; blank lines and lines starting with '#' are skipped):
 *   DJIFR <version>         first line. Version 13 and above counts as an encrypted log: its
 *                           frames are only given when a keychain JSON is passed (any non-empty).
 *   aircraft <name>|<serial>|<battery serial>|<drone type>|<drone sub type>     (optional)
 *   then one frame per line, 13 fields separated by blanks:
 *     <UTC date-time, ISO-8601> <fly time s> <latitude deg> <longitude deg>
 *     <height above takeoff m> <altitude AMSL m> <x speed m/s> <y speed m/s>
 *     <z speed m/s, down positive> <GPS satellites> <battery %> <battery deg C> <mileage ft>
 * Frames become the frames JSON array the app parses: custom.dateTime, osd (position, heights,
 * speeds, flyTime, gpsNum, isGpsUsed, droneType/SubType, mileage), home (the first frame with
 * satellites, recorded), battery (chargeLevel, temperature) and recover (aircraft name and serials).
 * Malformed frame lines are skipped.
 */
#include <jni.h>
#include <locale.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define JNI(name) Java_com_elvitec_curo_flightlog_data_flightlog_dji_jnibridge_DjiLogBridge_##name

typedef struct { char *p; size_t n, cap; } buf;

static void put(buf *b, const char *fmt, ...) {
    for (;;) {
        va_list ap;
        va_start(ap, fmt);
        int k = vsnprintf(b->p + b->n, b->cap - b->n, fmt, ap);
        va_end(ap);
        if ((size_t) k < b->cap - b->n) { b->n += k; return; }
        b->cap = b->cap * 2 + k;
        b->p = realloc(b->p, b->cap);
    }
}

/* The record as a NUL-terminated string. */
static char *text(JNIEnv *env, jbyteArray bytes) {
    jsize n = (*env)->GetArrayLength(env, bytes);
    char *s = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *) s);
    s[n] = 0;
    return s;
}

/* Next line that is neither blank nor a comment, or NULL at the end. */
static char *next_line(char **cur) {
    while (*cur && **cur) {
        char *l = *cur, *e = strchr(l, '\n');
        *cur = e ? e + 1 : NULL;
        if (e) *e = 0;
        if (e > l && e[-1] == '\r') e[-1] = 0;
        l += strspn(l, " \t");
        if (*l && *l != '#') return l;
    }
    return NULL;
}

static int version_of(char **cur) {
    char *l = next_line(cur);
    int v;
    return l && sscanf(l, "DJIFR %d", &v) == 1 && v >= 0 ? v : -1;
}

/* Copies one '|'-separated field as JSON string content (quotes and backslashes escaped). */
static char *field(char *s, char *out, size_t cap) {
    size_t k = 0;
    for (; *s && *s != '|'; s++) {
        if ((unsigned char) *s < 0x20 || k + 3 > cap) continue;
        if (*s == '"' || *s == '\\') out[k++] = '\\';
        out[k++] = *s;
    }
    out[k] = 0;
    return *s ? s + 1 : s;
}

JNIEXPORT jstring JNICALL JNI(nativeBridgeInfo)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "dji_log_bridge stand-in (stubs/): plain-text records DJIFR <version>, no keychain fetch");
}

JNIEXPORT jint JNICALL JNI(nativeInspectVersion)(JNIEnv *env, jclass cls, jbyteArray bytes) {
    char *s = text(env, bytes), *cur = s;
    int v = version_of(&cur);
    free(s);
    return v;
}

JNIEXPORT jbyteArray JNICALL JNI(nativeFetchKeychainsJson)(JNIEnv *env, jclass cls, jbyteArray bytes, jstring apiKey) {
    fprintf(stderr, "dji_log_bridge stand-in: keychain fetch refused (no DJI service here)\n");
    return NULL;
}

JNIEXPORT jbyteArray JNICALL JNI(nativeFramesJson)(JNIEnv *env, jclass cls, jbyteArray bytes, jboolean hasKeychain, jstring keychainsJson) {
    locale_t c = newlocale(LC_NUMERIC_MASK, "C", (locale_t) 0), old = uselocale(c);
    char *s = text(env, bytes), *cur = s, *l;
    char name[128] = "", sn[64] = "", bsn[64] = "", num[16], dt[40];
    int type = 0, sub = 0, gps, bat, home = 0;
    double fly, lat, lon, h, alt, vx, vy, vz, temp, mil, hlat = 0, hlon = 0, halt = 0;
    jbyteArray out = NULL;
    int v = version_of(&cur);
    if (v < 0 || (v >= 13 && !hasKeychain)) {
        fprintf(stderr, "dji_log_bridge stand-in: %s\n", v < 0 ? "no DJIFR header" : "keychain required");
    } else {
        buf b = {malloc(4096), 0, 4096};
        put(&b, "[");
        while ((l = next_line(&cur))) {
            if (!strncmp(l, "aircraft ", 9)) {
                char *f = field(field(field(l + 9, name, sizeof name), sn, sizeof sn), bsn, sizeof bsn);
                type = atoi(f);
                field(field(f, num, sizeof num), num, sizeof num);
                sub = atoi(num);
                continue;
            }
            if (sscanf(l, "%39s %lf %lf %lf %lf %lf %lf %lf %lf %d %d %lf %lf", dt, &fly, &lat, &lon, &h, &alt,
                       &vx, &vy, &vz, &gps, &bat, &temp, &mil) != 13 || strspn(dt, "0123456789-:.TZ+") != strlen(dt))
                continue;
            if (!home && gps > 0) { home = 1; hlat = lat; hlon = lon; halt = alt; }
            put(&b, "%s{\"custom\":{\"dateTime\":\"%s\"},\"osd\":{\"latitude\":%.7f,\"longitude\":%.7f,\"height\":%.2f,"
                    "\"altitude\":%.2f,\"flyTime\":%.1f,\"xSpeed\":%.2f,\"ySpeed\":%.2f,\"zSpeed\":%.2f,\"gpsNum\":%d,"
                    "\"isGpsUsed\":%s,\"droneType\":%d,\"droneSubType\":%d,\"mileage\":%.1f},",
                b.n > 1 ? "," : "", dt, lat, lon, h, alt, fly, vx, vy, vz, gps, gps > 0 ? "true" : "false", type, sub, mil);
            if (home)
                put(&b, "\"home\":{\"latitude\":%.7f,\"longitude\":%.7f,\"altitude\":%.2f,\"isHomeRecord\":true},", hlat, hlon, halt);
            put(&b, "\"battery\":{\"chargeLevel\":%d,\"temperature\":%.1f},"
                    "\"recover\":{\"aircraftName\":\"%s\",\"aircraftSn\":\"%s\",\"batterySn\":\"%s\"}}", bat, temp, name, sn, bsn);
        }
        put(&b, "]");
        out = (*env)->NewByteArray(env, b.n);
        (*env)->SetByteArrayRegion(env, out, 0, b.n, (jbyte *) b.p);
        free(b.p);
    }
    free(s);
    uselocale(old);
    freelocale(c);
    return out;
}
