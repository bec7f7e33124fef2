// Stand-in for Twitter Kit's Result (Twitter Kit is served by no registry here).
package com.twitter.sdk.android.core;

import retrofit2.Response;

public class Result<T> {
  public final T data;

  // The HTTP response is taken as Twitter Kit takes it, but nothing here reads it.
  public Result(T data, Response response) {
    this.data = data;
  }
}
