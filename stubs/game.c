/*
 * Stand-in for the game's native library libgame.so (the cocos2d-x engine and its Lua scripts).
 * It implements Platform.callCFunction, the Lua side of the bridge: it prints what Lua receives
 * to Java's System.err and answers "{}".
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_sg_obterix_Platform_callCFunction(JNIEnv *env, jclass cls,
                                                                   jstring fun, jstring obj)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject err = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;"));
    jclass stream = (*env)->GetObjectClass(env, err);
    jmethodID print = (*env)->GetMethodID(env, stream, "print", "(Ljava/lang/String;)V");
    jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, err, print, (*env)->NewStringUTF(env, "lua <- "));
    (*env)->CallVoidMethod(env, err, print, fun);
    (*env)->CallVoidMethod(env, err, print, (*env)->NewStringUTF(env, " "));
    (*env)->CallVoidMethod(env, err, println, obj);
    return (*env)->NewStringUTF(env, "{}");
}
