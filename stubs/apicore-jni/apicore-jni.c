/*
 * Stand-in for the native robot core "apicore-jni", which can't be had here.
 *
 * A small working replacement with exactly the native methods that
 * com.w2.impl.engine.robots.RobotControl declares:
 *  - one fixed service UUID and one fixed characteristic UUID per CharacteristicType role;
 *  - the advertisement payload kept per robot handle (the address hash): bytes 0-1 the robot
 *    type code (little-endian), bytes 2-4 the firmware major, minor and sub-minor, byte 5 the
 *    personality colour id; no payload, or one too short, reads as 0;
 *  - serialize: a command set's JSON as one packet of its UTF-8 bytes, null when there is
 *    nothing to send;
 *  - deserialize: the sensor JSON text that the packets carry, joined in order.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define UUID_BASE "-7e5a-4c1d-9b3e-5d2f8a6c4b10"

struct advertisement {
    jint handle;
    jsize length;
    unsigned char *data;
    struct advertisement *next;
};

static struct advertisement *advertisements = NULL;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Byte at index of the handle's payload, or -1 when the handle has none that long. */
static int payload_byte(jint handle, int index)
{
    int result = -1;
    pthread_mutex_lock(&lock);
    for (struct advertisement *entry = advertisements; entry != NULL; entry = entry->next) {
        if (entry->handle == handle) {
            if (index < entry->length) {
                result = entry->data[index];
            }
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    return result;
}

static jint payload_value(jint handle, int index)
{
    int value = payload_byte(handle, index);
    return value < 0 ? 0 : value;
}

static jstring uuid(JNIEnv *env, const char *prefix)
{
    char text[40];
    strcpy(text, prefix);
    strcat(text, UUID_BASE);
    return (*env)->NewStringUTF(env, text);
}

#define CHARACTERISTIC(name, prefix) \
    JNIEXPORT jstring JNICALL Java_com_w2_impl_engine_robots_RobotControl_##name(JNIEnv *env, jclass cls, jint handle) \
    { return uuid(env, prefix); }

CHARACTERISTIC(getShellControlCharacteristicId, "00000001")
CHARACTERISTIC(getShellPacketCharacteristicId, "00000002")
CHARACTERISTIC(getDFUControlCharacteristicId, "00000003")
CHARACTERISTIC(getDFUPacketCharacteristicId, "00000004")
CHARACTERISTIC(getFileTransferControlCharacteristicId, "00000005")
CHARACTERISTIC(getFileTransferPacketCharacteristicId, "00000006")
CHARACTERISTIC(getCommandCharacteristicId, "00000007")
CHARACTERISTIC(getSensorCharacteristicId, "00000008")
CHARACTERISTIC(getSensor2CharacteristicId, "00000009")

JNIEXPORT jobjectArray JNICALL Java_com_w2_impl_engine_robots_RobotControl_getServiceIds(JNIEnv *env, jclass cls)
{
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jobjectArray ids = (*env)->NewObjectArray(env, 1, stringClass, NULL);
    (*env)->SetObjectArrayElement(env, ids, 0, uuid(env, "00000000"));
    return ids;
}

JNIEXPORT void JNICALL Java_com_w2_impl_engine_robots_RobotControl_setAdvertisementData(
        JNIEnv *env, jclass cls, jint handle, jbyteArray data, jstring name, jboolean dualBand)
{
    jsize length = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
    unsigned char *copy = malloc(length > 0 ? length : 1);
    if (length > 0) {
        (*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) copy);
    }

    pthread_mutex_lock(&lock);
    struct advertisement *entry = advertisements;
    while (entry != NULL && entry->handle != handle) {
        entry = entry->next;
    }
    if (entry == NULL) {
        entry = calloc(1, sizeof(*entry));
        entry->handle = handle;
        entry->next = advertisements;
        advertisements = entry;
    } else {
        free(entry->data);
    }
    entry->data = copy;
    entry->length = length;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_w2_impl_engine_robots_RobotControl_getRobotTypeFromHal(JNIEnv *env, jclass cls, jint handle)
{
    int low = payload_byte(handle, 0);
    int high = payload_byte(handle, 1);
    return (low < 0 || high < 0) ? 0 : (high << 8) | low;
}

JNIEXPORT jint JNICALL Java_com_w2_impl_engine_robots_RobotControl_getRobotFirmwareVersionMajor(JNIEnv *env, jclass cls, jint handle)
{
    return payload_value(handle, 2);
}

JNIEXPORT jint JNICALL Java_com_w2_impl_engine_robots_RobotControl_getRobotFirmwareVersionMinor(JNIEnv *env, jclass cls, jint handle)
{
    return payload_value(handle, 3);
}

JNIEXPORT jint JNICALL Java_com_w2_impl_engine_robots_RobotControl_getRobotFirmwareVersionSubMinor(JNIEnv *env, jclass cls, jint handle)
{
    return payload_value(handle, 4);
}

JNIEXPORT jint JNICALL Java_com_w2_impl_engine_robots_RobotControl_getRobotPersonalityColorId(JNIEnv *env, jclass cls, jint handle)
{
    return payload_value(handle, 5);
}

JNIEXPORT jobjectArray JNICALL Java_com_w2_impl_engine_robots_RobotControl_serialize(JNIEnv *env, jclass cls, jint handle, jstring json)
{
    if (json == NULL) {
        return NULL;
    }
    jsize length = (*env)->GetStringUTFLength(env, json);
    const char *text = (*env)->GetStringUTFChars(env, json, NULL);
    int empty = length == 0 || strcmp(text, "{}") == 0;
    jobjectArray packets = NULL;
    if (!empty) {
        jbyteArray packet = (*env)->NewByteArray(env, length);
        (*env)->SetByteArrayRegion(env, packet, 0, length, (const jbyte *) text);
        packets = (*env)->NewObjectArray(env, 1, (*env)->GetObjectClass(env, packet), packet);
    }
    (*env)->ReleaseStringUTFChars(env, json, text);
    return packets;
}

JNIEXPORT jstring JNICALL Java_com_w2_impl_engine_robots_RobotControl_deserialize(JNIEnv *env, jclass cls, jint handle, jobjectArray packets)
{
    jsize count = packets == NULL ? 0 : (*env)->GetArrayLength(env, packets);
    jsize total = 0;
    for (jsize i = 0; i < count; i++) {
        jbyteArray packet = (*env)->GetObjectArrayElement(env, packets, i);
        total += packet == NULL ? 0 : (*env)->GetArrayLength(env, packet);
    }

    char *text = malloc(total + 1);
    jsize offset = 0;
    for (jsize i = 0; i < count; i++) {
        jbyteArray packet = (*env)->GetObjectArrayElement(env, packets, i);
        if (packet != NULL) {
            jsize length = (*env)->GetArrayLength(env, packet);
            (*env)->GetByteArrayRegion(env, packet, 0, length, (jbyte *) (text + offset));
            offset += length;
        }
    }
    text[offset] = '\0';
    jstring result = (*env)->NewStringUTF(env, text);
    free(text);
    return result;
}
