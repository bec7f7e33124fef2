package com.jalrozo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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

@RunWith(RobolectricTestRunner.class)
public class InstagramViewActivityTest {
  @Rule
  public final StandIn standIn = new StandIn();

  private String user(String id, String name) {
    // For example, user("1", "Lu") gives pk '1', username 'lu', full_name 'Lu' and a picture at
    // /pic/1.png.
    return "{'pk':'" + id + "','username':'" + name.toLowerCase() + "','full_name':'" + name + "','profile_pic_url':'"
        + standIn.pic(id) + "'}";
  }

  private String comment(String id, String name) {
    // A comment wraps a user with fixed text; each comment adds one to that user's tally.
    return "{'user':" + user(id, name) + ",'text':'nice'}";
  }

  private void storeFollowers(String... names) {
    ArrayList<SocialUser> followers = new ArrayList<>();
    for (String name : names) {
      // The name serves as username source, social id, full name and picture name, so a served
      // user whose pk equals the name counts as the same follower.
      followers.add(new SocialUser("0", name.toLowerCase(), standIn.pic(name), name, name, "new", null, null, null));
    }
    new DAO(RuntimeEnvironment.getApplication()).addSocialFollower(followers, DAO.TABLE_INSTAGRAM);
  }

  private InstagramViewActivity start(String token, String followers, String feed) throws Exception {
    // The server always accepts 'ig-token', so passing any other token to start makes the requests
    // fail.
    standIn.serve("{'instagram':{'token':'ig-token','followers':[" + followers + "],'feed':[" + feed + "]}}");
    // These are the preference keys the activity reads for its token and user id.
    StandIn.store("insta_token", token);
    StandIn.store("insta_userid", "9");
    return Robolectric.buildActivity(InstagramViewActivity.class).setup().get();
  }

  private List<String> grid(InstagramViewActivity activity, int id) {
    return StandIn.users((GridView) activity.findViewById(id));
  }

  @Test
  public void followersRefreshMarksNewAndRemoved() throws Exception {
    storeFollowers("Ann");
    InstagramViewActivity activity = start("ig-token", user("Bob", "Bob"), "");
    // The unfollow grid filling up marks the end of the followers comparison.
    StandIn.runUntil(() -> !grid(activity, R.id.imageInstaUnfollowGrid).isEmpty(), 5000);

    assertEquals(Arrays.asList("Bob"), grid(activity, R.id.imageInstaFollowGrid));
    assertEquals(Arrays.asList("Ann"), grid(activity, R.id.imageInstaUnfollowGrid));
  }

  @Test
  public void noFollowersServedShowsEveryStoredOneRemoved() throws Exception {
    storeFollowers("Ann", "Bob");
    InstagramViewActivity activity = start("ig-token", "", "");
    StandIn.runUntil(() -> !grid(activity, R.id.imageInstaUnfollowGrid).isEmpty(), 5000);

    assertEquals(Arrays.asList(), grid(activity, R.id.imageInstaFollowGrid));
    assertEquals(2, grid(activity, R.id.imageInstaUnfollowGrid).size());
  }

  @Test
  public void aRefusedTokenKeepsTheStoredGrids() throws Exception {
    storeFollowers("Ann");
    InstagramViewActivity activity = start("wrong-token", user("Bob", "Bob"), "");
    // There is nothing to wait for when the token is refused, so the looper runs for the whole
    // second.
    StandIn.runUntil(() -> false, 1000);

    // Ann must stay a follower: a refused answer must not be read as an empty list, which would
    // mark her removed as in the test above.
    assertEquals(Arrays.asList("Ann"), grid(activity, R.id.imageInstaFollowGrid));
    assertEquals(Arrays.asList(), grid(activity, R.id.imageInstaUnfollowGrid));
  }

  @Test
  public void likersAreCountedAcrossPostsAndListed() throws Exception {
    // The likers tally across posts, and repeats within one post count each time: Lu gets 1 in m1
    // and 2 in m2 for 3, and Mo gets 1. The grid lists them as "Lu 3" and "Mo 1" in that order.
    InstagramViewActivity activity = start("ig-token", "",
        "{'id':'m1','likers':[" + user("1", "Lu") + "," + user("2", "Mo") + "],'comments':[]},"
            + "{'id':'m2','likers':[" + user("1", "Lu") + "," + user("1", "Lu") + "],'comments':[]}");
    // An adapter on the likes grid is taken as the sign that the feed work is done.
    StandIn.runUntil(() -> ((GridView) activity.findViewById(R.id.imageLikesGrid)).getAdapter() != null, 5000);

    assertEquals(Arrays.asList("Lu 3", "Mo 1"), grid(activity, R.id.imageLikesGrid));

    activity.findViewById(R.id.btnLikes).performClick();
    // Robolectric records the intent the button starts instead of launching it, so the test builds
    // ListUsersActivity from that intent itself.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    ListUsersActivity list = Robolectric.buildActivity(ListUsersActivity.class, intent).setup().get();
    ListView users = (ListView) list.findViewById(R.id.lv_users);
    View row = users.getAdapter().getView(0, null, users);
    assertEquals("Lu", ((TextView) row.findViewById(R.id.tvfullname)).getText().toString());
    assertEquals("@lu", ((TextView) row.findViewById(R.id.tvUsername)).getText().toString());
    // The count row shows nb followed by " like(s)".
    assertEquals("3 like(s)", ((TextView) row.findViewById(R.id.tvCount)).getText().toString());
  }

  @Test
  public void commentersAreCountedAcrossPosts() throws Exception {
    InstagramViewActivity activity = start("ig-token", "",
        "{'id':'m1','likers':[],'comments':[" + comment("1", "Pat") + "," + comment("1", "Pat") + "]},"
            + "{'id':'m2','likers':[],'comments':[" + comment("1", "Pat") + "," + comment("2", "Quin") + "]}");
    StandIn.runUntil(() -> ((GridView) activity.findViewById(R.id.imageCommentsGrid)).getAdapter() != null, 5000);
    // This gives any work still posted to the looper 300 ms to run before the counts are read.
    StandIn.runUntil(() -> false, 300);

    assertEquals(Arrays.asList("Pat 3", "Quin 1"), grid(activity, R.id.imageCommentsGrid));
  }
}
