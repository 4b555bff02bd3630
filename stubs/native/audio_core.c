/* Stand-in for the native library audio_core (the app's DSP and USB library). Plain: it keeps
 * state and counts frames; it does no DSP and drives no hardware. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

/* One processor's state; the reverb and the equalizer keep the same. */
typedef struct { float sampleRate; int channels; int bypass; long long frames; } Processor;

static jlong create(void) { return (jlong) (intptr_t) calloc(1, sizeof(Processor)); }

static Processor *at(jlong h) { return (Processor *) (intptr_t) h; }

static void init(jlong h, jfloat rate, jint ch) {
    at(h)->sampleRate = rate;
    at(h)->channels = ch;
}

/* Samples pass through unchanged; the frames are counted. */
static void process(jlong h, jint frames) { at(h)->frames += frames; }

JNIEXPORT jlong JNICALL Java_com_norsatix_audio_1core_RustReverbProcessor_nativeCreate(JNIEnv *env, jobject self) {
    return create();
}

JNIEXPORT void JNICALL Java_com_norsatix_audio_1core_RustReverbProcessor_nativeDestroy(JNIEnv *env, jobject self, jlong h) {
    free(at(h));
}

JNIEXPORT void JNICALL Java_com_norsatix_audio_1core_RustReverbProcessor_nativeInit(JNIEnv *env, jobject self, jlong h, jfloat rate, jint ch) {
    init(h, rate, ch);
}

JNIEXPORT void JNICALL Java_com_norsatix_audio_1core_RustReverbProcessor_nativeProcess(JNIEnv *env, jobject self, jlong h, jobject buf, jint frames, jint ch) {
    process(h, frames);
}

JNIEXPORT void JNICALL Java_com_norsatix_audio_1core_RustReverbProcessor_nativeSetConfig(JNIEnv *env, jobject self, jlong h, jboolean freeze, jint mode,
        jfloat room, jfloat damping, jfloat wet, jfloat dry, jfloat width, jfloat preDelay, jboolean bypass) {
    at(h)->bypass = bypass;
}

JNIEXPORT jlong JNICALL Java_com_norsatix_audio_1core_CppEqualizerProcessor_nativeCreate(JNIEnv *env, jobject self) {
    return create();
}

JNIEXPORT void JNICALL Java_com_norsatix_audio_1core_CppEqualizerProcessor_nativeDestroy(JNIEnv *env, jobject self, jlong h) {
    free(at(h));
}

JNIEXPORT void JNICALL Java_com_norsatix_audio_1core_CppEqualizerProcessor_nativeInit(JNIEnv *env, jobject self, jlong h, jfloat rate, jint ch) {
    init(h, rate, ch);
}

JNIEXPORT void JNICALL Java_com_norsatix_audio_1core_CppEqualizerProcessor_nativeProcess(JNIEnv *env, jobject self, jlong h, jobject buf, jint frames, jint ch) {
    process(h, frames);
}
