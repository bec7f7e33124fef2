/*
 * Defines the schema the DAO relies on. The Twitter and Instagram tables require every text
 * column, the Facebook table gives social_id no type and makes username optional, and the photo
 * table stores a required path with an optional online id.
 */
package DBHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates one database file holding the three tables and the photo table, at schema version 1.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

  public SQLiteHelper(Context context) {
    // Raising the version number here makes SQLiteOpenHelper call onUpgrade on devices that
    // already have the file.
    super(context, "social_stats_fb", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {

    // created has no default and is filled by the DAO, while modified falls back to
    // CURRENT_TIMESTAMP in UTC.
    String TableSQL_TWITTER = "CREATE TABLE " + DAO.TABLE_TWITTER + " ( " + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "social_id" + " TEXT NOT NULL,  " + "fullname" + " TEXT NOT NULL, " + "username" + " TEXT NOT NULL, " + "profilepic"
        + " TEXT NOT NULL, " + "status" + " TEXT NOT NULL,  " + "modified" + " DATETIME DEFAULT CURRENT_TIMESTAMP,  "
        + "created DATETIME);";

    String TableSQL_INSTAGRAM = "CREATE TABLE " + DAO.TABLE_INSTAGRAM + " ( " + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "social_id" + " TEXT NOT NULL, " + "fullname" + " TEXT NOT NULL, " + "username" + " TEXT NOT NULL, " + "profilepic"
        + " TEXT NOT NULL, " + "status" + " TEXT NOT NULL,  " + "modified" + " DATETIME DEFAULT CURRENT_TIMESTAMP,  "
        + "created DATETIME);";

    // Declared without a type, social_id accepts any value, including null, with no type affinity.
    String TableSQL_FACEBOOK = "CREATE TABLE " + DAO.TABLE_FACEBOOK + " ( " + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "social_id" + " ,"
        + "fullname" + " TEXT NOT NULL, " + "username" + " TEXT, " + "profilepic" + " TEXT NOT NULL, " + "status"
        + " TEXT NOT NULL,  " + "modified" + " DATETIME DEFAULT CURRENT_TIMESTAMP,  " + "created DATETIME);";

    String TableSQL_PHOTO = "CREATE TABLE " + DAO.TABLE_PHOTO + " ( " + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "path" + " TEXT NOT NULL, " + "online_photo_id" + " TEXT);";

    db.execSQL(TableSQL_FACEBOOK);
    db.execSQL(TableSQL_INSTAGRAM);
    db.execSQL(TableSQL_TWITTER);
    db.execSQL(TableSQL_PHOTO);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Runs the same CREATE TABLE statements used on a fresh install, without dropping the existing
    // tables first.
    onCreate(db);
  }

}
