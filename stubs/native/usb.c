/* Stand-in for the USB DAC part of the native library audio_core (UsbExclusiveNative). Plain: it
 * registers the device's descriptor, keeps the stream's format, pause state and volume, and counts
 * frames; a running stream plays whatever it buffers, a paused one holds up to a second of it. */
#include <jni.h>
#include <fcntl.h>
#include <stdio.h>
#include <string.h>

#define F(name) Java_com_norsatix_audio_1core_UsbExclusiveNative_##name

static struct {
    int fd, vendorId, productId, sampleRate, channels, bitDepth, started, paused;
    char label[128];
    float volume;
    jlong buffered, played;
} dac = { -1, 0, 0, 0, 0, 0, 0, 1, "", 1.0f, 0, 0 };

static void play(void) {
    if (dac.started && !dac.paused) {
        dac.played += dac.buffered;
        dac.buffered = 0;
    }
}

JNIEXPORT jstring JNICALL F(nativeRegisterDevice)(JNIEnv *env, jclass c, jint fd, jint vendorId, jint productId, jstring label) {
    if (fcntl(fd, F_GETFD) == -1) return (*env)->NewStringUTF(env, "{\"ok\":false,\"error\":\"Invalid file descriptor\"}");
    const char *s = (*env)->GetStringUTFChars(env, label, NULL);
    int n = 0;
    for (const char *p = s; *p && n < (int) sizeof dac.label - 2; p++) {
        if (*p == '"' || *p == '\\') dac.label[n++] = '\\';
        dac.label[n++] = *p;
    }
    dac.label[n] = 0;
    (*env)->ReleaseStringUTFChars(env, label, s);
    dac.fd = fd;
    dac.vendorId = vendorId;
    dac.productId = productId;
    return (*env)->NewStringUTF(env, "{\"ok\":true}");
}

JNIEXPORT void JNICALL F(nativeClearDevice)(JNIEnv *env, jclass c) {
    dac.fd = -1;
    dac.vendorId = dac.productId = 0;
    dac.label[0] = 0;
    dac.started = 0;
    dac.sampleRate = dac.channels = dac.bitDepth = 0;
    dac.buffered = dac.played = 0;
}

JNIEXPORT jstring JNICALL F(nativeGetStatusJson)(JNIEnv *env, jclass c) {
    char json[512];
    play();
    snprintf(json, sizeof json,
             "{\"registered\":%s,\"device\":\"%s\",\"vendorId\":%d,\"productId\":%d,\"streaming\":%s,"
             "\"sampleRate\":%d,\"channels\":%d,\"bitDepth\":%d,\"paused\":%s,\"volume\":%.3f,"
             "\"bufferedFrames\":%lld,\"playedFrames\":%lld}",
             dac.fd >= 0 ? "true" : "false", dac.label, dac.vendorId, dac.productId,
             dac.started ? "true" : "false", dac.sampleRate, dac.channels, dac.bitDepth,
             dac.paused ? "true" : "false", dac.volume, (long long) dac.buffered, (long long) dac.played);
    return (*env)->NewStringUTF(env, json);
}

/* A stream needs a registered DAC and a usable format. */
JNIEXPORT jboolean JNICALL F(nativeConfigureStream)(JNIEnv *env, jclass c, jint rate, jint ch, jint bits) {
    if (dac.fd < 0 || rate <= 0 || ch <= 0 || (bits != 16 && bits != 24 && bits != 32)) return JNI_FALSE;
    dac.sampleRate = rate;
    dac.channels = ch;
    dac.bitDepth = bits;
    dac.started = 0;
    dac.buffered = dac.played = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(nativeStartStream)(JNIEnv *env, jclass c) {
    if (dac.fd < 0 || dac.sampleRate == 0) return JNI_FALSE;
    dac.started = 1;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL F(nativeStopStream)(JNIEnv *env, jclass c) {
    dac.started = 0;
    dac.buffered = 0;
}

JNIEXPORT void JNICALL F(nativeFlushStream)(JNIEnv *env, jclass c) {
    dac.buffered = dac.played = 0;
}

JNIEXPORT void JNICALL F(nativeSetPaused)(JNIEnv *env, jclass c, jboolean paused) {
    dac.paused = paused;
    play();
}

JNIEXPORT void JNICALL F(nativeSetVolume)(JNIEnv *env, jclass c, jfloat volume) {
    dac.volume = volume;
}

/* offset and length in bytes of float samples; answers the bytes taken (whole frames). */
JNIEXPORT jint JNICALL F(nativeWriteFloatPcm)(JNIEnv *env, jclass c, jobject buf, jint offset, jint length) {
    if (!dac.started || (*env)->GetDirectBufferAddress(env, buf) == NULL) return -1;
    jlong frames = length / 4 / dac.channels, room = dac.sampleRate - dac.buffered;
    if (frames > room) frames = room;
    dac.buffered += frames;
    play();
    return (jint) (frames * dac.channels * 4);
}

JNIEXPORT jlong JNICALL F(nativeGetBufferedFrames)(JNIEnv *env, jclass c) {
    play();
    return dac.buffered;
}

JNIEXPORT jlong JNICALL F(nativeGetPlayedFrames)(JNIEnv *env, jclass c) {
    play();
    return dac.played;
}
