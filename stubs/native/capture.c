/*
 * Stand-in for the native face-filter renderer libCapture, which is not rebuilt here. It keeps the current
 * filter id, calls the application back as the real library does and saves the JPEG it is given as it is:
 * nothing is rendered and no filter is drawn.
 */
#include <jni.h>
#include <stdio.h>

#define FILTER_COUNT    8   /* CamActivity.filterNames */
#define FILTER_CHANGED  1   /* CallbackReceiver's types */
#define SAVED           2

static jobject app;         /* CamApplication, for its callback method */
static int     filter;

static void callback(JNIEnv *env, int type, int i0, int i1, jstring s0)
{
    jclass    cls = (*env)->GetObjectClass(env, app);
    jmethodID method = (*env)->GetMethodID(env, cls, "callback", "(IIILjava/lang/String;Ljava/lang/String;)V");

    (*env)->CallVoidMethod(env, app, method, type, i0, i1, s0, NULL);
}

/* Returns 0 when all the bytes were written. */
static int write_file(JNIEnv *env, jstring path, const jbyte *bytes, jsize length)
{
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE       *file = fopen(name, "wb");
    int         failed = file == NULL || fwrite(bytes, 1, length, file) != (size_t) length;

    if (file != NULL && fclose(file) != 0) {
        failed = 1;
    }
    (*env)->ReleaseStringUTFChars(env, path, name);
    return failed;
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_onCreate(JNIEnv *env, jclass cls, jobject activity,
                                                              jobject assetManager, jstring modelsDir)
{
    if (app != NULL) {
        (*env)->DeleteGlobalRef(env, app);
    }
    app = (*env)->NewGlobalRef(env, activity);
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_surface(JNIEnv *env, jclass cls, jint width, jint height)
{
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_draw(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_frame(JNIEnv *env, jclass cls, jbyteArray data, jint width,
                                                           jint height, jint type, jboolean mirror)
{
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_next(JNIEnv *env, jclass cls, jint step)
{
    filter = ((filter + step) % FILTER_COUNT + FILTER_COUNT) % FILTER_COUNT;
    callback(env, FILTER_CHANGED, filter, 0, NULL);
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_save(JNIEnv *env, jclass cls, jbyteArray data, jstring fullPath,
                                                          jint orientation, jboolean mirror, jstring previewPath,
                                                          jint previewWidth, jint previewHeight)
{
    jsize  length = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    int    result = write_file(env, fullPath, bytes, length) | write_file(env, previewPath, bytes, length);

    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    callback(env, SAVED, result, filter, fullPath);
}
