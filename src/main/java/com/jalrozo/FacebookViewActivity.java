/*
 * Shows two photo grids of Facebook contacts read from a local table through DAO, one for entries
 * with status "new" and one for "removed", and buttons that open ListUsersActivity for either
 * group. onCreate first fills both grids from stored rows, then sends an asynchronous Graph "me"
 * request for invitable friends. Its callback stores names not yet in the table as new, passes
 * stored users missing from the reply to updateUserStatus, then reloads both lists and replaces
 * the adapters. The button handlers read the list fields, so after the callback they test the
 * refreshed lists.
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
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.gson.Gson;

import java.util.ArrayList;

import model.SocialUser;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookViewActivity extends ActionBarActivity {

	private PhotoGridAdapter friendsAdapter, unfriendsAdapter;
	private GridView friendGrid, unfriendGrid;
	ListUsersAdapter usersAdapter;
	private DAO dao;
	AccessToken accessToken;
	private ArrayList<SocialUser> mNewFriendsArray, mUnfriendsArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised before the current token is read, and the token is used below to
		// build the Graph request.
		FacebookSdk.sdkInitialize(getApplicationContext());
		accessToken = AccessToken.getCurrentAccessToken();
		setContentView(R.layout.activity_facebook);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Facebook");
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		dao = new DAO(FacebookViewActivity.this);

		friendGrid = (GridView) findViewById(R.id.imageFriendGrid);
		unfriendGrid = (GridView) findViewById(R.id.imageUnfriendGrid);

		// Grids are filled from stored data at once, so something shows before the network reply
		// arrives.
		mNewFriendsArray = dao.getFollowSocialUsers(DAO.TABLE_FACEBOOK,
				"new", "6");
		mUnfriendsArray = dao.getFollowSocialUsers(DAO.TABLE_FACEBOOK,
				"removed", "6");

		friendsAdapter = new PhotoGridAdapter(FacebookViewActivity.this,
				mNewFriendsArray);
		friendGrid.setAdapter(friendsAdapter);
		friendsAdapter.notifyDataSetChanged();

		unfriendsAdapter = new PhotoGridAdapter(FacebookViewActivity.this,
				mUnfriendsArray);
		unfriendGrid.setAdapter(unfriendsAdapter);
		unfriendsAdapter.notifyDataSetChanged();

		findViewById(R.id.btnFriends).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The list screen opens only when the group shown here is non-empty;
						// otherwise a click does nothing.
						if (mNewFriendsArray.size() > 0) {
							Intent myIntent = new Intent(
									FacebookViewActivity.this,
									ListUsersActivity.class);
							myIntent.putExtra("type", "New Friends");
							// The table name is passed along with the group label so the list
							// screen reads the same table.
							myIntent.putExtra("db_table", DAO.TABLE_FACEBOOK);
							startActivity(myIntent);
						}
					}
				});

		findViewById(R.id.btnUnFriend).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (mUnfriendsArray.size() > 0) {
							Intent myIntent = new Intent(
									FacebookViewActivity.this,
									ListUsersActivity.class);
							myIntent.putExtra("type", "UnFriends");
							myIntent.putExtra("db_table", DAO.TABLE_FACEBOOK);
							startActivity(myIntent);
						}
					}
				});

		GraphRequest request = GraphRequest.newMeRequest(accessToken,
				new GraphRequest.GraphJSONObjectCallback() {

					@Override
					public void onCompleted(JSONObject object,
							GraphResponse graphResponse) {
						// Any failure in reading the reply, such as a missing "invitable_friends"
						// object, lands in the outer catch, which skips both the stale check and
						// the grid refresh.
						try {
							ArrayList<SocialUser> mArrFriend = new ArrayList<SocialUser>();
							JSONObject graphObject = graphResponse
									.getJSONObject();
							JSONObject invitableFriendsObject = graphObject
									.getJSONObject("invitable_friends");
							JSONArray dataArray = invitableFriendsObject
									.getJSONArray("data");
							for (int i = 0; i < dataArray.length(); i++) {
								// A malformed entry only skips itself; the loop goes on with the
								// next index.
								try {
									JSONObject objects = dataArray
											.getJSONObject(i);
									String str_id = objects.getString("id");
									String str_name = objects.getString("name");
									JSONObject picture_obj = objects
											.getJSONObject("picture");
									String str_url = picture_obj
											.getJSONObject("data").getString(
													"url");
									// Status stays empty when the name is already stored, so only
									// unseen names are written to the table.
									String status = "";
									boolean statusBool = dao
											.checkIfNameExist(str_name,
													DAO.TABLE_FACEBOOK);
									if (!statusBool) {
										status = "new";
									}
									// The loop index becomes the id, so ids follow reply order
									// rather than any stored key.
									SocialUser mSocialUser = new SocialUser(""
											+ i, "", str_url, str_id, str_name,
											status, null, null, null);
									if (status.equals("new")) {
										ArrayList<SocialUser> mArrNewFriend = new ArrayList<SocialUser>();
										Gson gs = new Gson();
										String user = gs.toJson(mSocialUser);
										Log.d("--user-new", user);
										mArrNewFriend.add(mSocialUser);
										dao.addFacebookFriend(mArrNewFriend);

									}

									mArrFriend.add(mSocialUser);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// The stale check runs only when the reply held at least one friend,
							// so an empty list never passes stored users to updateUserStatus.
							if (mArrFriend.size() > 0) {
								ArrayList<SocialUser> oldArrFollowers = dao
										.getSocialUsers(DAO.TABLE_FACEBOOK,
												true);
								// Matching is by full name, not Facebook id, so two friends with
								// one name count as one. Example: stored A and B, reply B and C
								// gives C stored as new and A's id passed to updateUserStatus.
								for (SocialUser user1 : oldArrFollowers) {
									boolean found = false;
									for (SocialUser user2 : mArrFriend) {
										if (user1.getFullname().equals(
												user2.getFullname()))
											found = true;
									}

									if (!found) {
										Gson gs = new Gson();
										String user = gs.toJson(user1);
										Log.d("--user-removed", user);

										dao.updateUserStatus(user1.getId(),
												DAO.TABLE_FACEBOOK);
									}
								}
							}
							// Lists are read again after the writes above, so the grids show the
							// results of this reply.
							mNewFriendsArray = dao.getFollowSocialUsers(
									DAO.TABLE_FACEBOOK, "new", "6");
							mUnfriendsArray = dao.getFollowSocialUsers(
									DAO.TABLE_FACEBOOK, "removed", "6");

							friendsAdapter = new PhotoGridAdapter(
									FacebookViewActivity.this, mNewFriendsArray);
							friendGrid.setAdapter(friendsAdapter);
							friendsAdapter.notifyDataSetChanged();

							unfriendsAdapter = new PhotoGridAdapter(
									FacebookViewActivity.this, mUnfriendsArray);
							unfriendGrid.setAdapter(unfriendsAdapter);
							unfriendsAdapter.notifyDataSetChanged();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		Bundle parameters = new Bundle();
		parameters
				.putString("fields",
						"invitable_friends.limit(5000){first_name,last_name,name,picture,id}");
		request.setParameters(parameters);
		request.executeAsync();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Up closes this screen and returns to the one below it.
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
