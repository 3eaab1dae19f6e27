/*
 * Stand-in for libcocos2dcpp, the cocos2d-x engine and the C++ game, which are not rebuilt here.
 * It implements every native method that MainActivity declares by reporting the call and its
 * arguments through android.util.Log under the tag "cocos2dcpp", as "name(arg, arg)": arrays in
 * full, null as null.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define FN(name) Java_jp_co_welrovan_game_MainActivity_##name

typedef struct { char text[8192]; size_t len; } Line;

static void put(Line *line, const char *s) {
    size_t n = strlen(s);
    if (line->len + n >= sizeof(line->text)) n = sizeof(line->text) - line->len - 1;
    memcpy(line->text + line->len, s, n);
    line->len += n;
    line->text[line->len] = 0;
}

static void start(Line *line, const char *name) {
    line->len = 0;
    line->text[0] = 0;
    put(line, name);
    put(line, "(");
}

static void next(Line *line) {
    if (line->text[line->len - 1] != '(') put(line, ", ");
}

static void put_int(Line *line, jint value) {
    char buf[16];
    snprintf(buf, sizeof buf, "%d", (int) value);
    next(line);
    put(line, buf);
}

static void put_bool(Line *line, jboolean value) {
    next(line);
    put(line, value ? "true" : "false");
}

/* Any object: String.valueOf, or Arrays.toString for an object array. */
static void put_obj(JNIEnv *env, Line *line, jobject value) {
    next(line);
    if (value == NULL) {
        put(line, "null");
        return;
    }
    jclass arrays = (*env)->FindClass(env, "java/util/Arrays");
    jclass objects = (*env)->FindClass(env, "[Ljava/lang/Object;");
    jstring text;
    if ((*env)->IsInstanceOf(env, value, objects)) {
        jmethodID m = (*env)->GetStaticMethodID(env, arrays, "toString", "([Ljava/lang/Object;)Ljava/lang/String;");
        text = (jstring) (*env)->CallStaticObjectMethod(env, arrays, m, value);
    } else {
        jclass string = (*env)->FindClass(env, "java/lang/String");
        jmethodID m = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
        text = (jstring) (*env)->CallStaticObjectMethod(env, string, m, value);
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    put(line, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

static void report(JNIEnv *env, Line *line) {
    put(line, ")");
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "cocos2dcpp");
    jstring msg = (*env)->NewStringUTF(env, line->text);
    (*env)->CallStaticIntMethod(env, log, i, tag, msg);
}

#define NO_ARGS(name, self) \
    JNIEXPORT void JNICALL FN(name)(JNIEnv *env, self obj) { \
        Line line; start(&line, #name); report(env, &line); }
#define BOOL_ARG(name, self) \
    JNIEXPORT void JNICALL FN(name)(JNIEnv *env, self obj, jboolean a) { \
        Line line; start(&line, #name); put_bool(&line, a); report(env, &line); }
#define INT_ARG(name, self) \
    JNIEXPORT void JNICALL FN(name)(JNIEnv *env, self obj, jint a) { \
        Line line; start(&line, #name); put_int(&line, a); report(env, &line); }
#define BOOL_INT_ARGS(name) \
    JNIEXPORT void JNICALL FN(name)(JNIEnv *env, jclass cls, jboolean a, jint b) { \
        Line line; start(&line, #name); put_bool(&line, a); put_int(&line, b); report(env, &line); }
#define OBJ_ARGS(name, n, ...) \
    JNIEXPORT void JNICALL FN(name)(JNIEnv *env, jclass cls, __VA_ARGS__) { \
        jobject args[] = { ARGS_##n }; Line line; start(&line, #name); \
        for (int k = 0; k < n; k++) { put_obj(env, &line, args[k]); } \
        report(env, &line); }
#define ARGS_1 a
#define ARGS_2 a, b
#define ARGS_4 a, b, c, d

NO_ARGS(keyBackEvent, jobject)
NO_ARGS(cocosEnd, jobject)
BOOL_ARG(showAfterBanner, jobject)
NO_ARGS(openingMovieEnd, jobject)
INT_ARG(addTicket, jobject)

OBJ_ARGS(onSuccessGetProductId, 4, jobject a, jobject b, jobject c, jobject d)
OBJ_ARGS(onSuccessGetSideStoryProductId, 4, jobject a, jobject b, jobject c, jobject d)
OBJ_ARGS(onSuccessGetBonusStoryProductId, 4, jobject a, jobject b, jobject c, jobject d)
OBJ_ARGS(onPurchase, 1, jobject a)
OBJ_ARGS(onSideStoryPurchase, 1, jobject a)
OBJ_ARGS(onBonusStoryPurchase, 1, jobject a)
OBJ_ARGS(onFinishedPurchase, 2, jobject a, jobject b)
OBJ_ARGS(onFinishedSideStoryPurchase, 2, jobject a, jobject b)
OBJ_ARGS(onFinishedBonusStoryPurchase, 2, jobject a, jobject b)

BOOL_ARG(onSendMailResult, jclass)
BOOL_INT_ARGS(onAdmobRewardVideoFinished)
NO_ARGS(onInitializedSDK, jclass)
INT_ARG(onSelectedLanguage, jclass)
INT_ARG(setTimezoneOffset, jclass)
BOOL_INT_ARGS(onCBAdFinished)
NO_ARGS(onCBCloseEndCard, jclass)
BOOL_ARG(enableBGMSound, jclass)
