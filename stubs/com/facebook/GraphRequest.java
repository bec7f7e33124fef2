// Stand-in for the Facebook SDK's GraphRequest: asks "me" at the Graph server named by the system
// property facebook.graph, with the parameters given, off the main thread, and calls back on it.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GraphRequest {
  private final GraphJSONObjectCallback callback;
  private Bundle parameters = new Bundle();

  public interface GraphJSONObjectCallback {
    void onCompleted(JSONObject object, GraphResponse response);
  }

  private GraphRequest(GraphJSONObjectCallback callback) {
    this.callback = callback;
  }

  /** No one signs in here (see AccessToken), so the request carries no token. */
  public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
    return new GraphRequest(callback);
  }

  public void setParameters(Bundle parameters) {
    this.parameters = parameters;
  }

  /**
   * This returns nothing, while the SDK's executeAsync returns the task it started. Every failure
   * reaches the callback with a null object and no error detail, where the SDK's response would
   * carry a FacebookRequestError.
   */
  public void executeAsync() {
    final Handler mainThread = new Handler(Looper.getMainLooper());
    new Thread(() -> {
      JSONObject answer = null;
      try {
        Uri.Builder uri = Uri.parse(System.getProperty("facebook.graph", "https://graph.facebook.com/") + "me").buildUpon();
        for (String key : parameters.keySet()) {
          uri.appendQueryParameter(key, parameters.getString(key));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        answer = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        in.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
      final GraphResponse response = new GraphResponse(answer);
      mainThread.post(() -> callback.onCompleted(response.getJSONObject(), response));
    }).start();
  }
}
