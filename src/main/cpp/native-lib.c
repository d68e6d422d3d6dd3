/*
 * native-lib: the request field names that the app sends to the backend. Each function returns a
 * JSON object holding one array of names, in the order that its Java caller reads them.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_project_masterapp_Activity_LoginActivity_LoginJNI(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env,
            "{\"Login\":[\"provider\",\"name\",\"google_id\",\"email\",\"imei1\",\"imei2\"]}");
}

JNIEXPORT jstring JNICALL
Java_com_project_masterapp_Activity_RegisterActivity_RegisterJNI(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env,
            "{\"Registration\":[\"provider\",\"name\",\"google_id\",\"email\",\"imei1\",\"imei2\","
            "\"mobile_no\",\"referral_code\"]}");
}

JNIEXPORT jstring JNICALL
Java_com_project_masterapp_Fragment_RequestFragment_WalletJNI(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "{\"Wallet\":[\"wallet_type\",\"mobile_no\",\"amount\"]}");
}

/* Entry 2 is not read by this app. */
JNIEXPORT jstring JNICALL
Java_com_project_masterapp_Util_API_CreditJNI(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env,
            "{\"Credit\":[\"ad_type\",\"package_name\",\"app_name\",\"app_size\"]}");
}
