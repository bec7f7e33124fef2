// Stand-in for Twitter Kit's TwitterSession (Twitter Kit is served by no registry here).
package com.twitter.sdk.android.core;

public class TwitterSession {
  final TwitterAuthToken authToken;
  private final long userId;

  public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
    this.authToken = authToken;
    this.userId = userId;
  }

  public long getUserId() {
    return userId;
  }
}
