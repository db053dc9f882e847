/*
 * Stand-in for the CallJNI native library, which can't be had. countpass derives a password from
 * the text it is given (the same text always gives the same password); getKey answers no key, so
 * no licence ever holds.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

JNIEXPORT jstring JNICALL Java_cn_qualelia_sercurity_CallJNI_getKey(JNIEnv *env, jclass cls)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_cn_qualelia_sercurity_CallJNI_countpass(JNIEnv *env, jclass cls, jobject obj)
{
	jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
	jmethodID toString = (*env)->GetMethodID(env, objectClass, "toString", "()Ljava/lang/String;");
	jstring text = obj == NULL ? NULL : (jstring) (*env)->CallObjectMethod(env, obj, toString);
	const char *chars = text == NULL ? "" : (*env)->GetStringUTFChars(env, text, NULL);
	/* FNV-1a over the text, run twice with different seeds, gives a 16-digit hex password. */
	unsigned int h1 = 2166136261u, h2 = 0x811c9dc5u ^ 0x5bd1e995u;
	size_t i, n = strlen(chars);
	for (i = 0; i < n; i++) {
		h1 = (h1 ^ (unsigned char) chars[i]) * 16777619u;
		h2 = (h2 ^ (unsigned char) chars[n - 1 - i]) * 16777619u;
	}
	if (text != NULL)
		(*env)->ReleaseStringUTFChars(env, text, chars);
	char pass[17];
	snprintf(pass, sizeof pass, "%08x%08x", h1, h2);
	return (*env)->NewStringUTF(env, pass);
}
