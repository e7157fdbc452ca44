/*
 * Stand-in for the game engine, libdinHunter. Nothing is drawn or played: each native method that
 * the Java side declares prints one line with its name and arguments through System.out, so a run
 * shows what reached the engine. Launch fails when the system property dinhunter.launchFails is
 * "true"; the engine declines back presses, so the app's own quit dialog shows.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static int initialized;

static void say(JNIEnv *env, const char *format, ...) {
    char line[4096];
    va_list args;
    va_start(args, format);
    strcpy(line, "engine: ");
    vsnprintf(line + 8, sizeof(line) - 8, format, args);
    va_end(args);
    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, systemClass,
            (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static int launchFails(JNIEnv *env) {
    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, systemClass, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, systemClass, getProperty,
            (*env)->NewStringUTF(env, "dinhunter.launchFails"));
    if (value == NULL) {
        return 0;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    int fails = strcmp(chars, "true") == 0;
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return fails;
}

static void sayString(JNIEnv *env, const char *format, jstring value) {
    const char *chars = value != NULL ? (*env)->GetStringUTFChars(env, value, NULL) : "null";
    say(env, format, chars);
    if (value != NULL) {
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

#define ACTIVITY(name) Java_com_bravador_dinhunter_DinHunterAndroid_##name
#define RENDERER(name) Java_com_bravador_dinhunter_DinHunterRenderer_##name
#define CLOUD(name) Java_com_bravador_dinhunter_managers_GamesCloudManager_##name
#define SAY_ONLY(function, text) JNIEXPORT void JNICALL function(JNIEnv *env, jobject self) { say(env, text); }

JNIEXPORT jboolean JNICALL ACTIVITY(nativeApplicationDidFinishLaunching)(JNIEnv *env, jclass type,
        jobject activity, jobject managers, jstring externalStoragePath, jstring apkFilePath,
        jstring cachePath, jstring expansionFilePath, jboolean isTabletDevice, jboolean hasBuiltInMenuButton) {
    sayString(env, "nativeApplicationDidFinishLaunching externalStoragePath=%s", externalStoragePath);
    sayString(env, "  apkFilePath=%s", apkFilePath);
    sayString(env, "  cachePath=%s", cachePath);
    sayString(env, "  expansionFilePath=%s", expansionFilePath);
    initialized = !launchFails(env);
    say(env, "  isTabletDevice=%d hasBuiltInMenuButton=%d -> %s", isTabletDevice, hasBuiltInMenuButton,
            initialized ? "true" : "false");
    return initialized ? JNI_TRUE : JNI_FALSE;
}

SAY_ONLY(ACTIVITY(nativeStart), "nativeStart")
SAY_ONLY(ACTIVITY(nativeResume), "nativeResume")
SAY_ONLY(ACTIVITY(nativePause), "nativePause")
SAY_ONLY(ACTIVITY(nativeStop), "nativeStop")
SAY_ONLY(ACTIVITY(nativeShowOfflineNotification), "nativeShowOfflineNotification")
SAY_ONLY(ACTIVITY(nativeMoveToForeground), "nativeMoveToForeground")
SAY_ONLY(ACTIVITY(nativeMoveToBackground), "nativeMoveToBackground")

JNIEXPORT void JNICALL ACTIVITY(nativeDestroy)(JNIEnv *env, jobject self) {
    initialized = 0;
    say(env, "nativeDestroy");
}

JNIEXPORT jboolean JNICALL ACTIVITY(isNativeAppInitialized)(JNIEnv *env, jobject self) {
    return initialized ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL ACTIVITY(nativeOnBackPressed)(JNIEnv *env, jobject self) {
    say(env, "nativeOnBackPressed -> false");
    return JNI_FALSE;
}

JNIEXPORT void JNICALL ACTIVITY(nativeSetWindowSafeInsets)(JNIEnv *env, jobject self,
        jint top, jint bottom, jint left, jint right) {
    say(env, "nativeSetWindowSafeInsets top=%d bottom=%d left=%d right=%d", top, bottom, left, right);
}

SAY_ONLY(RENDERER(nativeDrawFrame), "nativeDrawFrame")
SAY_ONLY(RENDERER(nativeOnTouchesBegan), "nativeOnTouchesBegan")
SAY_ONLY(RENDERER(nativeOnTouchesEnd), "nativeOnTouchesEnd")
SAY_ONLY(RENDERER(nativeOnTouchesMoved), "nativeOnTouchesMoved")
SAY_ONLY(RENDERER(nativeOnTouchesCancel), "nativeOnTouchesCancel")
SAY_ONLY(RENDERER(nativeSurfaceDestroyed), "nativeSurfaceDestroyed")

JNIEXPORT void JNICALL RENDERER(nativeResize)(JNIEnv *env, jobject self, jint width, jint height) {
    say(env, "nativeResize %dx%d", width, height);
}

JNIEXPORT void JNICALL RENDERER(nativeCreateFramebuffer)(JNIEnv *env, jobject self, jint width, jint height) {
    say(env, "nativeCreateFramebuffer %dx%d", width, height);
}

JNIEXPORT void JNICALL RENDERER(nativePushTouchEvent)(JNIEnv *env, jobject self, jfloat x, jfloat y) {
    say(env, "nativePushTouchEvent %.1f,%.1f", x, y);
}

SAY_ONLY(Java_com_bravador_dinhunter_managers_DifferentFeaturesManager_GalleryShowFailed, "GalleryShowFailed")
SAY_ONLY(CLOUD(onSnapshotSaved), "onSnapshotSaved")

JNIEXPORT void JNICALL CLOUD(onSnapshotLoaded)(JNIEnv *env, jobject self, jstring saveGameContent) {
    sayString(env, "onSnapshotLoaded %s", saveGameContent);
}

JNIEXPORT void JNICALL CLOUD(onLoadSnapshotFailed)(JNIEnv *env, jobject self, jint error) {
    say(env, "onLoadSnapshotFailed %d", error);
}

JNIEXPORT void JNICALL CLOUD(onSaveSnapshotFailed)(JNIEnv *env, jobject self, jint error) {
    say(env, "onSaveSnapshotFailed %d", error);
}
