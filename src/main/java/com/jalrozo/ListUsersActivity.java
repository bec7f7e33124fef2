/*
 * Lists users for a category chosen by the "type" extra. Follower categories are read from the
 * database table named in "db_table", with status "new" or "removed". "Likes", "Comments" and
 * "Retweet" take their users from the serialized DataWrapper in the "data" extra. The type string
 * also becomes the upper-cased action bar title and is handed to the adapter.
 */
package com.jalrozo;

import DBHelper.DAO;

import adapter.ListUsersAdapter;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;

import model.DataWrapper;
import model.SocialUser;

public class ListUsersActivity extends ActionBarActivity {

    private DAO dao;
    private ListView lvUsers;
    private String title, dbTable;
    ListUsersAdapter usersAdapter;
    private ArrayList<SocialUser> usersArrayList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list);

        dao = new DAO(this);
        lvUsers = (ListView) findViewById(R.id.lv_users);

        // Callers are expected to send extras, because title is used unconditionally further down.
        if (getIntent().getExtras() != null) {
            title = getIntent().getExtras().getString("type");
            dbTable = getIntent().getExtras().getString("db_table");
            // The three intent-carried types are matched exactly, and every other title is treated
            // as a follower category.
            if (!title.equals("Retweet") && !title.equals("Comments") && !title.equals("Likes")) {
                String status = "new";
                // This match ignores case, so "UnFollowers" from the Instagram screen maps to
                // "removed". "New Followers" falls through to "new", and null is passed as the
                // third argument where the Instagram screen passes "6".
                if (title.toLowerCase().equals("unfollowers") || title.toLowerCase().equals("unfriends")){
                    status = "removed";
                }
                usersArrayList = dao.getFollowSocialUsers(dbTable, status, null);
            } else {
                DataWrapper dw = (DataWrapper) getIntent().getSerializableExtra("data");
                usersArrayList = dw.getUsers();
            }
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title.toUpperCase());

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The adapter gets the title as well as the users.
        usersAdapter = new ListUsersAdapter(this, usersArrayList, title);
        lvUsers.setAdapter(usersAdapter);
        usersAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up button finishes this screen and returns to the caller.
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
