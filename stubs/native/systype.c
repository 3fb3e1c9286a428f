/*
 * STAND-IN for the native library "systype", which reads the system type from the platform's
 * firmware. plugins.SystemInfo.sysType() answers the number in the environment variable
 * BACKEND_SYSTEM_TYPE (8 a server, 4 a workstation), or 0 (UNKNOWN_SYSTEM) when it is unset.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jint JNICALL Java_plugins_SystemInfo_sysType(JNIEnv *env, jclass cls)
{
	const char *type = getenv("BACKEND_SYSTEM_TYPE");
	return type == NULL ? 0 : atoi(type);
}
