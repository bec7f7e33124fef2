// Stand-in for the Facebook SDK's AccessToken: sign-in is not rebuilt, so no one has signed in.
package com.facebook;

public class AccessToken {
  /**
   * This always returns null, whereas the SDK returns the current token once a user has signed in.
   */
  public static AccessToken getCurrentAccessToken() {
    return null;
  }
}
