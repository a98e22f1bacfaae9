/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.belroro;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.belroro.wx10257.permission.JPUSH_MESSAGE";
  }
}
