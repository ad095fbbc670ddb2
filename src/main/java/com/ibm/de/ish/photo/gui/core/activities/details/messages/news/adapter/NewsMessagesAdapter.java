/*
 * Turns a list of BoMessage into list rows showing subject, short text, sent date, sent time and
 * an icon picked by type and read state. getView inflates a row only when no tagged view can be
 * reused; it stores a ViewHolder as the tag and binds the message at that position. updateAdapter
 * swaps in a new list reference and triggers a redraw.
 */
package com.ibm.de.ish.photo.gui.core.activities.details.messages.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.details.messages.utils.MessageImageByType;
import com.ibm.de.ish.photo.gui.core.utils.DateFormatUtils;
import com.ibm.de.ish.photo.sdk.network.bo.BoMessage;

import java.util.List;

public class NewsMessagesAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private List<BoMessage> messages;
	
	/**
	 * Shared across getView calls: getView assigns it before calling initItems, which fills
	 * whatever this field holds.
	 */
	private ViewHolder holder;
public NewsMessagesAdapter(Activity activity, List<BoMessage> messages) {
		this.activity = activity;
		this.messages = messages;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	private void bindMessage(ViewHolder holder, BoMessage message) {
		if(holder != null && message != null){

			// The same sent timestamp is formatted twice, once as day.month.year and once as
			// 24-hour hour:minute.
			final String date = DateFormatUtils.getInstance().formatMillis(message.getSentTimestamp(), "dd.MM.yyyy");
			final String time = DateFormatUtils.getInstance().formatMillis(message.getSentTimestamp(), "HH:mm");

			holder.message.setText(message.getShortMsg());
			holder.subject.setText(message.getSubject());
			holder.date.setText(date);
			holder.time.setText(time);
			
			MessageImageByType.getInstance(activity).setImageType(holder.imageView, message.getType(), message.getIsRead());
		}
	}
	
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int i) {
		return messages.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is the row position, not the message's own id.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// A recycled view without a tag is treated like no view and inflated again, so the cast in
		// the else branch always finds a ViewHolder.
		if (view == null || view.getTag() == null) {
			view = inflater.inflate(AppResources.LayoutIds.submission_news_fragment_row, null);
			holder = new ViewHolder();

			initItems(view);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (messages != null) {
			BoMessage message = messages.get(i);
			if (message != null) {
				bindMessage(holder, message);
			}
		}

		return view;
	}
	
	public void initItems(View view){
		// Does nothing unless holder was assigned before the call.
		if (view != null && holder != null){
			holder.date = (TextView) view.findViewById(AppResources.ViewIds.date_lable);
			holder.time = (TextView) view.findViewById(AppResources.ViewIds.hour_lable);
			
			holder.imageView = 	(ImageView) view.findViewById(AppResources.ViewIds.iconNews);
			holder.message = (TextView) view.findViewById(AppResources.ViewIds.message);
			holder.subject = (TextView) view.findViewById(AppResources.ViewIds.subject);
		}
	}
	
	/**
	 * Keeps the given reference without copying it, so later changes to that list show up on the
	 * next redraw.
	 */
	public void updateAdapter(List<BoMessage> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}
	
	public class ViewHolder {
		public TextView date, time;
		public ImageView imageView;
		public TextView message, subject;
	}
}
