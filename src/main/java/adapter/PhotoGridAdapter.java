/*
 * Fills a grid with one thumbnail per SocialUser, loading each user's profilepic through Picasso.
 * A cell is inflated from row_grid only when no recycled view exists, and its ImageView is then
 * reached through a ViewHolder tag.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalrozo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import model.SocialUser;

/*************************************** Grid View *******************************************/

public class PhotoGridAdapter extends BaseAdapter {

  private Activity context;
  /**
   * Held by reference, so changes to the caller's list appear after notifyDataSetChanged.
   */
  private ArrayList<SocialUser> ImageArrayList;

  public PhotoGridAdapter(Activity activity, ArrayList<SocialUser> images) {
    this.context = activity;
    this.ImageArrayList = images;
  }

  @Override
  public int getCount() {
    return ImageArrayList.size();
  }

  @Override
  public SocialUser getItem(int position) {
    return ImageArrayList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    View row = convertView;
    final ViewHolder holder;

    if (row == null) {
      LayoutInflater inflater = context.getLayoutInflater();
      // Passing the parent with false applies the grid's layout params without attaching the row,
      // because the grid attaches it itself.
      row = inflater.inflate(R.layout.row_grid, parent, false);

      holder = new ViewHolder();
      holder.imgThumbnail = (ImageView) row.findViewById(R.id.imgViewGrid);
      row.setTag(holder);
    } else {
      holder = (ViewHolder) row.getTag();
    }

    SocialUser item = ImageArrayList.get(position);
    // Tagging the request with the activity lets Picasso pause or cancel all of this screen's
    // loads together; the launcher icon shows until the image arrives.
    Picasso.with(context).load(item.getProfilepic()).placeholder(R.drawable.ic_launcher).centerCrop().resize(150, 150).tag(context)
        .into(holder.imgThumbnail);

    return row;
  }

  static class ViewHolder {
    ImageView imgThumbnail;
  }
}
