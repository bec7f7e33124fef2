/*
 * Keeps social-network users and photo records in SQLite, treating a status of "removed" as a soft
 * delete instead of removing the row. The two batch methods walk a list of SocialUser and, for
 * each one, run a one-row lookup that decides between inserting a new row and updating only its
 * status and modified time. Facebook rows are matched by full name and the other tables by
 * social_id. The read methods map the same eight columns, in the same order, back into SocialUser
 * objects. All timestamps written by this class come from getDateTime as device-local strings.
 */
package DBHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import model.SocialUser;

/**
 * Data access for the three per-network tables and the photo table. The constructor opens a
 * writable database and keeps it until close(), so every method here expects it to still be open.
 */
public class DAO {
  /**
   * SQLiteHelper builds its CREATE TABLE statements from these names, so the schema and every
   * query here share them.
   */
  public static String TABLE_TWITTER = "db_twitter";
  public static String TABLE_INSTAGRAM = "db_instagram";
  public static String TABLE_FACEBOOK = "db_facebook";
  public static String TABLE_PHOTO = "db_photo";
  private SQLiteHelper dbHelper;
  private SQLiteDatabase db;

  public DAO(Context context) {
    dbHelper = new SQLiteHelper(context);
    db = dbHelper.getWritableDatabase();
  }

  public void close() {
    db.close();
  }

  /**
   * Returns the new row id, or -1 if SQLite rejects the insert; path must be non-null because the
   * schema declares that column NOT NULL.
   */
  public long addPhoto(String path, String onlineId) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("path", path);
    contentValues.put("online_photo_id", onlineId);

    return db.insert(TABLE_PHOTO, null, contentValues);
  }

  /**
   * The query is limited to one row because only existence matters; rows marked "removed" do not
   * count, so a soft-deleted user reports false.
   */
  public boolean checkIfSocialIdExist(String socialId, String table) {
    String[] columns = { "social_id" };
    String selection = "social_id =? AND status !=?";
    String[] selectionArgs = { socialId, "removed" };

    Cursor cursor = db.query(table, columns, selection, selectionArgs, null, null, null, "1");
    boolean isExist = cursor.getCount() > 0;

    cursor.close();
    return isExist;
  }

  /**
   * Works like checkIfSocialIdExist but matches on fullname, so two different users with the same
   * name both report true.
   */
  public boolean checkIfNameExist(String name, String table) {
    String[] columns = { "fullname" };
    String selection = "fullname =? AND status !=?";
    String[] selectionArgs = { name, "removed" };

    Cursor cursor = db.query(table, columns, selection, selectionArgs, null, null, null, "1");
    boolean isExist = cursor.getCount() > 0;

    cursor.close();
    return isExist;
  }

  /**
   * Hard-deletes every row in the three network tables; the photo table is left untouched.
   */
  public void deleteAll() {
    db.delete(TABLE_TWITTER, null, null);
    db.delete(TABLE_FACEBOOK, null, null);
    db.delete(TABLE_INSTAGRAM, null, null);
  }

  // ***************************** FACEBOOK *****************************//

  public long addFacebookFriend(ArrayList<SocialUser> mArrFollowers) {
    // Holds the row id of the most recent insert in the batch; it stays 0 when the list is empty
    // or when every friend already had a row.
    long id = 0;

    int t = mArrFollowers.size();
    for (int i = 0; i < t; i++) {
      String profilepic = mArrFollowers.get(i).getProfilepic();
      String fullname = mArrFollowers.get(i).getFullname();
      String status = mArrFollowers.get(i).getStatus();

      // check if the user existe
      boolean isExist = false;
      String userLocalId = null;
      String[] columns = { "_id" };
      // Unlike checkIfNameExist, this lookup ignores status, so a friend previously marked
      // "removed" is revived by the update below rather than inserted again. Friends sharing a
      // full name collapse into one row.
      String selection = "fullname =?";
      String[] selectionArgs = { fullname };

      Cursor cursor = db.query(TABLE_FACEBOOK, columns, selection, selectionArgs, null, null, null, "1");
      isExist = cursor.getCount() > 0;

      if (isExist) {
        cursor.moveToFirst();
        // The _id is read as text and spliced into the update's where clause.
        userLocalId = cursor.getString(0);
      }
      cursor.close();

      if (!isExist) {
        ContentValues contentValues = new ContentValues();
        // Facebook entries carry no id or username here, so empty strings fill both columns.
        contentValues.put("social_id", "");
        contentValues.put("fullname", fullname);
        contentValues.put("username", "");
        contentValues.put("profilepic", profilepic);
        contentValues.put("status", status);
        // modified is left out of the insert, so the column default CURRENT_TIMESTAMP, which
        // SQLite writes in UTC, fills it, while created holds local time.
        contentValues.put("created", getDateTime());

        id = db.insert(DAO.TABLE_FACEBOOK, null, contentValues);
      } else {
        String where = " _id =" + userLocalId;

        ContentValues newValues = new ContentValues();
        newValues.put("status", status);
        newValues.put("modified", getDateTime());
        db.update(DAO.TABLE_FACEBOOK, newValues, where, null);
      }
    }

    return id;
  }

  // ***************************** TWITTER && INSTAGRAM *****************************//

  public long addSocialFollower(ArrayList<SocialUser> mArrFollowers, String table) {
    // Runs the same upsert as addFacebookFriend but keys on social_id and writes to the caller's
    // table. For example, with followers A (new), B (existing) and C (new), it inserts A, updates
    // B's status, inserts C, and returns C's row id.
    long id = 0;

    int t = mArrFollowers.size();
    for (int i = 0; i < t; i++) {
      String socialId = mArrFollowers.get(i).getSocialId();
      String username = mArrFollowers.get(i).getUsername();
      String profilepic = mArrFollowers.get(i).getProfilepic();
      String fullname = mArrFollowers.get(i).getFullname();
      String status = mArrFollowers.get(i).getStatus();

      // check if the user existe
      boolean isExist = false;
      String userLocalId = null;
      String[] columns = { "_id" };
      // Removed rows also match, so a returning follower gets its existing row reused.
      String selection = "social_id =?";
      String[] selectionArgs = { socialId };

      Cursor cursor = db.query(table, columns, selection, selectionArgs, null, null, null, "1");
      isExist = cursor.getCount() > 0;

      if (isExist) {
        cursor.moveToFirst();
        userLocalId = cursor.getString(0);
      }
      cursor.close();

      if (!isExist) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("social_id", socialId);
        contentValues.put("fullname", fullname);
        contentValues.put("username", username);
        contentValues.put("profilepic", profilepic);
        contentValues.put("status", status);
        contentValues.put("created", getDateTime());

        // If any NOT NULL column receives null, insert returns -1 and that value becomes the
        // result.
        id = db.insert(table, null, contentValues);
      } else {
        String where = " _id =" + userLocalId;

        ContentValues newValues = new ContentValues();
        newValues.put("status", status);
        newValues.put("modified", getDateTime());
        db.update(table, newValues, where, null);
      }
    }
    return id;
  }

  /**
   * Soft-deletes a user by setting status to "removed". A null id leaves where null, which marks
   * every row in the table. The result is the number of rows changed.
   */
  public long updateUserStatus(String userLocalId, String table) {
    String where = null;
    String[] whereArgs = null;
    if (userLocalId != null) {
      where = " _id =?";
      whereArgs = new String[] { userLocalId };
    }

    ContentValues newValues = new ContentValues();
    newValues.put("status", "removed");
    newValues.put("modified", getDateTime());

    return db.update(table, newValues, where, whereArgs);
  }

  /**
   * Returns users sorted by full name, optionally skipping removed ones. The seventh constructor
   * argument is passed as null because no count column is stored.
   */
  public ArrayList<SocialUser> getSocialUsers(String table, boolean withoutRemoved) {
    ArrayList<SocialUser> SocialList = new ArrayList<SocialUser>();
    Cursor cursor = null;
    String[] tableColumns = { "_id", "username", "profilepic", "social_id", "fullname", "status", "modified", "created" };

    if (withoutRemoved) {
      String selection = "status!=?";
      String[] selectionArgs = { "removed" };
      cursor = db.query(table, tableColumns, selection, selectionArgs, null, null, "fullname ASC");
    } else {
      cursor = db.query(table, tableColumns, null, null, null, null, "fullname ASC");
    }

    // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop is
    // skipped and an empty list is returned.
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      SocialUser mSocial = new SocialUser(String.valueOf(cursor.getInt(0)), cursor.getString(1), cursor.getString(2),
          cursor.getString(3), cursor.getString(4), cursor.getString(5), null, cursor.getString(6), cursor.getString(7));

      SocialList.add(mSocial);
      cursor.moveToNext();
    }
    cursor.close();

    return SocialList;
  }

  /**
   * Returns users with exactly the given status, newest modification first. Only the nullness of
   * limit is checked: any non-null value caps the result at 6 rows, so limit "20" still yields at
   * most 6.
   */
  public ArrayList<SocialUser> getFollowSocialUsers(String table, String status, String limit) {
    ArrayList<SocialUser> SocialList = new ArrayList<SocialUser>();

    String orderBY = "modified DESC";
    String[] tableColumns = { "_id", "username", "profilepic", "social_id", "fullname", "status", "modified", "created" };

    String selection = "status=?";
    String[] selectionArgs = { status };
    Cursor cursor = null;

    if (limit != null) {
      cursor = db.query(table, tableColumns, selection, selectionArgs, null, null, orderBY, "6");
    } else
      cursor = db.query(table, tableColumns, selection, selectionArgs, null, null, orderBY);

    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      SocialUser mSocial = new SocialUser(String.valueOf(cursor.getInt(0)), cursor.getString(1), cursor.getString(2),
          cursor.getString(3), cursor.getString(4), cursor.getString(5), null, cursor.getString(6), cursor.getString(7));

      SocialList.add(mSocial);
      cursor.moveToNext();
    }
    cursor.close();

    return SocialList;
  }

  /*************************** Global Functions ***************************************/
  private String getDateTime() {
    // The year-first, zero-padded pattern sorts as text in time order, which ORDER BY modified
    // relies on. A new formatter is built on each call because SimpleDateFormat is not
    // thread-safe.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    Date date = new Date();
    return dateFormat.format(date);
  }
}
