/*
 * Shows the signed-in Twitter account's new followers, lost followers and retweeters in three
 * photo grids, and opens a list screen for each. onCreate fills the follower grids from the local
 * table, rebuilds a TwitterSession from stored token values, then starts two independent
 * asynchronous chains. The follower chain pages through the follower list, stores unseen ids as
 * new and, after the last page, passes stored users missing from every page to updateUserStatus
 * before reloading both grids. The retweet chain picks the user's own tweets that have retweets,
 * fetches each tweet's retweeter ids in turn, counts them and resolves the distinct ids in one
 * lookup. Each chain keeps its progress in the activity's fields and starts its next request only
 * from the previous callback, so requests within a chain never overlap.
 */
package com.jalrozo;

import DBHelper.DAO;

import adapter.ListUsersAdapter;
import adapter.PhotoGridAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import model.DataWrapper;
import model.SocialUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter.MyTwitterApiClient;

import utils.Utils;

public class TwitterViewActivity extends ActionBarActivity {
    private DAO dao;
    private PhotoGridAdapter followAdapter,unfollowAdapter,retweetAdapter;
    private ArrayList<SocialUser> mNewFollowArray,mUnfollowArray;
    private GridView followGrid,unfollowGrid,imageRetweetGrid;
    ListUsersAdapter usersAdapter;

    /**
     * Counts follower pages whose callback has succeeded. After the first success it is 1, and
     * paging continues while it is at most 15, so at most 16 pages are requested.
     */
    private int twitterIndexCall=0;
    /**
     * Cursor for the next follower page. It starts as "-1" for the first request and is replaced
     * by each response's next_cursor_str, and the value "0" ends paging.
     */
    private String nextTwitterCursor="-1";
    /**
     * The followers of every page fetched so far, compared with the stored ones once paging ends.
     */
    private ArrayList<SocialUser> mArrFollower =new ArrayList<SocialUser>();

    /**
     * Ids of the user's own tweets with at least one retweet, used as a queue: the head is taken
     * and removed before each retweeter request.
     */
    ArrayList<Long> arrTweetIds =new ArrayList<Long>();
    /**
     * Retweeter ids from every queued tweet, one entry per tweet retweeted, so a user who
     * retweeted two tweets appears twice until the list is reduced to distinct ids.
     */
    ArrayList<String> arrIdsWhoRetweet =new ArrayList<String>();
    /**
     * Maps each retweeter id to its number of entries in arrIdsWhoRetweet. It is built only after
     * the last tweet's ids arrive, and the lookup callback reads it.
     */
    HashMap<String, Integer> frequencymap;
    /**
     * Users from the lookup, which the retweet button passes whole to the list screen.
     */
    ArrayList<SocialUser> mRetweetUsers =new ArrayList<SocialUser>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter);

        dao=new DAO(TwitterViewActivity.this);

        followGrid = (GridView)findViewById(R.id.imageFollowGrid);
        unfollowGrid = (GridView)findViewById(R.id.imageUnfollowGrid);
        imageRetweetGrid = (GridView)findViewById(R.id.imageRetweetGrid);

        // The grids are filled from the stored table first, so they show the last known state even
        // when no follower request runs. The same two queries run again when follower paging ends.
        mNewFollowArray=dao.getFollowSocialUsers(DAO.TABLE_TWITTER,"new","6");
        mUnfollowArray=dao.getFollowSocialUsers(DAO.TABLE_TWITTER,"removed","6");

        followAdapter=new PhotoGridAdapter(TwitterViewActivity.this,mNewFollowArray);
        followGrid.setAdapter(followAdapter);
        followAdapter.notifyDataSetChanged();

        unfollowAdapter=new PhotoGridAdapter(TwitterViewActivity.this,mUnfollowArray);
        unfollowGrid.setAdapter(unfollowAdapter);
        unfollowAdapter.notifyDataSetChanged();

        TwitterAuthToken authToken = new TwitterAuthToken(Utils.getData(TwitterViewActivity.this, "twitter_token"),
                Utils.getData(TwitterViewActivity.this, "twitter_secret"));
        // The stored id must be numeric text, or Long.parseLong throws and onCreate fails.
        long userId= Long.parseLong(Utils.getData(TwitterViewActivity.this, "twitter_user_id"));
        String userName= Utils.getData(TwitterViewActivity.this, "twitter_username");

        final TwitterSession session = new TwitterSession(authToken, userId,userName);

        // Only reload followers if at least 15 minutes passed since the last request
        Date date = new Date(System.currentTimeMillis());
        // The stored time must also be numeric text. With a last hit 20 minutes ago the difference
        // is 1,200,000 ms, which toMinutes turns into 20, so followers are fetched. A gap of 14
        // minutes 59 seconds truncates to 14 and skips the fetch.
        long lastHit=Long.parseLong(Utils.getData(TwitterViewActivity.this,"twitter_last_hit"));
        long difBetweenTwoDate=date.getTime()-lastHit;
        long diffMin=TimeUnit.MILLISECONDS.toMinutes(difBetweenTwoDate);

        if(diffMin>=15){
            getTwitterFollowers(session,nextTwitterCursor);
        }

        // The retweet chain runs on every creation, whatever the outcome of the 15-minute check.
        getRetweetersPost(session);

        findViewById(R.id.btnFollow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The follower buttons pass only the table name, so the list screen reads its
                // users from storage. Nothing opens while the matching list is empty.
                if(mNewFollowArray.size()>0){
                    Intent myIntent = new Intent(TwitterViewActivity.this, ListUsersActivity.class);
                    myIntent.putExtra("type", "New Followers");
                    myIntent.putExtra("db_table", DAO.TABLE_TWITTER);
                    startActivity(myIntent);
                }
            }
        });
        findViewById(R.id.btnUnFollow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mUnfollowArray.size()>0){
                    Intent myIntent = new Intent(TwitterViewActivity.this, ListUsersActivity.class);
                    myIntent.putExtra("type", "UnFollowers");
                    myIntent.putExtra("db_table", DAO.TABLE_TWITTER);
                    startActivity(myIntent);
                }
            }
        });
        findViewById(R.id.btnRetweet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retweet users are not stored in the table, so they travel in the intent, wrapped
                // in a DataWrapper.
                if(mRetweetUsers.size()>0){
                    Intent myIntent = new Intent(TwitterViewActivity.this, ListUsersActivity.class);
                    myIntent.putExtra("type", "Retweet");
                    myIntent.putExtra("data",new DataWrapper(mRetweetUsers));
                    startActivity(myIntent);
                }
            }
        });
    }

    private void getTwitterFollowers(final TwitterSession session, final String nextCursor) {
        MyTwitterApiClient api = new MyTwitterApiClient(session);
        api.getCustomService()
                .show(session.getUserId(), nextCursor, null, true, true, 200)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void success(Result<JsonObject> result) {
                        try {
                            JSONObject jsonResult = new JSONObject(result.data.toString());
                            // The cursor is saved on the field, and the recursive call below uses
                            // it.
                            nextTwitterCursor=jsonResult.getString("next_cursor_str");

                            JSONArray userJsonArr = jsonResult.getJSONArray("users");
                            for (int k = 0; k < userJsonArr.length(); k++) {
                                JSONObject jObject = userJsonArr.getJSONObject(k);
                                String username = jObject.getString("screen_name");
                                String fullname = jObject.getString("name");
                                String profilepic = jObject.getString("profile_image_url");
                                String twitterid = jObject.getString("id_str");

                                String status = "";
                                // A follower whose social id is not yet in the Twitter table is
                                // marked "new" and inserted right away, one row per call, while
                                // known followers keep an empty status. Because rows are inserted
                                // page by page, a follower repeated on a later page is already
                                // stored and is no longer counted as new.
                                boolean statusBool = dao.checkIfSocialIdExist(twitterid, DAO.TABLE_TWITTER);
                                if (!statusBool) {
                                    status = "new";
                                }
                                // The first argument is the position within this page, so it
                                // restarts at 0 on every page.
                                SocialUser mSocialUser = new SocialUser("" + k,username , profilepic,twitterid ,fullname,status ,null,null,null);

                                if(status.equals("new")){
                                    ArrayList<SocialUser> mArrNewFollower =new ArrayList<SocialUser>();
                                    mArrNewFollower.add(mSocialUser);

                                    dao.addSocialFollower(mArrNewFollower, DAO.TABLE_TWITTER);
                                }
                                // Every follower, new or known, joins mArrFollower for the final
                                // comparison.
                                mArrFollower.add(mSocialUser);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The counter advances even when parsing threw, so a page that fails to
                        // parse still counts toward the limit.
                        twitterIndexCall++;
                        // The next page is requested only from here, so pages are fetched strictly
                        // one after another. The chain ends after the 16th successful page or when
                        // the cursor is "0".
                        if(twitterIndexCall<=15&&!nextTwitterCursor.equals("0")){
                            getTwitterFollowers(session,nextTwitterCursor);
                        }else{
                            // Once paging ends, every stored follower whose social id does not
                            // appear in any page's list is passed to updateUserStatus.
                            if (mArrFollower.size() > 0) {
                                // Each stored follower is checked against all fetched ones by
                                // social id, and a match anywhere in the inner loop sets found.
                                ArrayList<SocialUser> oldArrFollowers = dao.getSocialUsers(DAO.TABLE_TWITTER, true);
                                for (SocialUser user1 : oldArrFollowers) {
                                    boolean found = false;
                                    for (SocialUser user2 : mArrFollower) {
                                        if (user1.getSocialId().equals(user2.getSocialId())) {
                                            found = true;
                                        }
                                    }
                                    if (!found) {
                                        dao.updateUserStatus(user1.getId(), DAO.TABLE_TWITTER);
                                    }
                                }
                            } else {
                                // No follower on any page takes this branch. It calls
                                // updateUserStatus with a null id, marking every stored row.
                                dao.updateUserStatus(null, DAO.TABLE_TWITTER);
                            }
                            // The table is reloaded after the updates so the grids reflect both
                            // the new rows and the changed statuses. Fresh adapters replace the
                            // earlier ones.
                            mNewFollowArray=dao.getFollowSocialUsers(DAO.TABLE_TWITTER,"new","6");
                            mUnfollowArray=dao.getFollowSocialUsers(DAO.TABLE_TWITTER,"removed","6");

                            followAdapter=new PhotoGridAdapter(TwitterViewActivity.this,mNewFollowArray);
                            followGrid.setAdapter(followAdapter);
                            followAdapter.notifyDataSetChanged();

                            unfollowAdapter=new PhotoGridAdapter(TwitterViewActivity.this,mUnfollowArray);
                            unfollowGrid.setAdapter(unfollowAdapter);
                            unfollowAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        // A failed page ends the chain: no further page, comparison or grid reload
                        // runs.
                        exception.printStackTrace();
                        Utils.showToast(TwitterViewActivity.this,"Please wait 15 minutes");
                    }
                });
    }
    private void getRetweetersPost(final TwitterSession session){

        MyTwitterApiClient api = new MyTwitterApiClient(session);
        // Requests the session user's timeline; only the tweets in this one response are examined.
        api.getTimelineService().show(session.getUserId(),true,true,15).enqueue(new Callback<JsonArray>() {
            @Override
            public void success(Result<JsonArray> resultArray) {
                try {
                    JSONArray jsonArryResult=new JSONArray(resultArray.data.toString());
                    for (int i=0;i<jsonArryResult.length();i++){
                        JSONObject obj =jsonArryResult.getJSONObject(i);
                        // Tweets marked as retweeted are skipped. The rest are queued only when
                        // their retweet_count is above zero.
                        boolean postIsRetweet= obj.getBoolean("retweeted");

                        if(!postIsRetweet){
                            int retweetCount=obj.getInt("retweet_count");
                            if(retweetCount>0){
                                // The id is read from id_str and parsed to a long.
                                arrTweetIds.add(Long.parseLong(obj.getString("id_str")));
                            }
                        }
                    }

                    // Starts the retweeter chain with the head of the queue. The id is passed by
                    // value before removal, so removing it right after is harmless. With no
                    // qualifying tweet the chain never starts and the retweet grid stays unset.
                    if(arrTweetIds.size()>0){
                        getRetweetersId(session,arrTweetIds.get(0));
                        arrTweetIds.remove(0);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            @Override
            public void failure(TwitterException exception) {
                exception.printStackTrace();
            }
        });
    }

    private void getRetweetersId(final TwitterSession session, Long tweetId){
        final MyTwitterApiClient api = new MyTwitterApiClient(session);
        // Requests the retweeter ids of one tweet.
        api.getTweetIdsService().show(tweetId, 200).enqueue(new Callback<JsonObject>() {
            @Override
            public void success(Result<JsonObject> result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.data.toString());
                    JSONArray idsArr = jsonObject.getJSONArray("ids");

                    for (int j = 0; j < idsArr.length(); j++) {
                        arrIdsWhoRetweet.add(idsArr.getString(j));
                    }

                    // While tweets remain queued, the next request is made from this callback, so
                    // only one runs at a time and the lookup starts only after the last tweet.
                    if (arrTweetIds.size() > 0) {
                        getRetweetersId(session, arrTweetIds.get(0));
                        arrTweetIds.remove(0);
                    } else {
                        frequencymap = new HashMap<String, Integer>();

                        // For retweeters [A] on one tweet and [A, B] on another, the map becomes
                        // A→2 and B→1.
                        for (String twitter_id : arrIdsWhoRetweet) {
                            if (frequencymap.containsKey(twitter_id)) {
                                frequencymap.put(twitter_id, frequencymap.get(twitter_id) + 1);
                            } else {
                                frequencymap.put(twitter_id, 1);
                            }
                        }

                        // Duplicates are dropped through a HashSet, which also loses the list's
                        // order. The per-user counts survive in frequencymap.
                        HashSet<String> hs = new HashSet<String>();
                        hs.addAll(arrIdsWhoRetweet);
                        arrIdsWhoRetweet.clear();
                        arrIdsWhoRetweet.addAll(hs);

                        // All distinct ids go into one comma-separated lookup request.
                        String userIds = TextUtils.join(",", arrIdsWhoRetweet);

                        api.getPeopleDetails().show(userIds,true).enqueue(new Callback<JsonArray>() {
                            @Override
                            public void success(Result<JsonArray> resultLookup) {
                                try {
                                    JSONArray jsonArrayResult=new JSONArray(resultLookup.data.toString());
                                    for (int m = 0; m < jsonArrayResult.length(); m++) {
                                        JSONObject jObject = jsonArrayResult.getJSONObject(m);

                                        String username = jObject.getString("screen_name");
                                        String fullname = jObject.getString("name");
                                        String profilepic = jObject.getString("profile_image_url");
                                        String twitterid = jObject.getString("id_str");
                                        String status = "";
                                        // The count comes from frequencymap, keyed by the id_str
                                        // in the lookup response.
                                        String nbOfRetweets =String.valueOf(frequencymap.get(twitterid));
                                        // The first argument is the user's position in the lookup
                                        // response.
                                        SocialUser mSocialUser = new SocialUser("" + m,username , profilepic,twitterid ,fullname,status,nbOfRetweets,null,null);
                                        mRetweetUsers.add(mSocialUser);
                                    }

                                    // A new adapter over the whole list replaces the grid's
                                    // adapter once all users are added.
                                    retweetAdapter=new PhotoGridAdapter(TwitterViewActivity.this,mRetweetUsers);
                                    imageRetweetGrid.setAdapter(retweetAdapter);
                                    retweetAdapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void failure(TwitterException exception) {
                                exception.printStackTrace();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(TwitterException exception) {
                exception.printStackTrace();
                // A failed tweet counts as one without retweeters, so the queued tweets and the
                // lookup still run.
                JsonObject noIds = new JsonObject();
                // The empty array under "ids" lets success parse without a JSONException. Without
                // it, success would throw before moving on to the next queued tweet.
                noIds.add("ids", new JsonArray());
                success(new Result<JsonObject>(noIds, null));
            }
        });
    }
}
