package com.jalrozo;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import DBHelper.DAO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.SocialUser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FacebookViewActivityTest {
  @Rule
  public final StandIn standIn = new StandIn();

  @Before
  public void setUp() {
    ArrayList<SocialUser> friends = new ArrayList<>();
    // Ann's empty social id matches none of the served ids, so a refresh marks her removed.
    friends.add(new SocialUser("0", "", standIn.pic("ann"), "", "Ann Lee", "new", null, null, null));
    new DAO(RuntimeEnvironment.getApplication()).addFacebookFriend(friends);
  }

  private String friend(String id, String first, String last, boolean withPicture) {
    return "{'id':'" + id + "','name':'" + first + " " + last + "','first_name':'" + first + "','last_name':'" + last
        + "'" + (withPicture ? ",'picture':'" + standIn.pic(id) + "'" : "") + "}";
  }

  private FacebookViewActivity start(String friends) throws Exception {
    standIn.serve("{'facebook':{'id':'5','friends':[" + friends + "]}}");
    FacebookViewActivity activity = Robolectric.buildActivity(FacebookViewActivity.class).setup().get();
    GridView unfriends = (GridView) activity.findViewById(R.id.imageUnfriendGrid);
    // A non-empty unfriend grid is taken as the sign that the refresh has finished; the wait
    // allows up to five seconds.
    StandIn.runUntil(() -> unfriends.getAdapter().getCount() > 0, 5000);
    return activity;
  }

  private List<String> grid(FacebookViewActivity activity, int id) {
    return StandIn.users((GridView) activity.findViewById(id));
  }

  @Test
  public void refreshStoresNewFriendsAndMarksTheMissingRemoved() throws Exception {
    FacebookViewActivity activity = start(friend("f2", "Bob", "Ray", true));

    assertEquals(Arrays.asList("Bob Ray"), grid(activity, R.id.imageFriendGrid));
    assertEquals(Arrays.asList("Ann Lee"), grid(activity, R.id.imageUnfriendGrid));
  }

  @Test
  public void aFriendWithoutPictureIsSkipped() throws Exception {
    FacebookViewActivity activity = start(friend("f2", "Bob", "Ray", false) + "," + friend("f3", "Cy", "Doe", true));

    assertEquals(Arrays.asList("Cy Doe"), grid(activity, R.id.imageFriendGrid));
    assertEquals(2, new DAO(activity).getSocialUsers(DAO.TABLE_FACEBOOK, false).size());
  }
}
