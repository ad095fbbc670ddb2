package com.ibm.de.ish.photo.gui.core.activities.service.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.service.model.ServiceListModel;
import com.ibm.de.ish.photo.gui.core.error.ErrorHandler;
import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.de.ish.photo.sdk.callbacks.CountCallback;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;

import java.util.List;

/**
 * List adapter for service rows that caches each row's child views in a ViewHolder stored as the
 * view tag.
 */
public class ServiceListAdapter extends BaseAdapter {

    private Activity activity;
    private List<ServiceListModel> models;
    private LayoutInflater inflater;

    /**
     * Returns "" for a null entry. A position outside the list still throws.
     */
    public String getKey(int position){
        final ServiceListModel model = models.get(position);
        return (model != null) ? model.getKey() : "";
    }

    class ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView badgeView;
    }

    public ServiceListAdapter(Activity activity, List<ServiceListModel> models) {
        this.activity = activity;
        this.models = models;
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int index) {
        return models.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        // A recycled row must carry a ViewHolder tag, because this method only sets tags of that
        // type.
        if (view == null) {
            view = inflater.inflate(AppResources.LayoutIds.service_list_row, parent, false);
            holder = new ViewHolder();
            findRowViews(view, holder);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ServiceListModel model = models.get(position);

        // A null model leaves a recycled row showing the content it had before.
        if (model != null) {

            bindRow(holder, model);
            final String key = getKey(position);
            updateNewsletterBadge(holder, model);
        }

        return view;
    }

    /**
     * Updates the source for the adapter and notifies the adapter to update the views accordingly.
     * @param models - new list of ServiceListModel objects
     */
    public void updateAdapter(List<ServiceListModel> models){
        // The list is stored as given, not copied.
        this.models = models;
        notifyDataSetChanged();

    }

    /**
     * Finds all the relevant views that need to be modified per row.
     * @param view the inflated model view
     * @param holder helper class for view recycling
     */
    private void findRowViews(View view, ViewHolder holder) {
        if (holder != null && view != null){
            holder.iconView = view.findViewById(AppResources.ViewIds.service_row_icon);
            holder.titleView = view.findViewById(AppResources.ViewIds.service_row_title);
            holder.badgeView = view.findViewById(AppResources.ViewIds.service_newsletter_count);
        }
    }

    private void bindRow(ViewHolder holder, ServiceListModel row) {

        // The holder's views must have been found, because their setters are called without
        // checks.
        if (holder != null) {
            int itemIcon = row.getItemIcon();
            String itemTitle = row.getItemTitle();

            holder.iconView.setImageResource(itemIcon);
            holder.titleView.setText(itemTitle);

        }
    }

    /**
     * Tries to safely show the amount of New messages that the user didn't read.
     * @param holder - The underlying holder
     * @param serviceListModel - The ServiceListModel
     */
    private void updateNewsletterBadge(ViewHolder holder, ServiceListModel serviceListModel) {
        // The key must be non-null here. Only the newsletter row asks for an unread count.
        if(serviceListModel.getKey().equals("NEWSLETTER_KEY")){
            // A count request is sent every time the newsletter row is bound. The reply updates
            // whatever row this holder belongs to when it arrives.
            PhotoSDK.getInstance().getUnreadInfoMessagesCount(new CountCallback() {
                @Override
                public void onFailure(PhotoSdkException e) {
                    ErrorHandler.getInstance().handleSdkException(activity, e);
                }

                @Override
                public void onSuccess(Response<Integer> response) {
                    // A null response or body leaves the badge as it was.
                    if (response != null && response.getBody() != null) {

                        // A count of 0 hides the badge. Any other value is shown as text.
                        if (response.getBody() == 0)
                            holder.badgeView.setVisibility(View.GONE);
                        else {
                            holder.badgeView.setVisibility(View.VISIBLE);
                            holder.badgeView.setText(response.getBody().toString());
                        }
                    }
                }
            });
        } else {
            // Needed because a recycled view may still show a badge from the newsletter row.
            holder.badgeView.setVisibility(View.GONE);
        }
    }
}
