package com.se.iotbridge.security.jni;

/**
 * The access rights check done in the JNI Native library
 */
public final class SecurityManager {
  
  private static final String NATIVE_LIBRARY_NAME = "gxl-access-control-jni";
  
  static {
    // Runs once when the class is first used; if the library is missing, class initialization
    // fails and every isPermitted call fails with it.
    System.loadLibrary(NATIVE_LIBRARY_NAME);
  }

  /**
   * Not instantiable; only the static native check is exposed.
   */
  private SecurityManager() {
    super();
  }

  /** 
   * @param user request user 
   * @param roles request roles mask. A bit is set to 1 when belongs to the role 
   * @param action action 
   * @return true if the request is permitted 
   */ 
  public static native boolean isPermitted(String user, int roles, String action);
}
