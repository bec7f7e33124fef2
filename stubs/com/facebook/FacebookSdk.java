// Stand-in for the Facebook SDK's FacebookSdk: sign-in is not rebuilt, so there is nothing to set up.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
  /**
   * This does nothing, unlike the SDK, which sets up its shared state from the app's settings.
   */
  public static void sdkInitialize(Context context) {
  }
}
