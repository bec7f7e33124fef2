// Stand-in for Twitter Kit's TwitterApiClient (Twitter Kit is served by no registry here). It
// builds Retrofit on the system property twitter.api, sends the session's token with each
// request and delivers callbacks on the main looper, as on a phone.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TwitterApiClient {
  private final Retrofit retrofit;

  public TwitterApiClient(final TwitterSession session) {
    final Handler mainThread = new Handler(Looper.getMainLooper());
    OkHttpClient client = new OkHttpClient.Builder()
        .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
            .header("Authorization", "Bearer " + session.authToken.token).build()))
        .build();
    retrofit = new Retrofit.Builder()
        .baseUrl(System.getProperty("twitter.api", "https://api.twitter.com/"))
        .client(client)
        .callbackExecutor(mainThread::post)
        .addConverterFactory(GsonConverterFactory.create())
        .build();
  }

  protected <T> T getService(Class<T> cls) {
    return retrofit.create(cls);
  }
}
