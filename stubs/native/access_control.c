/* Stand-in for the device's access-control JNI library (libgxl-access-control-jni.so), behind
 * com.se.iotbridge.security.jni.SecurityManager. No access-control service is rebuilt here: a
 * request is permitted when its roles mask has any bit set and refused when the mask is 0. */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_se_iotbridge_security_jni_SecurityManager_isPermitted(
    JNIEnv *env, jclass cls, jstring user, jint roles, jstring action) {
  return roles != 0 ? JNI_TRUE : JNI_FALSE;
}
