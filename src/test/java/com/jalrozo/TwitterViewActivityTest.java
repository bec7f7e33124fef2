package com.jalrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import DBHelper.DAO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.SocialUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TwitterViewActivityTest {
  @Rule
  public final StandIn standIn = new StandIn();
  private final DAO dao = new DAO(RuntimeEnvironment.getApplication());

  private String user(String id, String name) {
    // For example, user("2", "Bob") gives id_str '2', screen_name 'bob', name 'Bob' and a picture
    // at /pic/2.png.
    return "{'id_str':'" + id + "','screen_name':'" + name.toLowerCase() + "','name':'" + name
        + "','profile_image_url':'" + standIn.pic(id) + "'}";
  }

  private void storeFollower(String id, String name) {
    ArrayList<SocialUser> followers = new ArrayList<>();
    // The served id_str becomes the stored socialId, so a stored follower and a served user with
    // the same id are the same person.
    followers.add(new SocialUser("0", name.toLowerCase(), standIn.pic(id), id, name, "new", null, null, null));
    dao.addSocialFollower(followers, DAO.TABLE_TWITTER);
  }

  private void serve(String followers, String tweets) throws Exception {
    // The server accepts only 'tw-token'.
    standIn.serve("{'twitter':{'token':'tw-token','followers':[" + followers + "],'tweets':[" + tweets + "]}}");
  }

  private TwitterViewActivity start(String token, long lastHit) {
    StandIn.store("twitter_token", token);
    StandIn.store("twitter_secret", "secret");
    StandIn.store("twitter_user_id", "7");
    StandIn.store("twitter_username", "owner");
    // twitter_last_hit is a time in epoch milliseconds written as a string; 0 lies far in the
    // past, so the followers request runs.
    StandIn.store("twitter_last_hit", String.valueOf(lastHit));
    return Robolectric.buildActivity(TwitterViewActivity.class).setup().get();
  }

  @Test
  public void refreshStoresNewFollowersAndMarksTheMissingRemoved() throws Exception {
    storeFollower("1", "Ann");
    serve(user("2", "Bob"), "");
    TwitterViewActivity activity = start("tw-token", 0);
    GridView unfollow = (GridView) activity.findViewById(R.id.imageUnfollowGrid);
    // A non-empty unfollow grid is the sign that the refresh has finished.
    StandIn.runUntil(() -> unfollow.getAdapter().getCount() > 0, 5000);

    assertEquals(Arrays.asList("Bob"), StandIn.users((GridView) activity.findViewById(R.id.imageFollowGrid)));
    assertEquals(Arrays.asList("Ann"), StandIn.users(unfollow));
  }

  @Test
  public void followersOnLaterPagesAreNotMarkedRemoved() throws Exception {
    StringBuilder followers = new StringBuilder();
    for (int i = 1; i <= 250; i++) {
      followers.append(i > 1 ? "," : "").append(user(String.valueOf(i), "User " + i));
    }
    // The first and the last of the 250 followers are stored beforehand, so an early page and a
    // later page each hold a known follower, and neither may be marked removed.
    storeFollower("1", "User 1");
    storeFollower("250", "User 250");
    serve(followers.toString(), "");
    TwitterViewActivity activity = start("tw-token", 0);
    GridView follow = (GridView) activity.findViewById(R.id.imageFollowGrid);
    // The follow grid is expected to show 6 entries; the wait allows up to ten seconds for the
    // paging.
    StandIn.runUntil(() -> follow.getAdapter().getCount() == 6, 10000);

    assertEquals(6, follow.getAdapter().getCount());
    // All 250 followers end up with status new, including the two stored before.
    assertEquals(250, dao.getFollowSocialUsers(DAO.TABLE_TWITTER, "new", null).size());
    assertEquals(0, dao.getFollowSocialUsers(DAO.TABLE_TWITTER, "removed", null).size());
  }

  @Test
  public void aRecentLastHitSkipsTheFollowersRequest() throws Exception {
    storeFollower("1", "Ann");
    serve(user("2", "Bob"), "{'id_str':'10','retweeted':false,'retweeters':[" + user("3", "Cy") + "]}");
    // The time is five minutes ago, so the followers request is skipped: Ann stays the only stored
    // row and Bob is never added, while the retweeters are still fetched.
    TwitterViewActivity activity = start("tw-token", System.currentTimeMillis() - 5 * 60 * 1000);
    GridView retweets = (GridView) activity.findViewById(R.id.imageRetweetGrid);
    StandIn.runUntil(() -> retweets.getAdapter() != null, 5000);
    // This lets any counts posted after the adapter appears land before the grid is read.
    StandIn.runUntil(() -> false, 300);

    assertEquals(Arrays.asList("Cy 1"), StandIn.users(retweets));
    assertEquals(Arrays.asList("Ann"), StandIn.users((GridView) activity.findViewById(R.id.imageFollowGrid)));
    assertEquals(1, dao.getSocialUsers(DAO.TABLE_TWITTER, false).size());
  }

  @Test
  public void aRefusedRequestAsksToWait() throws Exception {
    serve(user("2", "Bob"), "");
    start("wrong-token", 0);
    // The test waits for any toast, then checks its text.
    StandIn.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);

    assertEquals("Please wait 15 minutes", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void retweetersAreCountedAcrossOwnTweets() throws Exception {
    // Tweets 10 and 11 are not retweets, so their retweeters count: Cy 1 + 1 = 2 and Di 1. Tweet
    // 12 is marked retweeted, so Ed must not appear, and tweet 13 has no retweeters.
    serve("", "{'id_str':'10','retweeted':false,'retweeters':[" + user("3", "Cy") + "," + user("4", "Di") + "]},"
        + "{'id_str':'11','retweeted':false,'retweeters':[" + user("3", "Cy") + "]},"
        + "{'id_str':'12','retweeted':true,'retweeters':[" + user("5", "Ed") + "]},"
        + "{'id_str':'13','retweeted':false,'retweeters':[]}");
    // The current time as the last hit keeps the followers request out, as in the test above.
    TwitterViewActivity activity = start("tw-token", System.currentTimeMillis());
    GridView retweets = (GridView) activity.findViewById(R.id.imageRetweetGrid);
    StandIn.runUntil(() -> retweets.getAdapter() != null, 5000);

    List<String> users = StandIn.users(retweets);
    assertEquals(2, users.size());
    // containsAll is used because the grid's order is not checked here.
    assertTrue(users.containsAll(Arrays.asList("Cy 2", "Di 1")));
  }
}
