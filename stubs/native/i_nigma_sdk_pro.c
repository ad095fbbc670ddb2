/* Stand-in for the barcode engine's native library "i_nigma_sdk_pro" (the natives of
 * com.welvavik.products.inigma_sdk_pro.sdk_pro.engine.CEngine). It loads, holds no licence,
 * accepts none and decodes nothing: the licence status is always 0 (none), a session never
 * starts and no frame yields a symbol. GetLicenseRequest answers with the licence server URL
 * that the build passes as LICENSE_URL (a server on this machine). */
#include <jni.h>

#ifndef LICENSE_URL
#define LICENSE_URL "http://localhost:18480/license"
#endif

#define ENGINE(name) Java_com_welvavik_products_inigma_1sdk_1pro_sdk_1pro_engine_CEngine_##name

JNIEXPORT void JNICALL ENGINE(Init)(JNIEnv* env, jobject self, jobject activity) {}

JNIEXPORT void JNICALL ENGINE(StopSession)(JNIEnv* env, jobject self) {}

JNIEXPORT jboolean JNICALL ENGINE(StartSession)(JNIEnv* env, jobject self, jint symbolTypeMask) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL ENGINE(SetLicenseData)(JNIEnv* env, jobject self, jbyteArray data) {}

JNIEXPORT jint JNICALL ENGINE(GetLicenseStatus)(JNIEnv* env, jobject self) { return 0; }

JNIEXPORT jstring JNICALL ENGINE(GetLicenseRequest)(JNIEnv* env, jobject self) {
    return (*env)->NewStringUTF(env, LICENSE_URL);
}

JNIEXPORT jint JNICALL ENGINE(Decode)(JNIEnv* env, jobject self, jbyteArray data, jint width, jint height) {
    return -1;
}

JNIEXPORT jboolean JNICALL ENGINE(GetResults)(JNIEnv* env, jobject self, jbyteArray results) {
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL ENGINE(GetSymbolVersion)(JNIEnv* env, jobject self) { return 0; }

JNIEXPORT jint JNICALL ENGINE(GetSymbolType)(JNIEnv* env, jobject self) { return 0; }

JNIEXPORT jint JNICALL ENGINE(GetSymbolMode)(JNIEnv* env, jobject self) { return 0; }
