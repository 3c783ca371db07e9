package com.se.iotbridge.security.jni;

/**
 * The access rights check wrapper.
 */
public final class SecurityManagerWrapper {

  /**
   * Not instantiable. Callers go through this static delegate, so the check can be replaced
   * without touching the native class.
   */
  private SecurityManagerWrapper() {
  }

  /**
   * @param user request user
   * @param roles request roles mask. A bit is set to 1 when belongs to the role
   * @param action action
   * @return true if the request is permitted
   */
  public static boolean isPermitted(final String user, final int roles, final String action) {
    // Loading SecurityManager here triggers the native library load on first call.
    return SecurityManager.isPermitted(user, roles, action);
  }
}
