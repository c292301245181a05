/*
 * Stand-in for the native patch library libnorvonor, the JNI side of
 * com.norvonor.Patch: init keeps the files path, getarchabi names the ABI of
 * this build, usedata checks that the unpacked patch holds libil2cpp.so.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

static char files_path[4096];

JNIEXPORT void JNICALL Java_com_norvonor_Patch_init(JNIEnv *env, jclass cls, jstring pkgName, jstring filesPath)
{
    const char *path = (*env)->GetStringUTFChars(env, filesPath, NULL);
    snprintf(files_path, sizeof(files_path), "%s", path);
    (*env)->ReleaseStringUTFChars(env, filesPath, path);
}

JNIEXPORT jstring JNICALL Java_com_norvonor_Patch_getarchabi(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, sizeof(void *) == 8 ? "arm64-v8a" : "armeabi-v7a");
}

JNIEXPORT jstring JNICALL Java_com_norvonor_Patch_usedata(JNIEnv *env, jclass cls, jstring patchPath)
{
    char lib[4096 + 32];
    const char *path = (*env)->GetStringUTFChars(env, patchPath, NULL);
    snprintf(lib, sizeof(lib), "%s/libil2cpp.so", path);
    (*env)->ReleaseStringUTFChars(env, patchPath, path);
    if (access(lib, R_OK) == 0)
    {
        return NULL;
    }
    char message[sizeof(lib) + 16];
    snprintf(message, sizeof(message), "missing %s", lib);
    return (*env)->NewStringUTF(env, message);
}
