/*
 * Supplies thumbnail cells for a GridView from a list of Photo objects. getView inflates a cell
 * only when no recycled view is given, caching its ImageView together with the height and
 * background it was inflated with in a Holder kept as the view tag. Every bind then sets the image
 * and restyles the cell by position: the last cell gets the inflated background and a fixed 90dp
 * height, all others get a frame border and the inflated height. updateAdapter swaps the list and
 * asks the grid to redraw.
 */
package com.ibm.de.ish.photo.gui.core.activities.submission.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.sdk.model.Photo;

import java.util.List;

public class SubmissionGridAdapter extends BaseAdapter {
    private Activity activity;
    private List<Photo> photos;
    private LayoutInflater inflater;

    /**
     * Keeps a reference to the caller's list rather than a copy of its elements, and resolves the
     * inflater once for all later getView calls.
     */
    public SubmissionGridAdapter(Activity activity, List<Photo> photos) {
        this.activity = activity;
        this.photos = photos;

        this.inflater = (LayoutInflater) this.activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * {@inheritDoc}
     */
    public int getCount() {
        return photos.size();
    }

    /**
     * {@inheritDoc}
     */
    public Object getItem(int position) {
        return photos.get(position);
    }

    /**
     * {@inheritDoc}
     */
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        View rowView = convertView;
        if (convertView == null) {
            rowView = inflater.inflate(AppResources.LayoutIds.submission_gridview_item, parent, false);
            holder = new Holder();
            bindImageView(holder, rowView);
            // The inflated height and background are captured before any restyling, because a
            // recycled cell may later be shrunk or bordered and must be restorable to these
            // values.
            holder.defaultHeight = holder.imageView.getLayoutParams().height;
            holder.defaultBackground = holder.imageView.getBackground();
            rowView.setTag(holder);
        } else {
            holder = (Holder) rowView.getTag();
        }

        // A missing thumbnail clears the image so a recycled cell does not keep showing an earlier
        // photo.
        if ((photos != null) && (photos.get(position).getThumbnail() != null)) {
            holder.imageView.setImageBitmap(photos.get(position).getThumbnail());
        } else {
            holder.imageView.setImageDrawable(null);
        }

        // row border
        if (position != photos.size() - 1) {
            holder.imageView.setBackgroundResource(AppResources.DrawableIds.photos_frame_border);
        } else {
            holder.imageView.setBackgroundDrawable(holder.defaultBackground);
        }

        // resize last cell
        if (position == photos.size() - 1) {
            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            // The fixed height is 90dp converted to pixels, e.g. density 2.0 gives 180px; other
            // cells are reset so a recycled former last cell does not stay at that size.
            params.height = (int) (90 * activity.getResources().getDisplayMetrics().density);
            holder.imageView.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            params.height = holder.defaultHeight;
            holder.imageView.setLayoutParams(params);
        }

        return rowView;
    }

    private void bindImageView(Holder holder, View rowView) {
        if ((holder != null) && (rowView != null)) {
            holder.imageView = (ImageView) rowView.findViewById(AppResources.ViewIds.image);
        }
    }

    /**
     * Replaces the list reference and notifies observers so the grid rebinds every visible cell.
     */
    public void updateAdapter(List<Photo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    /**
     * Per-cell cache stored as the row view's tag so reuse skips findViewById and keeps the cell's
     * original height and background.
     */
    public class Holder {
        public ImageView imageView;
        public int defaultHeight;
        public Drawable defaultBackground;
    }
}
