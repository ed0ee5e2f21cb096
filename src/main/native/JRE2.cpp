#include <vector>
#include <re2/re2.h>
#include "jre2_JRE2.h"

/**
 * The native half of jre2.JRE2: each handle is an RE2 pointer, and match results are
 * (offset, length) pairs with offsets that index the Java byte array itself.
 */

static void throwJRE2Exception(JNIEnv *env, const std::string &message) {
	jclass exceptionClass = env->FindClass("jre2/JRE2Exception");
	if (exceptionClass != NULL) {
		env->ThrowNew(exceptionClass, message.c_str());
	}
}

JNIEXPORT jlong JNICALL Java_jre2_JRE2_compile(JNIEnv *env, jclass, jbyteArray pattern, jint flags) {
	jsize length = env->GetArrayLength(pattern);
	jbyte *bytes = env->GetByteArrayElements(pattern, NULL);
	re2::StringPiece patternPiece(reinterpret_cast<const char *>(bytes), length);
	RE2 *re2;
	if (flags == -1) {
		re2 = new RE2(patternPiece);
	} else {
		re2 = new RE2(patternPiece, static_cast<RE2::CannedOptions>(flags));
	}
	env->ReleaseByteArrayElements(pattern, bytes, JNI_ABORT);
	if (!re2->ok()) {
		throwJRE2Exception(env, re2->error());
		delete re2;
		return 0;
	}
	return reinterpret_cast<jlong>(re2);
}

static jintArray match(JNIEnv *env, jlong nativeRE2ptr, jbyteArray inputBytes, jint offset, jint length,
		RE2::Anchor anchor) {
	RE2 *re2 = reinterpret_cast<RE2 *>(nativeRE2ptr);
	int groupCount = re2->NumberOfCapturingGroups() + 1;
	std::vector<re2::StringPiece> groups(groupCount);
	std::vector<jint> pairs(2 * groupCount);
	// Read in place rather than copy the whole array on every find(); no JNI call is made
	// until the array is released.
	const char *base = static_cast<const char *>(env->GetPrimitiveArrayCritical(inputBytes, NULL));
	re2::StringPiece text(base + offset, length);
	bool matched = re2->Match(text, 0, length, anchor, groups.data(), groupCount);
	if (matched) {
		for (int i = 0; i < groupCount; i++) {
			// A group that took no part in the match reads as an empty slice at the input's start.
			pairs[2 * i] = groups[i].data() == NULL ? offset : groups[i].data() - base;
			pairs[2 * i + 1] = groups[i].size();
		}
	}
	env->ReleasePrimitiveArrayCritical(inputBytes, const_cast<char *>(base), JNI_ABORT);
	if (!matched) {
		return NULL;
	}
	jintArray result = env->NewIntArray(2 * groupCount);
	if (result != NULL) {
		env->SetIntArrayRegion(result, 0, 2 * groupCount, pairs.data());
	}
	return result;
}

JNIEXPORT jintArray JNICALL Java_jre2_JRE2_fullMatch(JNIEnv *env, jclass, jlong nativeRE2ptr,
		jbyteArray inputBytes, jint offset, jint length) {
	return match(env, nativeRE2ptr, inputBytes, offset, length, RE2::ANCHOR_BOTH);
}

JNIEXPORT jintArray JNICALL Java_jre2_JRE2_partialMatch(JNIEnv *env, jclass, jlong nativeRE2ptr,
		jbyteArray inputBytes, jint offset, jint length) {
	return match(env, nativeRE2ptr, inputBytes, offset, length, RE2::UNANCHORED);
}

JNIEXPORT void JNICALL Java_jre2_JRE2_free(JNIEnv *, jclass, jlong nativeRE2ptr) {
	delete reinterpret_cast<RE2 *>(nativeRE2ptr);
}

JNIEXPORT jint JNICALL Java_jre2_JRE2_groupCount(JNIEnv *, jclass, jlong nativeRE2ptr) {
	return reinterpret_cast<RE2 *>(nativeRE2ptr)->NumberOfCapturingGroups();
}
