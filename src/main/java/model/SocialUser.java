/*
 * A Serializable value for one follower, friend, liker or commenter. It holds nine strings set in
 * the constructor, and only nb can change afterwards. The tests build every new user with nb,
 * modified and created left null.
 */
package model;

import java.io.Serializable;

/**
 * One user of a network as stored in the tables or built from an answer. nb is the count shown
 * beside retweeters, likers and commenters.
 */
public class SocialUser implements Serializable {
  /**
   * The value DAO.updateUserStatus takes; tests pass "0" when they add a user.
   */
  private String id;
  private String username;
  private String profilepic;
  /**
   * This is the network's own id, which DAO matches to decide whether an added user updates a row
   * or creates one (see DAOTest).
   */
  private String socialId;
  private String fullname;
  /**
   * The tests use the values "new", "ok" and "removed".
   */
  private String status;
  private String nb;
  private String modified;
  private String created;

  public SocialUser(String id, String username, String profilepic, String socialId, String fullname, String status,
      String nb, String modified, String created) {
    this.id = id;
    this.username = username;
    this.profilepic = profilepic;
    this.socialId = socialId;
    this.fullname = fullname;
    this.status = status;
    this.nb = nb;
    this.modified = modified;
    this.created = created;
  }

  public String getId() {
    return id;
  }

  public String getUsername() {
    return username;
  }

  public String getProfilepic() {
    return profilepic;
  }

  public String getSocialId() {
    return socialId;
  }

  public String getFullname() {
    return fullname;
  }

  public String getStatus() {
    return status;
  }

  public String getNb() {
    return nb;
  }

  /**
   * This lets a tally set the count after the user is built; StandIn.users prints it after the
   * full name when it is not null.
   */
  public void setNb(String nb) {
    this.nb = nb;
  }
}
