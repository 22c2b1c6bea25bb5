/*
 * Feeds a list of VideoFile entries to a list view, one row per video showing its title and a
 * Glide thumbnail loaded from its file path. Rows are recycled through a ViewHolder tag that
 * remembers the video id the row last showed. A recycled row for the same video skips the image
 * reload. The list is held by reference, and removeItem and setItems notify observers after
 * changing it.
 */
package app.media.list;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.syremex.fplusemultipleaccountsforfacebook.R;

import app.account.model.VideoFile;

import java.io.File;
import java.util.ArrayList;

public final class MediaListAdapter extends BaseAdapter
{
    private final Activity activity;
    private final LayoutInflater inflater;

    private ArrayList<VideoFile> items;


    public MediaListAdapter (
            final Activity activity,
            final ArrayList<VideoFile> items)
    {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
    }

    /**
     * Removes by equals(); if the item is absent the list is unchanged, but observers are still
     * notified.
     */
    public void removeItem (VideoFile item) {

        items.remove ( item );

        notifyDataSetChanged ();

    }

    public void setItems (final ArrayList<VideoFile> items)
    {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount () {
        return this.items.size();
    }

    @Override
    public VideoFile getItem (int position)
    {
        return this.items.get(position);
    }

    @Override
    public long getItemId (int position)
    {
        // The MediaStore id is the row id. getView compares it against the id cached in the
        // recycled row.
        return this.items.get(position).getId();
    }

    /**
     * A new row is inflated and its views are cached in a ViewHolder. A recycled row whose holder
     * id matches the video only gets its title refreshed. Otherwise the id is updated, the old
     * image is cleared and Glide loads the file.
     */
    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        final VideoFile video = this.getItem(position);
        ViewHolder holder;

        if (convertView == null)
        {
            convertView = this.inflater.inflate(R.layout.listitem, parent,false);
            holder = new ViewHolder();

            holder.displayName = (TextView) convertView.findViewById (R.id.media_display_name);
            holder.thumbnail = (ImageView) convertView.findViewById (R.id.media_thumbnail);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();

            if (holder.itemId == video.getId())
            {
                holder.displayName.setText(video.getTitle());
                return convertView;
            }
        }

        holder.itemId = video.getId();

        final TextView displayName = holder.displayName;
        final ImageView thumbnail = holder.thumbnail;

        displayName.setText(video.getTitle());

        // Cleared so that a recycled row does not show the previous video's image while the new
        // one loads.
        thumbnail.setImageBitmap(null);

        // Using the application context ties the Glide request to the app rather than to this
        // activity's lifecycle.
        final RequestBuilder<Drawable> rb
            = Glide.with(activity.getApplicationContext())
                .load(Uri.fromFile(new File(video.getPath()))
        );

        rb.thumbnail (0.1f);
        rb.into (thumbnail);

        return convertView;
    }

    /**
     * A fresh holder's itemId is 0 until getView sets it.
     */
    private static class ViewHolder
    {
        long itemId;
        ImageView thumbnail;
        TextView displayName;
    }
}
