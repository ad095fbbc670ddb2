package com.ibm.de.ish.photo.gui.core.activities.history.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.utils.DateFormatUtils;
import com.ibm.de.ish.photo.gui.core.utils.ResourceStrings;
import com.ibm.de.ish.photo.sdk.model.BaseHistory;
import com.ibm.de.ish.photo.sdk.model.BriefsGroup;
import com.ibm.de.ish.photo.sdk.model.Submission;

import java.util.List;

/**
 * One row per history entry: a sent submission (titled by its info type, with its photo upload
 * progress) or a group of letters (titled by the subject of its first letter). Both show their
 * send date and mark unread replies. Shows the list it is given by reference.
 */
public class HistoryAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<? extends BaseHistory> history;

    public HistoryAdapter(Activity activity, List<? extends BaseHistory> history) {
        this.activity = activity;
        this.history = history;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return history != null ? history.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return history.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null || view.getTag() == null) {
            view = inflater.inflate(AppResources.LayoutIds.history_row, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(AppResources.ViewIds.history_row_title);
            holder.date = (TextView) view.findViewById(AppResources.ViewIds.history_row_date);
            holder.status = (TextView) view.findViewById(AppResources.ViewIds.history_row_status);
            holder.unread = view.findViewById(AppResources.ViewIds.history_row_unread);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        BaseHistory entry = history.get(position);
        if (entry != null) {
            holder.date.setText(DateFormatUtils.getInstance().formatMillis(entry.getSentTime(), "dd.MM.yyyy HH:mm"));
            if (entry instanceof Submission) {
                bindSubmission(holder, (Submission) entry);
            } else if (entry instanceof BriefsGroup) {
                bindLetterGroup(holder, (BriefsGroup) entry);
            }
        }
        return view;
    }

    private void bindSubmission(ViewHolder holder, Submission submission) {
        holder.title.setText(ResourceStrings.getInstance(activity).getHistoryTitle(submission.getInfoType()));
        // Only submissions with photos show how many of them are uploaded.
        if (submission.getPhotosCount() > 0) {
            holder.status.setText(activity.getString(AppResources.StringIds.history_row_photos_uploaded,
                    submission.getUploadedPhotosCount(), submission.getPhotosCount()));
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.status.setVisibility(View.GONE);
        }
        holder.unread.setVisibility(submission.hasUnreadMessages ? View.VISIBLE : View.INVISIBLE);
    }

    private void bindLetterGroup(ViewHolder holder, BriefsGroup group) {
        String subject = "";
        if (group.getBriefMessages() != null && !group.getBriefMessages().isEmpty()
                && group.getBriefMessages().get(0) != null) {
            subject = group.getBriefMessages().get(0).getSubject();
        }
        holder.title.setText(subject);
        holder.status.setVisibility(View.GONE);
        holder.unread.setVisibility(group.hasUnreadMessages ? View.VISIBLE : View.INVISIBLE);
    }

    public void updateAdapter(List<? extends BaseHistory> history) {
        this.history = history;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView title;
        TextView date;
        TextView status;
        View unread;
    }
}
