/*
 * Extends Twitter Kit's TwitterApiClient with four Retrofit interfaces: followers list, user
 * timeline, retweeter ids and user lookup. Each getter asks the base client for a Retrofit
 * implementation of its interface, which makes its calls with the session given to the
 * constructor. Every call yields a Gson JsonObject or JsonArray, left unparsed for the caller to
 * read.
 */
package twitter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterSession;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The app's own Twitter REST calls, each answer left as raw JSON for the screens to read.
 */
public class MyTwitterApiClient extends TwitterApiClient {

  public MyTwitterApiClient(TwitterSession session) {
    super(session);
  }

  public CustomService getCustomService() {
    return getService(CustomService.class);
  }

  public TimelineService getTimelineService() {
    return getService(TimelineService.class);
  }

  public TweetIdsService getTweetIdsService() {
    return getService(TweetIdsService.class);
  }

  public PeopleService getPeopleDetails() {
    return getService(PeopleService.class);
  }

  public interface CustomService {
    /**
     * cursor pages through the followers. Retrofit leaves out any query parameter passed as null,
     * so callers may omit screenName and the other options.
     */
    @GET("/1.1/followers/list.json")
    Call<JsonObject> show(@Query("user_id") Long userId, @Query("cursor") String cursor,
        @Query("screen_name") String screenName, @Query("skip_status") Boolean skipStatus,
        @Query("include_user_entities") Boolean includeUserEntities, @Query("count") Integer count);
  }

  public interface TimelineService {
    @GET("/1.1/statuses/user_timeline.json")
    Call<JsonArray> show(@Query("user_id") Long userId, @Query("exclude_replies") Boolean excludeReplies,
        @Query("include_rts") Boolean includeRetweets, @Query("count") Integer count);
  }

  public interface TweetIdsService {
    /**
     * The answer holds only ids, so names and pictures need a further PeopleService lookup.
     */
    @GET("/1.1/statuses/retweeters/ids.json")
    Call<JsonObject> show(@Query("id") Long id, @Query("count") Integer count);
  }

  public interface PeopleService {
    /**
     * userIds is one comma-separated string of ids, as users/lookup expects.
     */
    @GET("/1.1/users/lookup.json")
    Call<JsonArray> show(@Query("user_id") String userIds, @Query("include_entities") Boolean includeEntities);
  }
}
