/*
 * An AsyncTask that turns option and id into one Instagram API path and fetches it with the
 * URL-encoded token as a query parameter. doInBackground returns the raw body, or an empty string
 * on any failure, and onPostExecute passes that string unchanged to the delegate on the main
 * thread. For example, option "getUserFeeds" with id "9" requests the base address followed by
 * "feed/user/9/?access_token=" and the token.
 */
package instagram;

import android.content.Context;
import android.os.AsyncTask;

import custom.AsyncResponse;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches one Instagram answer off the main thread and hands its body to the response. option
 * names the request: getUserFollowers and getUserFeeds take a user id, getMediaComments a media
 * id. The base address is the system property instagram.api.
 */
public class instagramAsyncTask extends AsyncTask<Void, Void, String> {
  private String token, id, option;
  private AsyncResponse delegate;

  public instagramAsyncTask(Context context, String token, String id, String extra, String option,
      AsyncResponse delegate) {
    this.token = token;
    this.id = id;
    this.option = option;
    this.delegate = delegate;
  }

  @Override
  protected String doInBackground(Void... params) {
    String path;
    if (option.equals("getUserFollowers")) {
      path = "friendships/" + id + "/followers/";
    } else if (option.equals("getUserFeeds")) {
      path = "feed/user/" + id + "/";
    } else {
      // Any option other than the two above lands here, not only getMediaComments.
      path = "media/" + id + "/comments/";
    }
    try {
      // A null token makes URLEncoder.encode throw, which ends in the empty result below.
      URL url = new URL(System.getProperty("instagram.api", "https://i.instagram.com/api/v1/") + path
          + "?access_token=" + URLEncoder.encode(token, "UTF-8"));
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      // Error answers carry a JSON body too, with a status other than "ok".
      InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
      String body = new String(in.readAllBytes(), "UTF-8");
      in.close();
      return body;
    } catch (Exception e) {
      e.printStackTrace();
      // Every failure, such as no connection or an unreadable stream, gives the delegate "" rather
      // than null.
      return "";
    }
  }

  @Override
  protected void onPostExecute(String json) {
    // This runs on the main thread, so the delegate may update views directly.
    delegate.processFinish(json);
  }
}
