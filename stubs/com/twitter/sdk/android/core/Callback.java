// Stand-in for Twitter Kit's Callback (Twitter Kit is served by no registry here): a Retrofit
// callback that sends a 2xx answer to success and anything else to failure.
package com.twitter.sdk.android.core;

import retrofit2.Call;
import retrofit2.Response;

public abstract class Callback<T> implements retrofit2.Callback<T> {

  public abstract void success(Result<T> result);

  public abstract void failure(TwitterException exception);

  @Override
  public final void onResponse(Call<T> call, Response<T> response) {
    if (response.isSuccessful()) {
      success(new Result<T>(response.body(), response));
    } else {
      // This carries only a message naming the status, where Twitter Kit passes a
      // TwitterApiException built from the response.
      failure(new TwitterException("HTTP " + response.code()));
    }
  }

  @Override
  public final void onFailure(Call<T> call, Throwable t) {
    failure(new TwitterException(t.toString()));
  }
}
