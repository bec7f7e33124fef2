/*
 * Shows an Instagram summary screen with four photo grids: new followers, lost followers, users
 * who liked the user's posts and users who commented on them. onCreate first fills the two
 * follower grids from the database, then starts two background requests. The follower request's
 * callback writes new followers, updates users no longer returned and reloads both follower grids.
 * The feed request's callback collects likers and queues the ids of commented posts in the shared
 * mFeedIdsArray, which getUserComments then drains one request at a time. Buttons open
 * ListUsersActivity with either a table name or the collected users.
 */
package com.jalrozo;

import DBHelper.DAO;

import adapter.ListUsersAdapter;
import adapter.PhotoGridAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import custom.AsyncResponse;

import instagram.instagramAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import model.DataWrapper;
import model.SocialUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

public class InstagramViewActivity extends ActionBarActivity {

    AccessToken accessToken;
    private GridView followGrid, unfollowGrid, imageLikesGrid, imageCommentsGrid;
    /**
     * Follower lists come from the DAO and are never null here. The likers and comments lists stay
     * null until the feed callback creates them, which is why the Likes and Comments buttons check
     * for null.
     */
    private ArrayList<SocialUser> mNewFollowArray, mUnfollowArray, mLikersArray, mCommentsArray;
    private PhotoGridAdapter followAdapter, unfollowAdapter, likesAdapter, commentsAdapter;
    ListUsersAdapter usersAdapter;
    private DAO dao;
    /**
     * Post ids still waiting for a comments request. The feed callback fills it, and each request
     * takes ids from the front, one id per request.
     */
    private ArrayList<String> mFeedIdsArray = new ArrayList<String>();
    /**
     * Read from stored data in onCreate and passed unchanged to every request, along with
     * instaUserId.
     */
    String token;
    String instaUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before AccessToken.getCurrentAccessToken is read on the next
        // line.
        FacebookSdk.sdkInitialize(getApplicationContext());
        accessToken = AccessToken.getCurrentAccessToken();
        setContentView(R.layout.activity_instagram);

        ActionBar actionBar = getSupportActionBar();
        // Setting the text
        actionBar.setTitle("Instagram");

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        token = Utils.getData(this, "insta_token");
        instaUserId = Utils.getData(this, "insta_userid");

        dao = new DAO(this);
        followGrid = (GridView) findViewById(R.id.imageInstaFollowGrid);
        unfollowGrid = (GridView) findViewById(R.id.imageInstaUnfollowGrid);
        imageLikesGrid = (GridView) findViewById(R.id.imageLikesGrid);
        imageCommentsGrid = (GridView) findViewById(R.id.imageCommentsGrid);

        // Loads stored users with status "new" and "removed", passing "6" as the third argument.
        // The callback reloads with the same value, while ListUsersActivity passes null there.
        mNewFollowArray = dao.getFollowSocialUsers(DAO.TABLE_INSTAGRAM, "new", "6");
        mUnfollowArray = dao.getFollowSocialUsers(DAO.TABLE_INSTAGRAM, "removed", "6");

        // The grids are filled from the database right away, so they show stored data while the
        // network requests run.
        followAdapter = new PhotoGridAdapter(this, mNewFollowArray);
        followGrid.setAdapter(followAdapter);
        followAdapter.notifyDataSetChanged();

        unfollowAdapter = new PhotoGridAdapter(this, mUnfollowArray);
        unfollowGrid.setAdapter(unfollowAdapter);
        unfollowAdapter.notifyDataSetChanged();

        findViewById(R.id.btnFollow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping with an empty list does nothing. Only the type and table name are sent
                // because the list screen reloads these users from the database itself.
                if (mNewFollowArray.size()>0){
                    Intent myIntent = new Intent(InstagramViewActivity.this, ListUsersActivity.class);
                    myIntent.putExtra("type", "New Followers");
                    myIntent.putExtra("db_table", DAO.TABLE_INSTAGRAM);
                    startActivity(myIntent);
                }
            }
        });
        findViewById(R.id.btnUnFollow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUnfollowArray.size()>0) {
                    Intent myIntent = new Intent(InstagramViewActivity.this, ListUsersActivity.class);
                    myIntent.putExtra("type", "UnFollowers");
                    myIntent.putExtra("db_table", DAO.TABLE_INSTAGRAM);
                    startActivity(myIntent);
                }
            }
        });
        findViewById(R.id.btnLikes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the list is only filled once the feed request has finished
                if (mLikersArray != null && mLikersArray.size()>0){
                    Intent myIntent = new Intent(InstagramViewActivity.this, ListUsersActivity.class);
                    myIntent.putExtra("type", "Likes");
                    // Likers are never stored in the database, so the list travels inside the
                    // intent wrapped in a DataWrapper.
                    myIntent.putExtra("data", new DataWrapper(mLikersArray));
                    startActivity(myIntent);
                }
            }
        });
        findViewById(R.id.btnComments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCommentsArray != null && mCommentsArray.size()>0) {
                    Intent myIntent = new Intent(InstagramViewActivity.this, ListUsersActivity.class);
                    myIntent.putExtra("type", "Comments");
                    myIntent.putExtra("data", new DataWrapper(mCommentsArray));
                    startActivity(myIntent);
                }
            }
        });

        // The option string picks the request type, and the same local variable is reused for the
        // feed request below.
        String myoption = "getUserFollowers";
        instagramAsyncTask followersTask = new instagramAsyncTask(this, token, instaUserId, "", myoption,new AsyncResponse(){

            @Override
            public void processFinish(String json) {
                try {
                    JsonParser parser = new JsonParser();
                    parser.parse(json);
                    JSONObject jsonObject = new JSONObject(json);
                    // If "status" is missing or the JSON is malformed, the catch blocks only print
                    // the stack trace. The follower grids then keep what was loaded from the
                    // database.
                    String status = jsonObject.getString("status");

                    String username,fullname,profilepic;
                    ArrayList<SocialUser> mArrInstaFollowers = new ArrayList<>();
                    Log.d("---json--", json);
                    if (status.equals("ok")){
                        // Extract the JSONArray
                        JSONArray arrUsers = jsonObject.getJSONArray("users");
                        for(int index = 0; index< arrUsers.length(); index++) {
                            JSONObject jObject = arrUsers.getJSONObject(index);
                            username = jObject.getString("username");
                            fullname = jObject.getString("full_name");
                            profilepic = jObject.getString("profile_pic_url");
                            String instagramId = jObject.getString("pk");
                            // Users already in the table keep the response status ("ok") on the
                            // in-memory object. Only unknown ids become "new" and are written at
                            // once, each through its own single-element list passed to
                            // addSocialFollower.
                            String userStatus = status;
                            if(!dao.checkIfSocialIdExist(instagramId, DAO.TABLE_INSTAGRAM)){
                                userStatus = "new";
                            }
                            SocialUser mSocialUser = new SocialUser(""+index, username, profilepic, instagramId, fullname, userStatus, null, null, null);
                            if (userStatus.equals("new")){
                                ArrayList<SocialUser> mArrNewFollower = new ArrayList<>();
                                mArrNewFollower.add(mSocialUser);
                                dao.addSocialFollower(mArrNewFollower, DAO.TABLE_INSTAGRAM);
                            }
                            mArrInstaFollowers.add(mSocialUser);
                        }
                        // Each user returned by getSocialUsers whose social id is absent from the
                        // fetched list is updated by its row id. Example: stored A, B, C and
                        // fetched A, C, D gives B updated, while D was already added as new in the
                        // loop above.
                        if (mArrInstaFollowers.size()>0){
                            for (SocialUser user1:dao.getSocialUsers(DAO.TABLE_INSTAGRAM,true)){
                                boolean found = false;
                                for (SocialUser user2:mArrInstaFollowers){
                                    if (user1.getSocialId().equals(user2.getSocialId())){
                                        found = true;
                                    }
                                }
                                if(!found){
                                    Gson gs = new Gson();
                                    String user = gs.toJson(user1);
                                    Log.d("--user-removed", user);
                                    dao.updateUserStatus(user1.getId(), DAO.TABLE_INSTAGRAM);
                                }
                            }
                        }
                        else{
                            // An empty follower list takes this path. Null is passed as the id, so
                            // every stored row is marked removed.
                            dao.updateUserStatus(null, DAO.TABLE_INSTAGRAM);
                        }
                        // The lists are reloaded after the writes, so the grids reflect both the
                        // inserted rows and the status updates.
                        mNewFollowArray = dao.getFollowSocialUsers(DAO.TABLE_INSTAGRAM, "new", "6");
                        mUnfollowArray = dao.getFollowSocialUsers(DAO.TABLE_INSTAGRAM, "removed", "6");

                        followAdapter = new PhotoGridAdapter(InstagramViewActivity.this, mNewFollowArray);
                        followGrid.setAdapter(followAdapter);
                        followAdapter.notifyDataSetChanged();

                        unfollowAdapter = new PhotoGridAdapter(InstagramViewActivity.this, mUnfollowArray);
                        unfollowGrid.setAdapter(unfollowAdapter);
                        unfollowAdapter.notifyDataSetChanged();

                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        // Both requests are started back to back. Neither callback reads the fields the other one
        // writes, so their completion order does not matter.
        followersTask.execute();


        myoption = "getUserFeeds";
        instagramAsyncTask instagramFeedTask = new instagramAsyncTask(this, token, instaUserId, "", myoption,new AsyncResponse(){

            @Override
            public void processFinish(String json) {
                try {
                    JsonParser parser = new JsonParser();
                    parser.parse(json);
                    JSONObject jsonObject = new JSONObject(json);
                    String status = jsonObject.getString("status");

                    String username,socialId,fullname,profilepic, feedId;
                    // Both lists are replaced before any comments request starts. getUserComments
                    // therefore always appends to a non-null mCommentsArray.
                    mLikersArray = new ArrayList<>();
                    mCommentsArray = new ArrayList<SocialUser>();

                    if (status.equals("ok")){
                        // Extract the JSONArray
                        JSONArray jsonArrFeeds = jsonObject.getJSONArray("items");
                        for (int k = 0; k<jsonArrFeeds.length(); k++){
                            JSONObject itemObject = jsonArrFeeds.getJSONObject(k);
                            // A likers array is read only from items with a positive like_count.
                            // For comments the item supplies only comment_count and its id, so the
                            // users come from a separate request.
                            if (itemObject.getInt("like_count") > 0) {
                                JSONArray likers = itemObject.getJSONArray("likers");
                                for (int m=0; m<likers.length(); m++){
                                    JSONObject likersObject = likers.getJSONObject(m);
                                    username = likersObject.getString("username");
                                    socialId = likersObject.getString("pk");
                                    fullname = likersObject.getString("full_name");
                                    profilepic = likersObject.getString("profile_pic_url");

                                    // Every liker starts with a count of "1", and duplicates are
                                    // merged below. The local id is m, the position within that
                                    // item's likers, so the same id repeats across items.
                                    SocialUser mSocialUser = new SocialUser(""+m, username, profilepic, socialId, fullname, null, "1", null, null);
                                    mLikersArray.add(mSocialUser);
                                }
                            }
                            if (itemObject.getInt("comment_count") > 0) {
                                feedId = itemObject.getString("id");
                                // Each commented item is queued here; the comments requests run
                                // one after another once the loop is done.
                                mFeedIdsArray.add(feedId);
                            }
                        }
                        // Only the first request is started here. The rest of the queue is drained
                        // by getUserComments' own callback.
                        if (mFeedIdsArray.size() > 0) {
                            getUserComments(mFeedIdsArray.get(0));
                            mFeedIdsArray.remove(0);
                        }

                        // Counts how many entries each social id has across all items, so a user
                        // who liked three posts maps to 3.
                        HashMap<String, Integer> frequencyLikesmap = new HashMap<String, Integer>();
                        for (SocialUser socialObj: mLikersArray) {
                            if (frequencyLikesmap.containsKey(socialObj.getSocialId())) {
                                frequencyLikesmap.put(socialObj.getSocialId(), frequencyLikesmap.get(socialObj.getSocialId()) + 1);
                            } else {
                                frequencyLikesmap.put(socialObj.getSocialId(), 1);
                            }
                        }
                        // Keeps the first entry for each id, sets its count from the map and
                        // removes later duplicates. j-- rechecks the index that shifted down.
                        // Example: ids A, B, A, A gives map A=3, B=1; i=0 removes both later A
                        // entries, leaving A with "3" and B with "1".
                        for(int i=0; i<mLikersArray.size(); i++){
                            for (int j=i+1; j<mLikersArray.size(); j++){
                                if (mLikersArray.get(i).getSocialId().equals(mLikersArray.get(j).getSocialId())){
                                    mLikersArray.get(i).setNb(String.valueOf(frequencyLikesmap.get(mLikersArray.get(i).getSocialId())));
                                    mLikersArray.remove(j);
                                    j--;
                                }
                            }

                        }

                        likesAdapter = new PhotoGridAdapter(InstagramViewActivity.this, mLikersArray);
                        imageLikesGrid.setAdapter(likesAdapter);
                        likesAdapter.notifyDataSetChanged();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        instagramFeedTask.execute();
    }

    /**
     * Requests the comments of one post, passing feedId where the other requests pass the user id.
     * The callback appends the commenters, then starts the next queued id if one remains, so only
     * one comments request is open at a time. The last response merges duplicates and fills the
     * comments grid. A response without status "ok", or a parse error, ends the chain and leaves
     * the comments grid unset.
     */
    private void getUserComments(String feedId) {
        String myoption = "getMediaComments";
        instagramAsyncTask instagramFeedTask = new instagramAsyncTask(this, token, feedId, "", myoption,new AsyncResponse(){

            @Override
            public void processFinish(String json) {
                try {
                    JsonParser parser = new JsonParser();
                    parser.parse(json);
                    JSONObject jsonObject = new JSONObject(json);
                    String status = jsonObject.getString("status");

                    String username,socialId,fullname,profilepic;

                    if (status.equals("ok")){
                        // Extract the JSONArray
                        JSONArray commentsArray = jsonObject.getJSONArray("comments");
                        for(int m=0; m<commentsArray.length(); m++){
                            JSONObject commentObject = commentsArray.getJSONObject(m);
                            // The commenter's details are nested under "user" in each comment
                            // object.
                            JSONObject mCommentObject = commentObject.getJSONObject("user");
                            username = mCommentObject.getString("username");
                            socialId = mCommentObject.getString("pk");
                            fullname = mCommentObject.getString("full_name");
                            profilepic = mCommentObject.getString("profile_pic_url");
                            SocialUser mSocialUser = new SocialUser(""+m, username, profilepic, socialId, fullname, null, "1", null, null);
                            mCommentsArray.add(mSocialUser);
                        }
                        if (mFeedIdsArray.size()>0){
                            getUserComments(mFeedIdsArray.get(0));
                            mFeedIdsArray.remove(0);
                        }else{
                            Log.d("--mCommentsArray--", ""+mCommentsArray.toString());
                            // Uses the same count-and-merge as the likers. A user with comments on
                            // three posts, or three comments on one post, ends up as one entry
                            // with a count of "3".
                            HashMap<String, Integer> frequencyCommentsmap = new HashMap<String, Integer>();
                            for (SocialUser socialObj: mCommentsArray) {
                                if (frequencyCommentsmap.containsKey(socialObj.getSocialId())) {
                                    frequencyCommentsmap.put(socialObj.getSocialId(),frequencyCommentsmap.get(socialObj.getSocialId()) + 1);
                                }else {
                                    frequencyCommentsmap.put(socialObj.getSocialId(), 1);
                                }
                            }
                            for(int i=0; i<mCommentsArray.size(); i++){
                                for (int j=i+1; j<mCommentsArray.size(); j++){
                                    if (mCommentsArray.get(i).getSocialId().equals(mCommentsArray.get(j).getSocialId())){
                                        mCommentsArray.get(i).setNb(String.valueOf(frequencyCommentsmap.get(mCommentsArray.get(i).getSocialId())));
                                        mCommentsArray.remove(j);
                                        j--;
                                    }
                                }
                            }
                            commentsAdapter = new PhotoGridAdapter(InstagramViewActivity.this, mCommentsArray);
                            imageCommentsGrid.setAdapter(commentsAdapter);
                            commentsAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        instagramFeedTask.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up button closes this screen and returns to whichever activity started it. The
            // event is still passed to super.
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
