/*
 * Stand-in for the native library "adui" behind com.calvoto.ffmpeg.nativehelper.AdsUnitIdFetcher (the app's
 * bundled libadui.so, which holds its ad unit ids). No id is kept here: every getter returns an empty string and
 * testDevices an empty array.
 */
#include <jni.h>

static jstring empty(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_calvoto_ffmpeg_nativehelper_AdsUnitIdFetcher_admobAppId(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_com_calvoto_ffmpeg_nativehelper_AdsUnitIdFetcher_interstitialAdId(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_com_calvoto_ffmpeg_nativehelper_AdsUnitIdFetcher_bannerAdId(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_com_calvoto_ffmpeg_nativehelper_AdsUnitIdFetcher_nativeAdId(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jstring JNICALL
Java_com_calvoto_ffmpeg_nativehelper_AdsUnitIdFetcher_inAppSKU(JNIEnv *env, jclass cls) {
    return empty(env);
}

JNIEXPORT jobjectArray JNICALL
Java_com_calvoto_ffmpeg_nativehelper_AdsUnitIdFetcher_testDevices(JNIEnv *env, jclass cls) {
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    return (*env)->NewObjectArray(env, 0, stringClass, NULL);
}
