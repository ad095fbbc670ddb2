/*
 * Turns a list of messages into rows that show a subject, short text, sent date and time, and a
 * type icon. getView either reuses a row whose tag holds a ViewHolder, or inflates a new row,
 * fills a holder through initItems and tags the row with it. Messages flagged as dummy are first
 * rewritten with the texts for the adapter's info type, or with default texts and type 10 when any
 * of these is missing, and are then drawn like real messages. The shared currentHolder field
 * points at the holder of the row last passed through getView.
 */
package com.ibm.de.ish.photo.gui.core.fragments.submission.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.details.messages.utils.MessageImageByType;
import com.ibm.de.ish.photo.gui.core.utils.DateFormatUtils;
import com.ibm.de.ish.photo.gui.core.utils.ResourceStrings;
import com.ibm.de.ish.photo.sdk.network.bo.BoMessage;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

import java.util.List;

public class SubmissionNewsFragmentAdapter extends BaseAdapter
{
	private List<BoMessage> messages;

	private LayoutInflater inflater;

	private ViewHolder currentHolder;

	private Activity activity;

	private int infoType;

	public SubmissionNewsFragmentAdapter(Activity _activity, List<BoMessage> _messages, int infoType)
	{
		activity = _activity;
		messages = _messages;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.infoType = infoType;
	}

	@Override
	public int getCount()
	{
		// The list must not be null; the fragment only builds this adapter for a non-empty list.
		return messages.size();
	}

	@Override
	public Object getItem(int position)
	{
		return messages.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Uses the position as the id, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row without a tag is treated as new and inflated again.
		if (convertView != null && convertView.getTag() != null)
		{
			currentHolder = (ViewHolder) convertView.getTag();

		}

		else
		{
			// Inflated with a null parent, so the row root's layout parameters are not resolved
			// against the list.
			convertView = inflater.inflate(AppResources.LayoutIds.submission_news_fragment_row, null);
			currentHolder = new ViewHolder();
			// initItems writes into currentHolder, so the new holder has to be assigned first.
			initItems(convertView);
			convertView.setTag(currentHolder);
		}

		BoMessage messagee = messages.get(position);

		// A null entry leaves a recycled row showing whatever it last held.
		if (messagee != null)
		{
			bindMessage(currentHolder, messagee);
		}

		return convertView;
	}

	private void bindMessage(ViewHolder holder, BoMessage message)
	{
		if (holder != null && message != null)
		{
			if (message.isDummy())
			{
				bindDummyMessage(holder, message);
			}
			else
			{
				fillRow(holder, message);
			}
		}
	}

	// Fills a placeholder message with the texts for the info type, or with defaults if any are missing
	private void bindDummyMessage(ViewHolder holder, BoMessage message)
	{

		// Checks currentHolder rather than the holder argument; getView passes the same object. A
		// row without an icon view leaves both the message and the row untouched.
		if (currentHolder.imageView != null)
		{
			String subject = ResourceStrings.getInstance(activity).getSubjectInfoType(infoType);
			String shortMessage = ResourceStrings.getInstance(activity).getShortMessageInfoType(infoType);
			String detailedMsg = ResourceStrings.getInstance(activity).getDetailedMessageInfoType(infoType);
			// The local infoType holds the icon type looked up for the field this.infoType, and a
			// lookup result of -1 is treated as a missing icon.
			int infoType = ResourceStrings.getInstance(activity).getIconInfoType(this.infoType);

			// The message in the list is changed in place, so the fragment's click handler later
			// reads these texts too. The default branch sets no detailed text, so the message
			// keeps whatever detailed text it had before.
			if (StrUtils.isNullOrEmpty(subject) || StrUtils.isNullOrEmpty(shortMessage) || StrUtils.isNullOrEmpty(detailedMsg) || infoType == -1)
			{
				String defaultSubject = activity.getString(AppResources.StringIds.subject_info_type_default);
				message.setSubject(defaultSubject);
				String defaultMessage = activity.getString(AppResources.StringIds.short_message_info_type_default);
				message.setShortMsg(defaultMessage);
				int defaultType = 10;
				message.setType(defaultType);
				fillRow(holder, message);
			}
			else
			{
				message.setSubject(subject);
				message.setShortMsg(shortMessage);
				message.setDetailedMsg(detailedMsg);
				message.setType(infoType);
				fillRow(holder, message);
			}
		}
	}

	private void fillRow(ViewHolder holder, BoMessage message)
	{
		holder.message.setText(message.getShortMsg());
		holder.titleMessage.setText(message.getSubject());
		// Formats the same timestamp twice, once as day.month.year and once as 24-hour
		// hour:minute.
		String date = DateFormatUtils.getInstance().formatMillis(message.getSentTimestamp(), "dd.MM.yyyy");
		String hour = DateFormatUtils.getInstance().formatMillis(message.getSentTimestamp(), "HH:mm");
		holder.date.setText(date);
		holder.hour.setText(hour);
		// The icon depends on both the message type and its read state.
		MessageImageByType.getInstance(activity).setImageType(holder.imageView, message.getType(), message.getIsRead());
	}

	public void initItems(View rootView)
	{
		// Does nothing when no holder exists yet, which is why getView creates the holder before
		// calling this method.
		if (rootView != null && currentHolder != null)
		{
			currentHolder.date = (TextView) rootView.findViewById(AppResources.ViewIds.date_lable);
			currentHolder.hour = (TextView) rootView.findViewById(AppResources.ViewIds.hour_lable);
			currentHolder.imageView = (ImageView) rootView.findViewById(AppResources.ViewIds.iconNews);
			currentHolder.message = (TextView) rootView.findViewById(AppResources.ViewIds.message);
			currentHolder.titleMessage = (TextView) rootView.findViewById(AppResources.ViewIds.subject);
			currentHolder.newsRow = (LinearLayout) rootView.findViewById(AppResources.ViewIds.parentNewsLayout);
		}
	}

	/**
	 * A non-static inner class, so each holder keeps a reference to its adapter.
	 */
	public class ViewHolder
	{
		public TextView date, hour;

		public ImageView imageView;

		public TextView message, titleMessage;

		public LinearLayout newsRow;
	}

}
