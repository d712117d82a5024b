/*
 * Native part of RECOIntelligence (com.vellatra.recointelligence.jni.RINative): it keeps the
 * configuration, builds the log strings sent to the beacon log service and turns the service's
 * "code|data" results into RINetworkResult objects.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define APPKEY_LENGTH 32
#define USER_ID_LENGTH 12

#define SUCCESS 0
#define INVALID_APPKEY 1
#define WRONG_ARGUMENT 2

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int configured = 0;
static char *appkey = NULL;
static char *user_id = NULL;
static char *advertising_id = NULL;
static char *app_id = NULL;
static int test_mode = 0;

/* A copy of the Java string in modified UTF-8; null is taken as empty. */
static char *copy_string(JNIEnv *env, jstring value)
{
    if (value == NULL) {
        return strdup("");
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

static void replace(char **field, char *value)
{
    free(*field);
    *field = value;
}

JNIEXPORT void JNICALL
Java_com_vellatra_recointelligence_jni_RINative_init(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    configured = 0;
    test_mode = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL
Java_com_vellatra_recointelligence_jni_RINative_setConfiguration(JNIEnv *env, jobject self,
        jstring appkeyValue, jstring userIdValue, jstring advertisingIdValue, jstring appIdValue,
        jint isTestMode)
{
    if (appkeyValue == NULL || (*env)->GetStringUTFLength(env, appkeyValue) != APPKEY_LENGTH) {
        return INVALID_APPKEY;
    }
    if (userIdValue == NULL || (*env)->GetStringUTFLength(env, userIdValue) != USER_ID_LENGTH) {
        return WRONG_ARGUMENT;
    }

    pthread_mutex_lock(&lock);
    replace(&appkey, copy_string(env, appkeyValue));
    replace(&user_id, copy_string(env, userIdValue));
    replace(&advertising_id, copy_string(env, advertisingIdValue));
    replace(&app_id, copy_string(env, appIdValue));
    test_mode = isTestMode;
    configured = 1;
    pthread_mutex_unlock(&lock);
    return SUCCESS;
}

JNIEXPORT jboolean JNICALL
Java_com_vellatra_recointelligence_jni_RINative_isTestMode(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    jboolean result = test_mode != 0 ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&lock);
    return result;
}

/* type|timestamp|appkey|userId|advertisingId|appId|isTestMode|data */
JNIEXPORT jstring JNICALL
Java_com_vellatra_recointelligence_jni_RINative_generateLogString(JNIEnv *env, jobject self,
        jint logType, jlong timestamp, jstring data)
{
    if (data == NULL) {
        return NULL;
    }

    char *body = copy_string(env, data);
    char *line = NULL;

    pthread_mutex_lock(&lock);
    if (configured) {
        size_t size = strlen(appkey) + strlen(user_id) + strlen(advertising_id) + strlen(app_id)
                + strlen(body) + 80;
        line = malloc(size);
        snprintf(line, size, "%d|%lld|%s|%s|%s|%s|%d|%s", (int) logType, (long long) timestamp,
                appkey, user_id, advertising_id, app_id, test_mode, body);
    }
    pthread_mutex_unlock(&lock);

    free(body);
    if (line == NULL) {
        return NULL;
    }
    jstring result = (*env)->NewStringUTF(env, line);
    free(line);
    return result;
}

/* "code|data" -> new RINetworkResult(code, requestLogType, data); null when malformed. */
JNIEXPORT jobject JNICALL
Java_com_vellatra_recointelligence_jni_RINative_resolveResponseResult(JNIEnv *env, jobject self,
        jint requestLogType, jstring key, jstring result)
{
    if (result == NULL) {
        return NULL;
    }

    char *text = copy_string(env, result);
    char *separator = strchr(text, '|');
    char *end = NULL;
    long code = 0;
    if (separator != NULL && separator != text) {
        *separator = '\0';
        code = strtol(text, &end, 10);
    }
    if (end == NULL || *end != '\0') {
        free(text);
        return NULL;
    }

    jobject networkResult = NULL;
    jclass resultClass = (*env)->FindClass(env, "com/vellatra/recointelligence/network/RINetworkResult");
    if (resultClass != NULL) {
        jmethodID constructor = (*env)->GetMethodID(env, resultClass, "<init>", "(IILjava/lang/String;)V");
        jstring body = (*env)->NewStringUTF(env, separator + 1);
        if (constructor != NULL && body != NULL) {
            networkResult = (*env)->NewObject(env, resultClass, constructor, (jint) code, requestLogType, body);
        }
    }
    free(text);
    return networkResult;
}
