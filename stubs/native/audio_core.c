/* Stand-in for the native library audio_core (the app's DSP and USB library). Plain: it keeps
 * state and counts frames; it does no DSP and drives no hardware. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct { float sampleRate; int channels; int bypass; long long frames; } Reverb;
typedef struct { float sampleRate; int channels; long long frames; } Equalizer;

JNIEXPORT jlong JNICALL Java_com_norsatix_audio_1core_RustReverbProcessor_nativeCreate(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(Reverb));
}

JNIEXPORT void JNICALL Java_com_norsatix_audio_1core_RustReverbProcessor_nativeDestroy(JNIEnv *env, jobject self, jlong h) {
    free((Reverb *) (intptr_t) h);
}

JNIEXPORT void JNICALL Java_com_norsatix_audio_1core_RustReverbProcessor_nativeInit(JNIEnv *env, jobject self, jlong h, jfloat rate, jint ch) {
    Reverb *r = (Reverb *) (intptr_t) h;
    r->sampleRate = rate;
    r->channels = ch;
}

/* Samples pass through unchanged; the frames are counted. */
JNIEXPORT void JNICALL Java_com_norsatix_audio_1core_RustReverbProcessor_nativeProcess(JNIEnv *env, jobject self, jlong h, jobject buf, jint frames, jint ch) {
    ((Reverb *) (intptr_t) h)->frames += frames;
}

JNIEXPORT void JNICALL Java_com_norsatix_audio_1core_RustReverbProcessor_nativeSetConfig(JNIEnv *env, jobject self, jlong h, jboolean freeze, jint mode,
        jfloat room, jfloat damping, jfloat wet, jfloat dry, jfloat width, jfloat preDelay, jboolean bypass) {
    ((Reverb *) (intptr_t) h)->bypass = bypass;
}

JNIEXPORT jlong JNICALL Java_com_norsatix_audio_1core_CppEqualizerProcessor_nativeCreate(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(Equalizer));
}

JNIEXPORT void JNICALL Java_com_norsatix_audio_1core_CppEqualizerProcessor_nativeDestroy(JNIEnv *env, jobject self, jlong h) {
    free((Equalizer *) (intptr_t) h);
}

JNIEXPORT void JNICALL Java_com_norsatix_audio_1core_CppEqualizerProcessor_nativeInit(JNIEnv *env, jobject self, jlong h, jfloat rate, jint ch) {
    Equalizer *e = (Equalizer *) (intptr_t) h;
    e->sampleRate = rate;
    e->channels = ch;
}

/* Samples pass through unchanged; the frames are counted. */
JNIEXPORT void JNICALL Java_com_norsatix_audio_1core_CppEqualizerProcessor_nativeProcess(JNIEnv *env, jobject self, jlong h, jobject buf, jint frames, jint ch) {
    ((Equalizer *) (intptr_t) h)->frames += frames;
}
