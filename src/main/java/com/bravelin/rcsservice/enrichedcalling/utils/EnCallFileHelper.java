/*
 * Holds a static helper that accepts a phone number and a bitmap.
 */
package com.bravelin.rcsservice.enrichedcalling.utils;

import android.graphics.Bitmap;

public class EnCallFileHelper {
  public static void saveLiveSketchImage(String phonenumber, Bitmap bitmap) {
  }
}
