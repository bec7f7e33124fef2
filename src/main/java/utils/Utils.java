/*
 * Static helpers for reading strings from the app's default preferences and showing a short toast.
 */
package utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class Utils {

  /**
   * The string stored under key in the app's preferences, or "" when none is.
   */
  public static String getData(Context context, String key) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
  }

  public static void showToast(Context context, String text) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
  }
}
