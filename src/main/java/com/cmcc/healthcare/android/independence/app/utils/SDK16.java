/*
 * Wraps View.postOnAnimation under @TargetApi(16) so a Runnable runs on the next animation frame.
 */
package com.cmcc.healthcare.android.independence.app.utils;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

  public static void postOnAnimation(View v, Runnable r) {
    v.postOnAnimation(r);
  }
}
