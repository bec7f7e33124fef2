/*
 * Robolectric tests of DAO on the Instagram table. They check that adding a known socialId updates
 * its row and that a removed row comes back when it is added again. They also check that
 * updateUserStatus with a null id marks every row removed and returns the count, and that addPhoto
 * returns a positive id.
 */
package com.jalrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import DBHelper.DAO;

import java.util.ArrayList;
import java.util.List;

import model.SocialUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DAOTest {
  /**
   * The size checks below assume that each test begins with an empty table.
   */
  private final DAO dao = new DAO(RuntimeEnvironment.getApplication());

  private void add(String socialId, String status) {
    ArrayList<SocialUser> users = new ArrayList<>();
    // Only socialId and status vary between calls; nb, modified and created stay null.
    users.add(new SocialUser("0", "u" + socialId, "pic", socialId, "User " + socialId, status, null, null, null));
    dao.addSocialFollower(users, DAO.TABLE_INSTAGRAM);
  }

  private List<SocialUser> all() {
    return dao.getSocialUsers(DAO.TABLE_INSTAGRAM, false);
  }

  @Test
  public void aKnownSocialIdIsUpdatedNotAddedAgain() {
    add("1", "new");
    add("1", "ok");

    assertEquals(1, all().size());
    assertEquals("ok", all().get(0).getStatus());
  }

  @Test
  public void aRemovedRowIsFoundAgainAndSetBack() {
    add("1", "new");
    dao.updateUserStatus(all().get(0).getId(), DAO.TABLE_INSTAGRAM);
    // After the status change the socialId no longer counts as existing, so the next add must
    // bring the old row back rather than insert a second one; the size of 1 checks that.
    assertEquals(false, dao.checkIfSocialIdExist("1", DAO.TABLE_INSTAGRAM));

    add("1", "new");
    assertEquals(1, all().size());
    assertEquals("new", all().get(0).getStatus());
  }

  @Test
  public void updateUserStatusWithNoIdMarksEveryRow() {
    add("1", "new");
    add("2", "new");

    assertEquals(2, dao.updateUserStatus(null, DAO.TABLE_INSTAGRAM));
    assertEquals(2, dao.getFollowSocialUsers(DAO.TABLE_INSTAGRAM, "removed", null).size());
  }

  @Test
  public void aPhotoPathIsStoredWithItsOnlineId() {
    assertTrue(dao.addPhoto("/photos/a.jpg", "42") > 0);
  }
}
