/*
 * Declares one custom permission name as a string constant under the app's package.
 */
package com.talsaro.android.KidApp;

public final  class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.talsaro.android.KidApp.permission.JPUSH_MESSAGE";
  }
}
