/*
 * Holds the permission name string for the UCE extension.
 */
package com.bravelin.rcsservice;

public class Permission {

  public static final String EXT_UCE =
      "com.bravelin.rcsservice.ext.permission.UCE";
}
