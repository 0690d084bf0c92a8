/* Build: mkdir -p target/native && gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o target/native/libLIB-v.2.8.so stubs/native/lib_v28.c
 *
 * Stand-in for the native library "LIB-v.2.8" of the ixtanix device-risk SDK, which ships only as
 * a binary no registry serves; written from the natives that com.ixtanix.services.permid.PNDK and
 * com.ixtanix.services.signing.SNDK declare and from their Java callers. Plain work only:
 *  PNDK.aa1(msg, key)                    hex HMAC-SHA256(key, msg)            (AndroidIdHelper secure id)
 *  PNDK.aa2(msg, n, key, n, iv, n)       hex HMAC-SHA256(key, msg | iv)       (DeviceIdGenerator device id)
 *  PNDK.ddm(msg, n, key, n, iv, n)       hex SHA-256(msg | key | iv)          (WifiMacHelper composite id)
 *  PNDK.addr(ifname, n)                  MAC of the interface from /sys/class/net, or null
 *  SNDK.aa8(mac, rootHash, signingPubKey, encryptionPubKey, signature, accountGuid, appPath,
 *           offlineKey, version)         writes <appPath>/sdk_state: version, account, key and
 *                                        HMAC-SHA256(key, mac|account|version); key = offlineKey,
 *                                        else signature; 0 on success
 *  SNDK.aa9(appPath, mac, key)           1 when sdk_state exists and its HMAC matches this mac
 *                                        (with the given key, else the stored one), else 0
 *  SNDK.ad1(name, bytes, n) / ad3(name)  keep / read bytes in <appPath>/store_<name> (the folder of
 *                                        the last aa8/aa9 call); ad1 gives 0 on success
 * (Argument names follow what the Java callers pass, not the decompiled parameter names.)
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* ---- SHA-256 (FIPS 180-4) ---- */
typedef struct { uint32_t h[8]; uint64_t len; uint8_t buf[64]; size_t n; } sha256;
static const uint32_t K[64] = {
    0x428a2f98,0x71374491,0xb5c0fbcf,0xe9b5dba5,0x3956c25b,0x59f111f1,0x923f82a4,0xab1c5ed5,
    0xd807aa98,0x12835b01,0x243185be,0x550c7dc3,0x72be5d74,0x80deb1fe,0x9bdc06a7,0xc19bf174,
    0xe49b69c1,0xefbe4786,0x0fc19dc6,0x240ca1cc,0x2de92c6f,0x4a7484aa,0x5cb0a9dc,0x76f988da,
    0x983e5152,0xa831c66d,0xb00327c8,0xbf597fc7,0xc6e00bf3,0xd5a79147,0x06ca6351,0x14292967,
    0x27b70a85,0x2e1b2138,0x4d2c6dfc,0x53380d13,0x650a7354,0x766a0abb,0x81c2c92e,0x92722c85,
    0xa2bfe8a1,0xa81a664b,0xc24b8b70,0xc76c51a3,0xd192e819,0xd6990624,0xf40e3585,0x106aa070,
    0x19a4c116,0x1e376c08,0x2748774c,0x34b0bcb5,0x391c0cb3,0x4ed8aa4a,0x5b9cca4f,0x682e6ff3,
    0x748f82ee,0x78a5636f,0x84c87814,0x8cc70208,0x90befffa,0xa4506ceb,0xbef9a3f7,0xc67178f2};
#define ROR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

static void sha_block(sha256 *s, const uint8_t *p) {
    uint32_t w[64], a, b, c, d, e, f, g, h, t1, t2;
    int i;
    for (i = 0; i < 16; i++) w[i] = (uint32_t)p[4*i] << 24 | (uint32_t)p[4*i+1] << 16 | (uint32_t)p[4*i+2] << 8 | p[4*i+3];
    for (; i < 64; i++)
        w[i] = (ROR(w[i-2], 17) ^ ROR(w[i-2], 19) ^ (w[i-2] >> 10)) + w[i-7]
             + (ROR(w[i-15], 7) ^ ROR(w[i-15], 18) ^ (w[i-15] >> 3)) + w[i-16];
    a = s->h[0]; b = s->h[1]; c = s->h[2]; d = s->h[3]; e = s->h[4]; f = s->h[5]; g = s->h[6]; h = s->h[7];
    for (i = 0; i < 64; i++) {
        t1 = h + (ROR(e, 6) ^ ROR(e, 11) ^ ROR(e, 25)) + ((e & f) ^ (~e & g)) + K[i] + w[i];
        t2 = (ROR(a, 2) ^ ROR(a, 13) ^ ROR(a, 22)) + ((a & b) ^ (a & c) ^ (b & c));
        h = g; g = f; f = e; e = d + t1; d = c; c = b; b = a; a = t1 + t2;
    }
    s->h[0] += a; s->h[1] += b; s->h[2] += c; s->h[3] += d; s->h[4] += e; s->h[5] += f; s->h[6] += g; s->h[7] += h;
}
static void sha_init(sha256 *s) {
    static const uint32_t iv[8] = {0x6a09e667,0xbb67ae85,0x3c6ef372,0xa54ff53a,0x510e527f,0x9b05688c,0x1f83d9ab,0x5be0cd19};
    memcpy(s->h, iv, sizeof iv); s->len = 0; s->n = 0;
}
static void sha_update(sha256 *s, const void *data, size_t len) {
    const uint8_t *p = data;
    s->len += len;
    while (len--) { s->buf[s->n++] = *p++; if (s->n == 64) { sha_block(s, s->buf); s->n = 0; } }
}
static void sha_final(sha256 *s, uint8_t out[32]) {
    uint64_t bits = s->len * 8;
    int i;
    uint8_t pad = 0x80;
    sha_update(s, &pad, 1);
    pad = 0;
    while (s->n != 56) sha_update(s, &pad, 1);
    for (i = 7; i >= 0; i--) { uint8_t b = (uint8_t)(bits >> (8 * i)); sha_update(s, &b, 1); }
    for (i = 0; i < 32; i++) out[i] = (uint8_t)(s->h[i / 4] >> (24 - 8 * (i % 4)));
}

/* ---- HMAC-SHA256 (RFC 2104) over up to three parts joined by '|' ---- */
typedef struct { const void *p; size_t n; } part;
static void hmac(const void *key, size_t klen, const part *parts, int count, uint8_t out[32]) {
    uint8_t k[64] = {0}, pad[64], inner[32];
    sha256 s;
    int i;
    if (klen > 64) { sha_init(&s); sha_update(&s, key, klen); sha_final(&s, k); } else if (klen) memcpy(k, key, klen);
    for (i = 0; i < 64; i++) pad[i] = k[i] ^ 0x36;
    sha_init(&s); sha_update(&s, pad, 64);
    for (i = 0; i < count; i++) { if (i) sha_update(&s, "|", 1); sha_update(&s, parts[i].p, parts[i].n); }
    sha_final(&s, inner);
    for (i = 0; i < 64; i++) pad[i] = k[i] ^ 0x5c;
    sha_init(&s); sha_update(&s, pad, 64); sha_update(&s, inner, 32); sha_final(&s, out);
}
static void hex(const uint8_t *d, size_t n, char *out) {
    static const char digits[] = "0123456789abcdef";
    size_t i;
    for (i = 0; i < n; i++) { out[2*i] = digits[d[i] >> 4]; out[2*i+1] = digits[d[i] & 15]; }
    out[2*n] = 0;
}

/* ---- JNI helpers ---- */
typedef struct { jbyte *p; size_t n; } bytes;
static bytes get_bytes(JNIEnv *env, jbyteArray a, jint len) {   /* len < 0: whole array */
    bytes b = {NULL, 0};
    if (a) {
        jsize n = (*env)->GetArrayLength(env, a);
        b.n = (size_t)(len < 0 || len > n ? n : len);
        b.p = malloc(b.n + 1);
        (*env)->GetByteArrayRegion(env, a, 0, (jsize)b.n, b.p);
    }
    return b;
}
static jbyteArray new_array(JNIEnv *env, const void *p, size_t n) {
    jbyteArray a = (*env)->NewByteArray(env, (jsize)n);
    if (a) (*env)->SetByteArrayRegion(env, a, 0, (jsize)n, (const jbyte *)p);
    return a;
}
static jbyteArray hex_array(JNIEnv *env, const uint8_t d[32]) { char h[65]; hex(d, 32, h); return new_array(env, h, 64); }
static char *get_str(JNIEnv *env, jstring s) {
    const char *c;
    char *copy;
    if (!s) return NULL;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

/* ---- PNDK ---- */
JNIEXPORT jbyteArray JNICALL Java_com_ixtanix_services_permid_PNDK_aa1(JNIEnv *env, jobject self, jbyteArray msg, jbyteArray key) {
    bytes m = get_bytes(env, msg, -1), k = get_bytes(env, key, -1);
    part parts[1] = {{m.p, m.n}};
    uint8_t d[32];
    hmac(k.p, k.n, parts, 1, d);
    free(m.p); free(k.p);
    return hex_array(env, d);
}

JNIEXPORT jbyteArray JNICALL Java_com_ixtanix_services_permid_PNDK_aa2(JNIEnv *env, jobject self, jbyteArray msg, jint msgLen,
        jbyteArray key, jint keyLen, jbyteArray iv, jint ivLen) {
    bytes m = get_bytes(env, msg, msgLen), k = get_bytes(env, key, keyLen), v = get_bytes(env, iv, ivLen);
    part parts[2] = {{m.p, m.n}, {v.p, v.n}};
    uint8_t d[32];
    hmac(k.p, k.n, parts, 2, d);
    free(m.p); free(k.p); free(v.p);
    return hex_array(env, d);
}

JNIEXPORT jbyteArray JNICALL Java_com_ixtanix_services_permid_PNDK_ddm(JNIEnv *env, jobject self, jbyteArray msg, jint msgLen,
        jbyteArray key, jint keyLen, jbyteArray iv, jint ivLen) {
    bytes m = get_bytes(env, msg, msgLen), k = get_bytes(env, key, keyLen), v = get_bytes(env, iv, ivLen);
    sha256 s;
    uint8_t d[32];
    sha_init(&s);
    sha_update(&s, m.p, m.n); sha_update(&s, "|", 1); sha_update(&s, k.p, k.n); sha_update(&s, "|", 1); sha_update(&s, v.p, v.n);
    sha_final(&s, d);
    free(m.p); free(k.p); free(v.p);
    return hex_array(env, d);
}

JNIEXPORT jbyteArray JNICALL Java_com_ixtanix_services_permid_PNDK_addr(JNIEnv *env, jobject self, jbyteArray name, jint nameLen) {
    bytes n = get_bytes(env, name, nameLen);
    char path[256], mac[64] = {0};
    jbyteArray result = NULL;
    FILE *f;
    size_t len;
    if (n.p && !memchr(n.p, '/', n.n) && n.n < 64) {
        n.p[n.n] = 0;
        snprintf(path, sizeof path, "/sys/class/net/%s/address", (char *)n.p);
        if ((f = fopen(path, "r")) != NULL) {
            if (fgets(mac, sizeof mac, f)) {
                len = strcspn(mac, "\r\n");
                result = new_array(env, mac, len);
            }
            fclose(f);
        }
    }
    free(n.p);
    return result;
}

/* ---- SNDK ---- */
#define MAX_KEY 4096
static char store_dir[1024];

static void state_path(const char *dir, char *out, size_t n) { snprintf(out, n, "%s/sdk_state", dir); }

JNIEXPORT jint JNICALL Java_com_ixtanix_services_signing_SNDK_aa8(JNIEnv *env, jobject self, jstring jmac, jstring jroot,
        jstring jsignKey, jstring jencKey, jstring jsig, jstring jaccount, jstring jdir, jstring joffline, jstring jversion) {
    char *mac = get_str(env, jmac), *account = get_str(env, jaccount), *dir = get_str(env, jdir);
    char *offline = get_str(env, joffline), *sig = get_str(env, jsig), *version = get_str(env, jversion);
    const char *key = offline ? offline : sig ? sig : "";
    char path[1100], *khex, thex[65];
    uint8_t tag[32];
    jint rc = 1;
    FILE *f;
    if (mac && account && dir && version && strlen(key) <= MAX_KEY && strlen(dir) < sizeof store_dir) {
        part parts[3] = {{mac, strlen(mac)}, {account, strlen(account)}, {version, strlen(version)}};
        hmac(key, strlen(key), parts, 3, tag);
        khex = malloc(2 * strlen(key) + 1);
        hex((const uint8_t *)key, strlen(key), khex);
        hex(tag, 32, thex);
        state_path(dir, path, sizeof path);
        if ((f = fopen(path, "w")) != NULL) {
            if (fprintf(f, "%s\n%s\n%s\n%s\n", version, account, khex, thex) > 0) rc = 0;
            if (fclose(f) != 0) rc = 1;
        }
        free(khex);
        if (rc == 0) strcpy(store_dir, dir);
    }
    free(mac); free(account); free(dir); free(offline); free(sig); free(version);
    return rc;
}

static int unhex(const char *h, uint8_t *out, size_t max) {
    size_t i, n = strlen(h);
    if (n % 2 || n / 2 > max) return -1;
    for (i = 0; i < n / 2; i++) { unsigned v; if (sscanf(h + 2 * i, "%2x", &v) != 1) return -1; out[i] = (uint8_t)v; }
    return (int)(n / 2);
}

/* Reads one line without its line end; 0 at end of file. */
static int read_line(FILE *f, char *buf, size_t n) {
    if (!fgets(buf, (int)n, f)) return 0;
    buf[strcspn(buf, "\r\n")] = 0;
    return 1;
}

JNIEXPORT jint JNICALL Java_com_ixtanix_services_signing_SNDK_aa9(JNIEnv *env, jobject self, jstring jdir, jstring jmac, jstring jkey) {
    char *dir = get_str(env, jdir), *mac = get_str(env, jmac), *given = get_str(env, jkey);
    char path[1100], version[128], account[256], khex[2 * MAX_KEY + 2], thex[80], calc[65];
    uint8_t stored[MAX_KEY], tag[32];
    int klen, ok = 0;
    FILE *f;
    if (dir && strlen(dir) < sizeof store_dir) {
        strcpy(store_dir, dir);
        state_path(dir, path, sizeof path);
        if (mac && (f = fopen(path, "r")) != NULL) {
            if (read_line(f, version, sizeof version) && read_line(f, account, sizeof account)
                    && read_line(f, khex, sizeof khex) && read_line(f, thex, sizeof thex)) {
                klen = given ? (int)strlen(given) : unhex(khex, stored, sizeof stored);
                if (klen >= 0) {
                    part parts[3] = {{mac, strlen(mac)}, {account, strlen(account)}, {version, strlen(version)}};
                    hmac(given ? (const void *)given : stored, (size_t)klen, parts, 3, tag);
                    hex(tag, 32, calc);
                    ok = strcmp(calc, thex) == 0;
                }
            }
            fclose(f);
        }
    }
    free(dir); free(mac); free(given);
    return ok ? 1 : 0;
}

static int store_path(JNIEnv *env, jstring jname, char *out, size_t n) {
    char *name = get_str(env, jname), *c;
    int ok = name && *name && store_dir[0];
    for (c = name; ok && *c; c++)
        if (!((*c >= 'a' && *c <= 'z') || (*c >= 'A' && *c <= 'Z') || (*c >= '0' && *c <= '9') || *c == '_' || *c == '-' || *c == '.')) ok = 0;
    if (ok) snprintf(out, n, "%s/store_%s", store_dir, name);
    free(name);
    return ok;
}

JNIEXPORT jint JNICALL Java_com_ixtanix_services_signing_SNDK_ad1(JNIEnv *env, jobject self, jstring jname, jbyteArray data, jint len) {
    char path[1400];
    bytes b = get_bytes(env, data, len);
    jint rc = 1;
    FILE *f;
    if (b.p && store_path(env, jname, path, sizeof path) && (f = fopen(path, "wb")) != NULL) {
        rc = fwrite(b.p, 1, b.n, f) == b.n ? 0 : 1;
        if (fclose(f) != 0) rc = 1;
    }
    free(b.p);
    return rc;
}

JNIEXPORT jbyteArray JNICALL Java_com_ixtanix_services_signing_SNDK_ad3(JNIEnv *env, jobject self, jstring jname) {
    char path[1400];
    jbyteArray result = NULL;
    FILE *f;
    long n;
    char *buf;
    if (store_path(env, jname, path, sizeof path) && (f = fopen(path, "rb")) != NULL) {
        if (fseek(f, 0, SEEK_END) == 0 && (n = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0) {
            buf = malloc((size_t)n + 1);
            if (fread(buf, 1, (size_t)n, f) == (size_t)n) result = new_array(env, buf, (size_t)n);
            free(buf);
        }
        fclose(f);
    }
    return result;
}
