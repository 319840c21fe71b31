/*
 * Stand-in for the native library ApcUsb_ul (libApcUsb_ul.so), the HID access of an APC USB UPS that
 * com.meldevo.components.MicrolinkSlave.protocols.usb.ApcUsb and UsbUps load with System.loadLibrary("ApcUsb_ul").
 * There is no UPS here: each native passes its arguments to the static method of the same name of the Java stand-in
 * UPS com.meldevo.m11.components.USBPowerSource.ApcUsbNativeStandIn (stubs/), which holds the values.
 * Build: stubs/native/build.sh (gcc and the JDK's JNI headers) -> target/native/libApcUsb_ul.so.
 */
#include <jni.h>

#define STANDIN "com/meldevo/m11/components/USBPowerSource/ApcUsbNativeStandIn"
#define NATIVE(ret, cls, name) JNIEXPORT ret JNICALL Java_com_meldevo_components_MicrolinkSlave_protocols_usb_##cls##_##name

/* the stand-in's static method; NULL with a pending Java exception if it is missing */
static jmethodID standIn(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
    *cls = (*env)->FindClass(env, STANDIN);
    return *cls == NULL ? NULL : (*env)->GetStaticMethodID(env, *cls, name, sig);
}

#define CALL(Type, fail, name, sig, ...) \
    jclass c; \
    jmethodID m = standIn(env, &c, name, sig); \
    return m == NULL ? fail : (*env)->CallStatic##Type##Method(env, c, m, __VA_ARGS__)

NATIVE(jint, ApcUsb, enumPowerDevicesNative)(JNIEnv *env, jobject self)
{
    CALL(Int, 0, "enumPowerDevices", "(Lcom/meldevo/components/MicrolinkSlave/protocols/usb/ApcUsb;)I", self);
}

/* Windows driver (un)installation: nothing to install here */
NATIVE(jint, ApcUsb, installNative)(JNIEnv *env, jobject self, jstring inf) { return 0; }
NATIVE(jint, ApcUsb, uninstallNative)(JNIEnv *env, jobject self, jstring inf) { return 0; }

NATIVE(jlong, UsbUps, create)(JNIEnv *env, jobject self, jstring path, jstring serial)
{
    CALL(Long, 0, "create", "(Ljava/lang/String;Ljava/lang/String;)J", path, serial);
}

NATIVE(void, UsbUps, destroy)(JNIEnv *env, jobject self, jlong ups)
{
    jclass c;
    jmethodID m = standIn(env, &c, "destroy", "(J)V");
    if (m != NULL)
        (*env)->CallStaticVoidMethod(env, c, m, ups);
}

NATIVE(jboolean, UsbUps, openPowerDevice)(JNIEnv *env, jobject self, jlong ups)
{
    CALL(Boolean, JNI_FALSE, "openPowerDevice", "(J)Z", ups);
}

NATIVE(jboolean, UsbUps, closePowerDevice)(JNIEnv *env, jobject self, jlong ups)
{
    CALL(Boolean, JNI_FALSE, "closePowerDevice", "(J)Z", ups);
}

NATIVE(jboolean, UsbUps, isPowerDeviceOpen)(JNIEnv *env, jobject self, jlong ups)
{
    CALL(Boolean, JNI_FALSE, "isPowerDeviceOpen", "(J)Z", ups);
}

NATIVE(jobject, UsbUps, get)(JNIEnv *env, jobject self, jlong ups, jstring key, jint type)
{
    CALL(Object, NULL, "get", "(JLjava/lang/String;I)Ljava/lang/Object;", ups, key, type);
}

NATIVE(jboolean, UsbUps, set)(JNIEnv *env, jobject self, jlong ups, jstring key, jstring value, jint type)
{
    CALL(Boolean, JNI_FALSE, "set", "(JLjava/lang/String;Ljava/lang/String;I)Z", ups, key, value, type);
}

NATIVE(jobject, UsbUps, getRange)(JNIEnv *env, jobject self, jlong ups, jstring key, jint index)
{
    CALL(Object, NULL, "getRange", "(JLjava/lang/String;I)Ljava/lang/Object;", ups, key, index);
}

NATIVE(jboolean, UsbUps, writeMultiByteMessage)(JNIEnv *env, jobject self, jlong ups, jbyteArray data)
{
    CALL(Boolean, JNI_FALSE, "writeMultiByteMessage", "(J[B)Z", ups, data);
}

NATIVE(jboolean, UsbUps, writeSingleByteCommand)(JNIEnv *env, jobject self, jlong ups, jbyte b, jboolean twoBytes)
{
    CALL(Boolean, JNI_FALSE, "writeSingleByteCommand", "(JBZ)Z", ups, b, twoBytes);
}

NATIVE(jobject, UsbUps, readMicrolinkRow)(JNIEnv *env, jobject self, jlong ups)
{
    CALL(Object, NULL, "readMicrolinkRow", "(J)Ljava/nio/ByteBuffer;", ups);
}
