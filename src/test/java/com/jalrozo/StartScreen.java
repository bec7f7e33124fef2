/*
 * A single Robolectric test used as a launcher. It copies each of KEYS found among the system
 * properties into preferences and builds com.jalrozo plus the screen name as an activity. It then
 * runs the looper for three seconds with no end condition and walks the decor view tree, printing
 * every GridView under its resource entry name.
 */
package com.jalrozo;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, run by hand and kept out of the default test run (see README): stores the
 * sign-in values given as system properties, starts the screen named by -Dscreen, lets its
 * requests run for a bounded time and prints its title, grids and last toast.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {
  private static final String[] KEYS = { "twitter_token", "twitter_secret", "twitter_user_id", "twitter_username",
      "twitter_last_hit", "insta_token", "insta_userid" };

  @Test
  public void start() throws Exception {
    for (String key : KEYS) {
      if (System.getProperty(key) != null) {
        StandIn.store(key, System.getProperty(key));
      }
    }
    // When -Dscreen is missing the class name ends in "null", so Class.forName throws; a class
    // that is not an Activity fails asSubclass.
    Class<? extends Activity> screen = Class.forName("com.jalrozo." + System.getProperty("screen")).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(screen).setup().get();
    // The condition is always false, so the looper runs the full 3000 ms.
    StandIn.runUntil(() -> false, 3000);

    // The cast requires the screen to be an AppCompatActivity with a support action bar; otherwise
    // this throws.
    System.out.println("title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
    print(activity.getWindow().getDecorView());
    // This prints null when no toast has been shown.
    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
  }

  private void print(View view) {
    // A GridView is printed whole and its children are not visited.
    if (view instanceof GridView) {
      System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + StandIn.users((GridView) view));
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
