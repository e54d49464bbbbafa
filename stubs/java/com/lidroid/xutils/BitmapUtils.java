package com.lidroid.xutils;

/**
 * Stand-in for the xUtils 2 bitmap loader (library not served). The code only declares a field of
 * this type and calls nothing on it; images are loaded through universal-image-loader.
 */
public class BitmapUtils {
}
