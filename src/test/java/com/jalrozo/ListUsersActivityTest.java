/*
 * Robolectric tests of ListUsersActivity. The intent's type and db_table extras choose which
 * stored users the list shows, and the home item finishes the screen.
 */
package com.jalrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import DBHelper.DAO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.SocialUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ListUsersActivityTest {

  @Before
  public void setUp() {
    DAO dao = new DAO(RuntimeEnvironment.getApplication());
    // The same two users go into both tables, so only the status each table gives them tells the
    // lists apart.
    for (String table : new String[] { DAO.TABLE_TWITTER, DAO.TABLE_FACEBOOK }) {
      ArrayList<SocialUser> users = new ArrayList<>();
      users.add(new SocialUser("0", "ann", "file:///ann.png", "1", "Ann", "new", null, null, null));
      users.add(new SocialUser("0", "bob", "file:///bob.png", "2", "Bob", "new", null, null, null));
      dao.addSocialFollower(users, table);
    }
    // After this, Bob is the changed user in the Twitter table and Ann the changed one in the
    // Facebook table. "New Followers" and "New Friends" list the unchanged user, and "UnFollowers"
    // and "UnFriends" list the changed one.
    dao.updateUserStatus("2", DAO.TABLE_TWITTER);
    dao.updateUserStatus("1", DAO.TABLE_FACEBOOK);
  }

  private ListUsersActivity open(String type, String table) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListUsersActivity.class);
    intent.putExtra("type", type);
    intent.putExtra("db_table", table);
    return Robolectric.buildActivity(ListUsersActivity.class, intent).setup().get();
  }

  private List<String> names(ListUsersActivity activity) {
    List<String> names = new ArrayList<>();
    ListAdapter adapter = ((ListView) activity.findViewById(R.id.lv_users)).getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      // The adapter's items must be SocialUser objects, or this cast fails.
      names.add(((SocialUser) adapter.getItem(i)).getFullname());
    }
    return names;
  }

  @Test
  public void tableListsAreReadByStatus() {
    assertEquals(Arrays.asList("Ann"), names(open("New Followers", DAO.TABLE_TWITTER)));
    assertEquals(Arrays.asList("Bob"), names(open("UnFollowers", DAO.TABLE_TWITTER)));
    assertEquals(Arrays.asList("Ann"), names(open("UnFriends", DAO.TABLE_FACEBOOK)));
    assertEquals(Arrays.asList("Bob"), names(open("New Friends", DAO.TABLE_FACEBOOK)));
  }

  @Test
  public void upClosesTheScreen() {
    ListUsersActivity activity = open("New Followers", DAO.TABLE_TWITTER);

    // A RoboMenuItem with android.R.id.home imitates a tap on the action bar's up arrow.
    activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    assertTrue(activity.isFinishing());
  }
}
