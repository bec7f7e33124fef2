/*
 * A Serializable holder that lets an ArrayList of SocialUser travel through an Intent extra; the
 * list is kept as passed, not copied.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries a list of users in an intent extra.
 */
public class DataWrapper implements Serializable {
  private ArrayList<SocialUser> users;

  public DataWrapper(ArrayList<SocialUser> data) {
    this.users = data;
  }

  public ArrayList<SocialUser> getUsers() {
    return users;
  }
}
