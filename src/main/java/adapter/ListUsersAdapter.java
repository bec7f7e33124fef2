/*
 * Shows a list of SocialUser rows built from row_user, each with a full name, an optional
 * @username, an optional count labelled by the title, and a rounded avatar loaded by Picasso.
 * Inflated rows are reused through a ViewHolder kept in the view's tag.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrozo.R;
import com.squareup.picasso.Picasso;

import custom.RoundedTransformation;

import java.util.ArrayList;

import model.SocialUser;

public class ListUsersAdapter extends ArrayAdapter<SocialUser> {
  String onlineAlbumId;
  boolean shared;

  /**
   * One holder field is shared across getView calls and reassigned on every call, so it only
   * refers to the row currently being bound.
   */
  ViewHolder holder = null;
  private Activity context;
  private ArrayList<SocialUser> usersArrayList;
  String title;

  public ListUsersAdapter(Activity activity, ArrayList<SocialUser> arrayUsersList, String _title) {
    // The list is not passed to the superclass. Because getCount and getItem read usersArrayList
    // directly, calling add or clear on the adapter does not change what is shown.
    super(activity, R.layout.row_user);
    this.context = activity;
    this.usersArrayList = arrayUsersList;
    title = _title;
  }

  @Override
  public int getCount() {
    return usersArrayList.size();
  }

  @Override
  public SocialUser getItem(int position) {
    return usersArrayList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.row_user, null);
      holder = new ViewHolder();

      holder.txtFullname = (TextView) convertView.findViewById(R.id.tvfullname);
      holder.ivAvatarImage = (ImageView) convertView.findViewById(R.id.ivAvatarImage);
      holder.tvUsername = (TextView) convertView.findViewById(R.id.tvUsername);
      holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    holder.txtFullname.setText(getItem(position).getFullname());

    // getUsername must not return null; an empty username skips the "@" label.
    if (!getItem(position).getUsername().isEmpty())
      holder.tvUsername.setText("@" + getItem(position).getUsername());

    // The label is chosen by a case-insensitive title match: "Likes" gives "like(s)", "Comments"
    // gives "comment(s)", and any other title gives "tweet(s)". For example, nb "3" with title
    // "likes" shows "3 like(s)".
    String status = "tweet(s)";
    if (title.toLowerCase().equals("likes"))
      status = "like(s)";
    else if (title.toLowerCase().equals("comments"))
      status = "comment(s)";

    if (getItem(position).getNb() != null)
      holder.tvCount.setText(getItem(position).getNb() + " " + status);

    // profilepic must not be null; an empty path skips the load, and otherwise the image is
    // center-cropped to 150x150 and then rounded.
    String ImgPath = usersArrayList.get(position).getProfilepic();
    if (!ImgPath.isEmpty())
      Picasso.with(context).load(ImgPath).placeholder(R.drawable.ic_launcher).centerCrop().resize(150, 150)
          .transform(new RoundedTransformation()).into(holder.ivAvatarImage);

    return convertView;
  }

  private class ViewHolder {
    TextView txtFullname;
    TextView tvUsername;
    TextView tvCount;

    ImageView ivAvatarImage;
  }

}
