/*
 * Stand-in for the game's native library libgame.so (the cocos2d-x engine and its Lua scripts).
 * It implements Platform.callCFunction, the Lua side of the bridge: it prints what Lua receives
 * to standard error and answers "{}".
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL Java_com_sg_obterix_Platform_callCFunction(JNIEnv *env, jclass cls,
                                                                   jstring fun, jstring obj)
{
    const char *f = fun ? (*env)->GetStringUTFChars(env, fun, NULL) : NULL;
    const char *o = obj ? (*env)->GetStringUTFChars(env, obj, NULL) : NULL;
    fprintf(stderr, "lua <- %s %s\n", f ? f : "null", o ? o : "null");
    fflush(stderr);
    if (f) (*env)->ReleaseStringUTFChars(env, fun, f);
    if (o) (*env)->ReleaseStringUTFChars(env, obj, o);
    return (*env)->NewStringUTF(env, "{}");
}
