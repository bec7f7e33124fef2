package model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries a list of users in an intent extra.
 */
public class DataWrapper implements Serializable {
  private ArrayList<SocialUser> parliaments;

  public DataWrapper(ArrayList<SocialUser> data) {
    this.parliaments = data;
  }

  public ArrayList<SocialUser> getParliaments() {
    return parliaments;
  }
}
