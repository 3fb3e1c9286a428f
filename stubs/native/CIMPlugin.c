/*
 * Stand-in for the native CIM client library "CIMPlugin" behind plugins.CIMPlugin: CIMOM
 * discovery (SLP), a CIM server's sign-in, the pass-through to a CIMOM and the indication
 * listener. No SLP, CIM server or sign-in service is rebuilt: this is their plain stand-in,
 * working from environment variables.
 *
 * Settings:
 *   CIM_CIMOMS           comma list of CIMOMs (at most 64), each <scheme>://<host>:<port>;
 *                        unset = none
 *   CIM_USER             the user name a CIMOM accepts
 *   CIM_PASSWORD         that user's password
 *   CIM_INDICATION_PORT  UDP port on 127.0.0.1 that indications are received on
 *
 * discoverCIMOMs: a String "service:wbem:<scheme>://<host>:<port>" for each entry of CIM_CIMOMS.
 *
 * Requests (byte[]; ints big-endian; text NUL-padded):
 *   0..4      command (270 or 271)
 *   4..36     host of the CIMOM; it must equal the <host> of an entry of CIM_CIMOMS
 *   authenticateUser (270):
 *   36..292   user name
 *   292..548  password
 *             answers -2 when the host is no configured CIMOM's, 0 when user name and password
 *             equal CIM_USER and CIM_PASSWORD, 1 otherwise.
 *   processSLPassthroughCommand (271): the reply region starts at 552
 *   552..556  status, written here: 0 for a configured CIMOM's host, -2 otherwise
 *   556..     left as the request put it, so the caller's own command comes back; byte 557
 *             (byte 5 of the region) set to 1 asks to receive the indications.
 *
 * Indications: startIndicationListener receives UDP datagrams on 127.0.0.1:CIM_INDICATION_PORT
 * (no listener when unset) and queues them; startCallbackThread, on CIMPlugin's callback
 * thread, takes each one, puts its bytes at the start of the 268-byte buffer it was given (a
 * longer datagram is cut to 268, the rest of the buffer is zeroed) and hands that buffer to
 * CIMPlugin.pluginCallback, until stopCallbackThread.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

#define HOST_AT 4
#define HOST_SIZE 32
#define USER_AT 36
#define PASSWORD_AT 292
#define FIELD_SIZE 256
#define REPLY_AT 552
#define INDICATION_SIZE 268

struct indication
{
	struct indication *next;
	int length;
	unsigned char bytes[INDICATION_SIZE];
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t queued = PTHREAD_COND_INITIALIZER;
static struct indication *first = NULL;
static struct indication *last = NULL;
/* stopCallbackThread counts up stops; a callback loop runs while the count is the one
   initCIMPlugin saw. */
static int stops = 0;
static int callbackStops = 0;
static int listenerSocket = -1;
static pthread_t listenerThread;

/* Is the NUL-padded host field of the request the host of an entry of CIM_CIMOMS? */
static int isCIMOMHost(JNIEnv *env, jbyteArray request)
{
	char host[HOST_SIZE + 1] = {0};
	const char *cimoms = getenv("CIM_CIMOMS");
	const char *entry = cimoms;

	if (cimoms == NULL || (*env)->GetArrayLength(env, request) < HOST_AT + HOST_SIZE)
		return 0;
	(*env)->GetByteArrayRegion(env, request, HOST_AT, HOST_SIZE, (jbyte *)host);
	while (entry != NULL && *entry != '\0')
	{
		const char *end = strchr(entry, ',');
		const char *start = strstr(entry, "://");
		const char *colon;

		if (end == NULL)
			end = entry + strlen(entry);
		if (start != NULL && start < end)
		{
			start += 3;
			colon = memchr(start, ':', end - start);
			if (colon == NULL)
				colon = end;
			if ((size_t)(colon - start) == strlen(host) && strncmp(start, host, colon - start) == 0)
				return 1;
		}
		entry = *end == ',' ? end + 1 : NULL;
	}
	return 0;
}

/* Does the NUL-padded field at offset equal the value of the environment variable name? */
static int fieldEquals(JNIEnv *env, jbyteArray request, int offset, const char *name)
{
	char field[FIELD_SIZE + 1] = {0};
	const char *value = getenv(name);

	if (value == NULL)
		return 0;
	(*env)->GetByteArrayRegion(env, request, offset, FIELD_SIZE, (jbyte *)field);
	return strcmp(field, value) == 0;
}

JNIEXPORT jboolean JNICALL Java_plugins_CIMPlugin_initCIMPlugin(JNIEnv *env, jobject self)
{
	struct indication *item;

	pthread_mutex_lock(&lock);
	callbackStops = stops;
	while (first != NULL)
	{
		item = first;
		first = item->next;
		free(item);
	}
	last = NULL;
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

JNIEXPORT jobjectArray JNICALL Java_plugins_CIMPlugin_discoverCIMOMs(JNIEnv *env, jobject self)
{
	const char *cimoms = getenv("CIM_CIMOMS");
	char *copy = strdup(cimoms == NULL ? "" : cimoms);
	char *names[64];
	char *entry;
	char *rest = NULL;
	int count = 0;
	int i;
	jobjectArray result;

	for (entry = strtok_r(copy, ",", &rest); entry != NULL && count < 64; entry = strtok_r(NULL, ",", &rest))
		names[count++] = entry;
	result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (i = 0; i < count; i++)
	{
		char name[512];

		snprintf(name, sizeof(name), "service:wbem:%s", names[i]);
		(*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, name));
	}
	free(copy);
	return result;
}

JNIEXPORT jint JNICALL Java_plugins_CIMPlugin_authenticateUser(JNIEnv *env, jobject self, jbyteArray request)
{
	if (!isCIMOMHost(env, request))
		return -2;
	if ((*env)->GetArrayLength(env, request) < PASSWORD_AT + FIELD_SIZE)
		return 1;
	if (fieldEquals(env, request, USER_AT, "CIM_USER") && fieldEquals(env, request, PASSWORD_AT, "CIM_PASSWORD"))
		return 0;
	return 1;
}

JNIEXPORT void JNICALL Java_plugins_CIMPlugin_processSLPassthroughCommand(JNIEnv *env, jobject self, jbyteArray request)
{
	uint32_t status = htonl(isCIMOMHost(env, request) ? 0 : -2);

	if ((*env)->GetArrayLength(env, request) >= REPLY_AT + 4)
		(*env)->SetByteArrayRegion(env, request, REPLY_AT, 4, (jbyte *)&status);
}

static void *listenIndications(void *unused)
{
	struct indication *item;

	while (1)
	{
		item = calloc(1, sizeof(struct indication));
		item->length = recv(listenerSocket, item->bytes, INDICATION_SIZE, 0);
		if (item->length <= 0)
		{
			free(item);
			return NULL;
		}
		pthread_mutex_lock(&lock);
		if (last == NULL)
			first = item;
		else
			last->next = item;
		last = item;
		pthread_cond_broadcast(&queued);
		pthread_mutex_unlock(&lock);
	}
}

JNIEXPORT void JNICALL Java_plugins_CIMPlugin_startIndicationListener(JNIEnv *env, jobject self)
{
	int fd;
	const char *port = getenv("CIM_INDICATION_PORT");
	struct sockaddr_in address;

	if (port == NULL || listenerSocket >= 0)
		return;
	memset(&address, 0, sizeof(address));
	address.sin_family = AF_INET;
	address.sin_port = htons(atoi(port));
	address.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	fd = socket(AF_INET, SOCK_DGRAM, 0);
	if (bind(fd, (struct sockaddr *)&address, sizeof(address)) != 0)
	{
		perror("CIMPlugin: indication listener");
		close(fd);
		return;
	}
	listenerSocket = fd;
	pthread_create(&listenerThread, NULL, listenIndications, NULL);
}

JNIEXPORT void JNICALL Java_plugins_CIMPlugin_stopIndicationListener(JNIEnv *env, jobject self)
{
	if (listenerSocket < 0)
		return;
	/* shutdown wakes the recv of the listener thread, which then ends */
	shutdown(listenerSocket, SHUT_RDWR);
	pthread_join(listenerThread, NULL);
	close(listenerSocket);
	listenerSocket = -1;
}

JNIEXPORT void JNICALL Java_plugins_CIMPlugin_startCallbackThread(JNIEnv *env, jobject self, jbyteArray indication)
{
	jmethodID pluginCallback = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "pluginCallback", "([B)I");
	jsize size = (*env)->GetArrayLength(env, indication);
	jbyte *bytes = malloc(size);
	struct indication *item;
	int mine;

	pthread_mutex_lock(&lock);
	mine = callbackStops;
	while (stops == mine)
	{
		if (first == NULL)
		{
			pthread_cond_wait(&queued, &lock);
			continue;
		}
		item = first;
		first = item->next;
		if (first == NULL)
			last = NULL;
		pthread_mutex_unlock(&lock);
		memset(bytes, 0, size);
		memcpy(bytes, item->bytes, item->length < size ? item->length : size);
		free(item);
		(*env)->SetByteArrayRegion(env, indication, 0, size, bytes);
		(*env)->CallIntMethod(env, self, pluginCallback, indication);
		if ((*env)->ExceptionCheck(env))
		{
			(*env)->ExceptionDescribe(env);
			(*env)->ExceptionClear(env);
		}
		pthread_mutex_lock(&lock);
	}
	pthread_mutex_unlock(&lock);
	free(bytes);
}

JNIEXPORT void JNICALL Java_plugins_CIMPlugin_stopCallbackThread(JNIEnv *env, jclass type)
{
	pthread_mutex_lock(&lock);
	stops++;
	pthread_cond_broadcast(&queued);
	pthread_mutex_unlock(&lock);
}
