/*
 * Stand-in for libdlna_jni, the native UPnP/DLNA stack that
 * com.meizu.media.common.service.DlnaService loads (System.loadLibrary("dlna_jni")). It can't be
 * had, so this small control point does its work for the natives DlnaService declares:
 * - it finds the media renderers the setting dlna.renderers names (a system property,
 *   "ip:port[,ip:port...]"): each one's device description (GET /description.xml) gives its
 *   UDN, friendly name and control URLs; a device that stops answering drops out;
 * - it calls their UPnP actions (SOAP over HTTP) one after another on its own thread and hands
 *   each result back through DlnaService.postEventFromNative(ref, 101, errCode, cookie, xml), the
 *   xml holding the action's out arguments (or the UPnPError); a changed device list is reported
 *   as postEventFromNative(ref, 100, 0, 0, null);
 * - it shares local files for renderers to fetch, over HTTP on 127.0.0.1 (the port
 *   upnpStartServer returns).
 * Error codes: a UPnP fault gives minus its errorCode, a device that does not answer -1001.
 * Built by the pom with the machine's gcc against the JDK's JNI headers (target/native).
 */
#include <jni.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define DEVICES_CHANGED 100
#define ACTION_RESULT 101
#define NO_ANSWER (-1001)
#define MAX_DEVICES 16
#define NSERVICES 3

static const char *SERVICES[NSERVICES] = {"AVTransport", "RenderingControl", "ConnectionManager"};

struct device {
    char id[128], name[128], host[64];
    int port;
    char control[NSERVICES][128];
};

struct job {
    struct job *next;
    int cookie;                /* 0: a scan of the renderers in the setting */
    char *text;                /* the setting (scan) or the SOAP body (action) */
    char device[128], service[32], action[64];
};

static JavaVM *sVm;
static jclass sServiceClass;
static jmethodID sPostEvent;
static jobject sRef;
static pthread_mutex_t sLock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t sWake = PTHREAD_COND_INITIALIZER;
static struct job *sHead, *sTail;
static struct device sDevices[MAX_DEVICES];
static int sDeviceCount, sRunning, sCookie, sFileSocket = -1, sFilePort;
static pthread_t sWorker, sFileServer;
static char **sShared;
static int sSharedCount;

/* ---------- small helpers ---------- */

static void copy(char *to, size_t size, const char *from, size_t length) {
    if (length >= size) length = size - 1;
    memcpy(to, from, length);
    to[length] = 0;
}

/* The text of the first <tag>...</tag> (any namespace prefix) after from, or 0. */
static int element(const char *from, const char *tag, char *out, size_t size) {
    char open[80];
    snprintf(open, sizeof open, "%s>", tag);
    for (const char *p = strstr(from, open); p; p = strstr(p + 1, open)) {
        const char *lt = p;
        if (lt > from && lt[-1] == ':') while (lt > from && lt[-1] != '<' && lt[-1] != '/') lt--;
        if (lt == from || lt[-1] != '<') continue;
        const char *end = strstr(p, "</");
        if (!end) return 0;
        copy(out, size, p + strlen(open), end - p - strlen(open));
        return 1;
    }
    return 0;
}

static char *append(char *buffer, size_t *length, const char *text, size_t n) {
    buffer = realloc(buffer, *length + n + 1);
    memcpy(buffer + *length, text, n);
    *length += n;
    buffer[*length] = 0;
    return buffer;
}

/* Argument values go into the SOAP body XML-escaped. */
static char *append_escaped(char *buffer, size_t *length, const char *text) {
    for (; *text; text++) {
        const char *entity = *text == '&' ? "&amp;" : *text == '<' ? "&lt;" : *text == '>' ? "&gt;"
                : *text == '"' ? "&quot;" : 0;
        buffer = entity ? append(buffer, length, entity, strlen(entity)) : append(buffer, length, text, 1);
    }
    return buffer;
}

/* One HTTP/1.0 exchange; returns the status code and the body (to free), or -1. */
static int http(const char *host, int port, const char *request, size_t size, char **body) {
    struct sockaddr_in address = {0};
    struct timeval timeout = {3, 0};
    address.sin_family = AF_INET;
    address.sin_port = htons(port);
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) return -1;
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof timeout);
    setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &timeout, sizeof timeout);
    if (inet_pton(AF_INET, host, &address.sin_addr) != 1
            || connect(fd, (struct sockaddr *) &address, sizeof address) < 0
            || write(fd, request, size) != (ssize_t) size) {
        close(fd);
        return -1;
    }
    char *reply = 0, chunk[4096];
    size_t length = 0;
    for (ssize_t n; (n = read(fd, chunk, sizeof chunk)) > 0; ) reply = append(reply, &length, chunk, n);
    close(fd);
    int status = -1;
    char *start = reply ? strstr(reply, "\r\n\r\n") : 0;
    if (!start || sscanf(reply, "HTTP/%*s %d", &status) != 1) {
        free(reply);
        return -1;
    }
    *body = strdup(start + 4);
    free(reply);
    return status;
}

static JNIEnv *attached(void) {
    JNIEnv *env;
    if ((*sVm)->GetEnv(sVm, (void **) &env, JNI_VERSION_1_6) == JNI_EDETACHED) {
        (*sVm)->AttachCurrentThreadAsDaemon(sVm, (void **) &env, 0);
    }
    return env;
}

static void post(int what, int arg1, int arg2, const char *xml) {
    JNIEnv *env = attached();
    jbyteArray bytes = 0;
    if (xml) {
        bytes = (*env)->NewByteArray(env, strlen(xml));
        (*env)->SetByteArrayRegion(env, bytes, 0, strlen(xml), (const jbyte *) xml);
    }
    (*env)->CallStaticVoidMethod(env, sServiceClass, sPostEvent, sRef, what, arg1, arg2, bytes);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    if (bytes) (*env)->DeleteLocalRef(env, bytes);
}

static void enqueue(int cookie, const char *text, const char *device, const char *service, const char *action) {
    struct job *job = calloc(1, sizeof *job);
    job->cookie = cookie;
    job->text = strdup(text);
    copy(job->device, sizeof job->device, device, strlen(device));
    copy(job->service, sizeof job->service, service, strlen(service));
    copy(job->action, sizeof job->action, action, strlen(action));
    if (sTail) sTail->next = job; else sHead = job;
    sTail = job;
    pthread_cond_signal(&sWake);
}

static jstring setting(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "dlna.renderers"),
            (*env)->NewStringUTF(env, ""));
}

static void queue_scan(JNIEnv *env) {
    jstring value = setting(env);
    const char *text = (*env)->GetStringUTFChars(env, value, 0);
    pthread_mutex_lock(&sLock);
    if (sRunning) enqueue(0, text, "", "", "");
    pthread_mutex_unlock(&sLock);
    (*env)->ReleaseStringUTFChars(env, value, text);
}

/* ---------- the worker: scans and actions, in order ---------- */

static int describe(const char *location, struct device *device) {
    char request[256], *body = 0;
    memset(device, 0, sizeof *device);
    if (sscanf(location, " %63[^:]:%d", device->host, &device->port) != 2) return 0;
    int n = snprintf(request, sizeof request, "GET /description.xml HTTP/1.0\r\nHost: %s:%d\r\n\r\n",
            device->host, device->port);
    if (http(device->host, device->port, request, n, &body) != 200) {
        free(body);
        return 0;
    }
    int found = element(body, "UDN", device->id, sizeof device->id)
            && element(body, "friendlyName", device->name, sizeof device->name);
    for (int i = 0; i < NSERVICES; i++) {
        char type[80];
        snprintf(type, sizeof type, ":service:%s:", SERVICES[i]);
        const char *at = strstr(body, type);
        if (at) element(at, "controlURL", device->control[i], sizeof device->control[i]);
    }
    free(body);
    return found;
}

static void scan(char *setting) {
    struct device found[MAX_DEVICES];
    int count = 0;
    for (char *save, *location = strtok_r(setting, ",", &save); location && count < MAX_DEVICES;
            location = strtok_r(0, ",", &save)) {
        if (describe(location, &found[count])) count++;
    }
    pthread_mutex_lock(&sLock);
    int changed = count != sDeviceCount;
    for (int i = 0; i < count && !changed; i++) {
        changed = strcmp(found[i].id, sDevices[i].id) || strcmp(found[i].name, sDevices[i].name);
    }
    memcpy(sDevices, found, sizeof found[0] * count);
    sDeviceCount = count;
    pthread_mutex_unlock(&sLock);
    if (changed) post(DEVICES_CHANGED, 0, 0, 0);
}

static void call(struct job *job) {
    struct device device;
    int known = 0, service = 0;
    while (service < NSERVICES && strcmp(SERVICES[service], job->service)) service++;
    pthread_mutex_lock(&sLock);
    for (int i = 0; i < sDeviceCount && !known; i++) {
        if (!strcmp(sDevices[i].id, job->device) || !strcmp(sDevices[i].name, job->device)) {
            device = sDevices[i];
            known = 1;
        }
    }
    pthread_mutex_unlock(&sLock);
    if (!known || service == NSERVICES || !device.control[service][0]) {
        post(ACTION_RESULT, NO_ANSWER, job->cookie, 0);
        return;
    }
    char head[512], *body = 0;
    int n = snprintf(head, sizeof head, "POST %s HTTP/1.0\r\nHost: %s:%d\r\nContent-Type: text/xml; charset=\"utf-8\"\r\n"
            "SOAPACTION: \"urn:schemas-upnp-org:service:%s:1#%s\"\r\nContent-Length: %zu\r\n\r\n",
            device.control[service], device.host, device.port, job->service, job->action, strlen(job->text));
    char *request = 0;
    size_t length = 0;
    request = append(request, &length, head, n);
    request = append(request, &length, job->text, strlen(job->text));
    int status = http(device.host, device.port, request, length, &body);
    free(request);
    if (status < 0) {
        post(ACTION_RESULT, NO_ANSWER, job->cookie, 0);
        return;
    }
    /* the action's response (or the fault's UPnPError) is the element inside <s:Body> */
    char *from = strstr(body, "Body>"), *to = from ? strstr(from + 5, "Body>") : 0;
    if (status == 200 && from && to) {
        while (to > from && *to != '<') to--;
        *to = 0;
        post(ACTION_RESULT, 0, job->cookie, from + 5);
    } else {
        char code[16] = "", *error = strstr(body, "<UPnPError");
        element(body, "errorCode", code, sizeof code);
        if (error) {
            char *end = strstr(error, "</UPnPError>");
            if (end) end[12] = 0;
        }
        post(ACTION_RESULT, -(atoi(code) > 0 ? atoi(code) : 501), job->cookie, error);
    }
    free(body);
}

static void *work(void *unused) {
    (void) unused;
    for (;;) {
        pthread_mutex_lock(&sLock);
        while (sRunning && !sHead) pthread_cond_wait(&sWake, &sLock);
        struct job *job = sHead;
        if (!sRunning) {
            pthread_mutex_unlock(&sLock);
            break;
        }
        sHead = job->next;
        if (!sHead) sTail = 0;
        pthread_mutex_unlock(&sLock);
        if (job->cookie) call(job); else scan(job->text);
        free(job->text);
        free(job);
    }
    (*sVm)->DetachCurrentThread(sVm);
    return 0;
}

/* ---------- shared files ---------- */

static int send_all(int fd, const void *data, size_t size) {
    return write(fd, data, size) == (ssize_t) size;
}

static void *serve_files(void *unused) {
    (void) unused;
    for (int fd; (fd = accept(sFileSocket, 0, 0)) >= 0; close(fd)) {
        char request[1024] = "", header[256];
        int id = -1;
        ssize_t n = read(fd, request, sizeof request - 1);
        pthread_mutex_lock(&sLock);
        const char *path = n > 0 && sscanf(request, "GET /media/%d", &id) == 1 && id >= 0 && id < sSharedCount
                ? sShared[id] : 0;
        FILE *file = path ? fopen(path, "rb") : 0;
        pthread_mutex_unlock(&sLock);
        if (!file) {
            const char *missing = "HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n";
            send_all(fd, missing, strlen(missing));
            continue;
        }
        fseek(file, 0, SEEK_END);
        long size = ftell(file);
        rewind(file);
        int length = snprintf(header, sizeof header, "HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\n"
                "Content-Length: %ld\r\n\r\n", size);
        int ok = send_all(fd, header, length);
        for (char chunk[8192]; ok && (n = fread(chunk, 1, sizeof chunk, file)) > 0; ) ok = send_all(fd, chunk, n);
        fclose(file);
    }
    return 0;
}

/* The address a renderer fetches a shared file from; the file gets a number once. */
static jstring share(JNIEnv *env, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, 0);
    const char *dot = strrchr(path, '.'), *slash = strrchr(path, '/');
    char url[128];
    int id = 0;
    pthread_mutex_lock(&sLock);
    while (id < sSharedCount && strcmp(sShared[id], path)) id++;
    if (id == sSharedCount) {
        sShared = realloc(sShared, sizeof(char *) * (sSharedCount + 1));
        sShared[sSharedCount++] = strdup(path);
    }
    pthread_mutex_unlock(&sLock);
    snprintf(url, sizeof url, "http://127.0.0.1:%d/media/%d%s", sFilePort, id, dot && dot > slash ? dot : "");
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return (*env)->NewStringUTF(env, url);
}

static jobject new_map(JNIEnv *env) {
    jclass type = (*env)->FindClass(env, "java/util/HashMap");
    return (*env)->NewObject(env, type, (*env)->GetMethodID(env, type, "<init>", "()V"));
}

static void put(JNIEnv *env, jobject map, const char *key, const char *value) {
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, map), "put",
            "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    (*env)->CallObjectMethod(env, map, method, (*env)->NewStringUTF(env, key), (*env)->NewStringUTF(env, value));
}

/* ---------- the natives DlnaService declares ---------- */

static jint start_server(JNIEnv *env, jobject self, jobject ref, jstring version) {
    (void) version;
    if (sRunning) return sFilePort;
    struct sockaddr_in address = {0};
    socklen_t size = sizeof address;
    address.sin_family = AF_INET;
    address.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    sFileSocket = socket(AF_INET, SOCK_STREAM, 0);
    if (sFileSocket < 0 || bind(sFileSocket, (struct sockaddr *) &address, sizeof address) < 0
            || listen(sFileSocket, 8) < 0 || getsockname(sFileSocket, (struct sockaddr *) &address, &size) < 0) {
        if (sFileSocket >= 0) close(sFileSocket);
        return -1;
    }
    sFilePort = ntohs(address.sin_port);
    sServiceClass = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, self));
    sPostEvent = (*env)->GetStaticMethodID(env, sServiceClass, "postEventFromNative",
            "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    sRef = (*env)->NewGlobalRef(env, ref);
    sRunning = 1;
    pthread_create(&sWorker, 0, work, 0);
    pthread_create(&sFileServer, 0, serve_files, 0);
    queue_scan(env);   /* a control point searches for devices as it starts */
    return sFilePort;
}

static void stop_server(JNIEnv *env, jobject self) {
    (void) self;
    pthread_mutex_lock(&sLock);
    int running = sRunning;
    sRunning = 0;
    sDeviceCount = 0;
    pthread_cond_signal(&sWake);
    pthread_mutex_unlock(&sLock);
    if (!running) return;
    pthread_join(sWorker, 0);
    shutdown(sFileSocket, SHUT_RDWR);
    close(sFileSocket);
    pthread_join(sFileServer, 0);
    for (struct job *job; (job = sHead); free(job)) {
        sHead = job->next;
        free(job->text);
    }
    sTail = 0;
    (*env)->DeleteGlobalRef(env, sRef);
    (*env)->DeleteGlobalRef(env, sServiceClass);
}

static void scan_devices(JNIEnv *env, jobject self) {
    (void) self;
    queue_scan(env);
}

static jstring path_to_url(JNIEnv *env, jobject self, jstring path) {
    (void) self;
    return share(env, path);
}

static jobject list_devices(JNIEnv *env, jobject self, jint type) {
    (void) self;
    jobject map = new_map(env);
    pthread_mutex_lock(&sLock);
    for (int i = 0; type == 2 && i < sDeviceCount; i++) put(env, map, sDevices[i].id, sDevices[i].name);
    pthread_mutex_unlock(&sLock);
    return map;
}

static void remove_device(JNIEnv *env, jobject self, jstring jname) {
    (void) self;
    const char *name = (*env)->GetStringUTFChars(env, jname, 0);
    int removed = 0;
    pthread_mutex_lock(&sLock);
    for (int i = 0; i < sDeviceCount; i++) {
        if (!strcmp(sDevices[i].id, name) || !strcmp(sDevices[i].name, name)) {
            memmove(&sDevices[i], &sDevices[i + 1], sizeof sDevices[0] * (sDeviceCount - i - 1));
            sDeviceCount--;
            removed = 1;
            break;
        }
    }
    pthread_mutex_unlock(&sLock);
    (*env)->ReleaseStringUTFChars(env, jname, name);
    if (removed) post(DEVICES_CHANGED, 0, 0, 0);
}

static jint call_action(JNIEnv *env, jobject self, jstring device, jstring service, jstring action, jobjectArray args) {
    (void) self;
    const char *d = (*env)->GetStringUTFChars(env, device, 0), *s = (*env)->GetStringUTFChars(env, service, 0),
            *a = (*env)->GetStringUTFChars(env, action, 0);
    char *body = 0, part[256];
    size_t length = 0;
    int n = snprintf(part, sizeof part, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
            "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:%s xmlns:u=\"urn:schemas-upnp-org:service:%s:1\">", a, s);
    body = append(body, &length, part, n);
    int count = args ? (*env)->GetArrayLength(env, args) : 0;
    for (int i = 0; i + 1 < count; i += 2) {
        jstring name = (*env)->GetObjectArrayElement(env, args, i), value = (*env)->GetObjectArrayElement(env, args, i + 1);
        const char *k = (*env)->GetStringUTFChars(env, name, 0), *v = value ? (*env)->GetStringUTFChars(env, value, 0) : "";
        body = append(body, &length, part, snprintf(part, sizeof part, "<%s>", k));
        body = append_escaped(body, &length, v);
        body = append(body, &length, part, snprintf(part, sizeof part, "</%s>", k));
        (*env)->ReleaseStringUTFChars(env, name, k);
        if (value) (*env)->ReleaseStringUTFChars(env, value, v);
    }
    body = append(body, &length, part, snprintf(part, sizeof part, "</u:%s></s:Body></s:Envelope>", a));
    pthread_mutex_lock(&sLock);
    int cookie = sRunning ? (sCookie = sCookie % 0x7ffffff0 + 1) : -1005;
    if (sRunning) enqueue(cookie, body, d, s, a);
    pthread_mutex_unlock(&sLock);
    free(body);
    (*env)->ReleaseStringUTFChars(env, device, d);
    (*env)->ReleaseStringUTFChars(env, service, s);
    (*env)->ReleaseStringUTFChars(env, action, a);
    return cookie;
}

static void set_renderer(JNIEnv *env, jobject self, jstring name) {
    (void) env; (void) self; (void) name;   /* actions name their device themselves */
}

static jobject list_services(JNIEnv *env, jobject self, jstring jname) {
    (void) self;
    jobject map = new_map(env);
    const char *name = (*env)->GetStringUTFChars(env, jname, 0);
    pthread_mutex_lock(&sLock);
    for (int i = 0; i < sDeviceCount; i++) {
        for (int j = 0; j < NSERVICES && (!strcmp(sDevices[i].id, name) || !strcmp(sDevices[i].name, name)); j++) {
            if (sDevices[i].control[j][0]) put(env, map, SERVICES[j], sDevices[i].control[j]);
        }
    }
    pthread_mutex_unlock(&sLock);
    (*env)->ReleaseStringUTFChars(env, jname, name);
    return map;
}

static jobject file_meta(JNIEnv *env, jobject self, jstring path) {
    (void) self;
    jobject map = new_map(env);
    jstring url = share(env, path);
    const char *text = (*env)->GetStringUTFChars(env, url, 0);
    put(env, map, "url", text);
    (*env)->ReleaseStringUTFChars(env, url, text);
    return map;
}

static jstring online_music(JNIEnv *env, jobject self, jstring url, jint type, jstring headers) {
    (void) env; (void) self; (void) type; (void) headers;
    return url;   /* renderers fetch online music from where it is */
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) reserved;
    JNIEnv *env;
    sVm = vm;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    JNINativeMethod methods[] = {
        {"upnpStartServer", "(Ljava/lang/Object;Ljava/lang/String;)I", (void *) start_server},
        {"upnpStopServer", "()V", (void *) stop_server},
        {"upnpScan", "()V", (void *) scan_devices},
        {"upnpPathToURL", "(Ljava/lang/String;)Ljava/lang/String;", (void *) path_to_url},
        {"upnpListDevice", "(I)Ljava/util/Map;", (void *) list_devices},
        {"upnpRemoveDevice", "(Ljava/lang/String;)V", (void *) remove_device},
        {"upnpCallAction", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;)I", (void *) call_action},
        {"upnpSetRenderer", "(Ljava/lang/String;)V", (void *) set_renderer},
        {"upnpListService", "(Ljava/lang/String;)Ljava/util/Map;", (void *) list_services},
        {"upnpGetFileMeta", "(Ljava/lang/String;)Ljava/util/Map;", (void *) file_meta},
        {"upnpSetOnlineMusic", "(Ljava/lang/String;ILjava/lang/String;)Ljava/lang/String;", (void *) online_music},
    };
    jclass service = (*env)->FindClass(env, "com/meizu/media/common/service/DlnaService");
    if (!service || (*env)->RegisterNatives(env, service, methods, sizeof methods / sizeof methods[0]) != 0) {
        return JNI_ERR;
    }
    return JNI_VERSION_1_6;
}
