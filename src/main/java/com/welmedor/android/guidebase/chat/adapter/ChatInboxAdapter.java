/*
 * Feeds a list view with one row per conversation in the chat inbox. Each row shows the other
 * participant, the last message with its relative time, a status label and an unread marker.
 * addData replaces and sorts the whole list, and checkForNewMessage flags one held conversation as
 * unread; both call notifyDataSetChanged so the list redraws. getView inflates or reuses a row,
 * caches its child views in a ViewHolder tag and passes it to bindData. bindData picks the
 * counterpart by comparing the signed-in user's id with the conversation owner's id, and
 * parseStatus uses the same comparison to choose status text.
 */
package com.welmedor.android.guidebase.chat.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.picasso.CircleTransform;
import com.welmedor.android.guidebase.common.utils.DateTimeUtils;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.common.views.ViewUtils;
import com.welmedor.android.guidebase.core.volley.usersession.UserSession;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ChatMessage;
import com.welmedor.android.guidebase.model.entities.rest.conversation.Conversation;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ConversationUser;
import com.welmedor.android.guidebase.model.entities.rest.conversation.MessagingType;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatInboxAdapter extends BaseAdapter {

	private final Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * Colors are resolved once here so binding a row does no resource lookups. Gray and white
	 * alternate the row backgrounds, mine shaft and silver chalice mark unread versus read text,
	 * and red and green color the status labels.
	 */
	private final int mColorWhite;
	private final int mColorGray;
	private final int mSilverChalice;
	private final int mMineShaft;
	private final int mSunriseRed;
	private final int mAcceptedGreen;
	private final List<Conversation> mDataSource;
	/**
	 * Signed-in user's id, read once at construction and narrowed to int. It is compared with each
	 * conversation owner's id to decide whose side a row is drawn from.
	 */
	private final int mUserId;

	public ChatInboxAdapter(@NonNull final Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mUserId = (int) UserSession.getInstance().getId();

		mColorWhite = context.getResources().getColor(R.color.white);
		mColorGray = context.getResources().getColor(R.color.guides_list_light_gray);
		mSilverChalice = context.getResources().getColor(R.color.silverChalice);
		mMineShaft = context.getResources().getColor(R.color.mineShaft);
		mSunriseRed = context.getResources().getColor(R.color.sunrise_red);
		mAcceptedGreen = context.getResources().getColor(R.color.iconfont_ok_green);

		mDataSource = new ArrayList<Conversation>();
	}

	/**
	 * Replaces the current rows with the given conversations and sorts them with the conversation
	 * overview comparator. A null list is ignored and keeps the old rows, while an empty list
	 * clears the inbox.
	 */
	public void addData(final List<Conversation> data) {
		if (data != null) {
			mDataSource.clear();
			mDataSource.addAll(data);
			Collections.sort(mDataSource, Conversation.CHAT_OVERVIEW_COMPARATOR);

			notifyDataSetChanged();
		}
	}

	@Override
	public boolean isEmpty() {
		return mDataSource.isEmpty();
	}

	@Override
	public int getCount() {
		return mDataSource.size();
	}

	@Override
	public Conversation getItem(final int position) {
		// Positions at or past the count return null instead of throwing, and getView checks for
		// that before binding.
		return position >= getCount() ? null : mDataSource.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int i, View convertView, final ViewGroup viewGroup) {
		final ViewHolder holder;

		// A new row is inflated and its child views are looked up once; a recycled row brings its
		// cached ViewHolder in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_chat_inbox_active, viewGroup, false);

			holder = new ViewHolder();
			initViewHolder(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Conversation mItem = getItem(i);

		if (mItem != null) {
			bindData(holder, mItem);
		}

		// The background is set on every call because recycled rows keep their previous color:
		// position 0 is gray, 1 white, 2 gray and so on.
		if (i % 2 == 0) {
			convertView.setBackgroundColor(mColorGray);
		} else {
			convertView.setBackgroundColor(mColorWhite);
		}
		return convertView;
	}

	/**
	 * When the signed-in user owns the conversation, the row shows the explorer's name, avatar and
	 * verified badge with the silver border. Otherwise it shows the owner's, with the solid
	 * border.
	 */
	private void bindData(final ViewHolder holder, final Conversation item) {
		final ConversationUser mGuide = item.getOwner();
		final ConversationUser mExplorer = item.getExplorer();

		if (mUserId == mGuide.getId()) {
			holder.Title.setText(ViewUtils.formatName(mExplorer));
			final String mImage;
			if (mExplorer.getAvatar() != null) {
				mImage = mExplorer.getAvatar().getOriginalImage();
			} else {
				// Without an avatar, a fixed literal is passed to Picasso instead of an image URL,
				// and the placeholder drawable is shown while Picasso loads.
				mImage = "empty";
			}

			if (mExplorer.isVerified()) {
				holder.VerifiedIcon.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
				// shift between verified and unverified users.
				holder.VerifiedIcon.setVisibility(View.INVISIBLE);
			}
			// Loading the Image
			Picasso.with(mContext).load(mImage).placeholder(R.drawable.user_thumbnail_small).resize(100, 100).centerCrop().transform(new CircleTransform()).into(holder.Image);

			// This is false here because the person shown is the explorer; the flag describes the
			// displayed counterpart, not the signed-in user.
			setUserIsGuide(holder, false);
		} else {

			holder.Title.setText(ViewUtils.formatName(mGuide));
			final String mImage;
			if (mGuide.getAvatar() != null) {
				mImage = mGuide.getAvatar().getOriginalImage();
			} else {
				mImage = "empty";
			}

			if (mGuide.isVerified()) {
				holder.VerifiedIcon.setVisibility(View.VISIBLE);
			} else {
				holder.VerifiedIcon.setVisibility(View.INVISIBLE);
			}
			// Loading the Image
			Picasso.with(mContext).load(mImage).placeholder(R.drawable.user_thumbnail_small).resize(100, 100).centerCrop().transform(new CircleTransform()).into(holder.Image);

			setUserIsGuide(holder, true);
		}

		holder.Message.setText(item.getLast_message());
		// Multiplying by 1000L treats the stored date as seconds and turns it into milliseconds in
		// long arithmetic, so 1,500,000,000 becomes 1,500,000,000,000 without int overflow.
		holder.Date.setText(DateTimeUtils.getRelativeTimeSpan(item.getLast_message_date() * 1000L));

		final int mStatus = item.getStatus();
		parseStatus(holder, mStatus, mGuide, mExplorer);

		final boolean hasUnreadMessages = item.hasUnreadMessages();
		setMessageActive(holder, hasUnreadMessages);
	}

	private void parseStatus(final ViewHolder holder, final int status, final ConversationUser mGuide, final ConversationUser mExplorer) {
		// The gray default is applied first because recycled rows keep their last color. The
		// regular, adjust-details and unknown cases set no color of their own.
		holder.Status.setTextColor(mSilverChalice);

		switch (status) {
		case MessagingType.REGULAR_MESSAGE:
			holder.Status.setText("");
			break;
		// For booking requests, the owner sees a received label and the other participant sees a
		// sent label, both in green.
		case MessagingType.EXPLORER_OFFER_LISTING:
			if (mUserId == mGuide.getId()) {
				holder.Status.setText(R.string.booking_request_received);
				holder.Status.setTextColor(mAcceptedGreen);
			} else {
				holder.Status.setText(R.string.booking_request_sent);
				holder.Status.setTextColor(mAcceptedGreen);
			}
			break;
		case MessagingType.EXPLORER_OFFER_TRIP:
			if (mUserId == mGuide.getId()) {
				holder.Status.setText(R.string.booking_request_received);
				holder.Status.setTextColor(mAcceptedGreen);
			} else {
				holder.Status.setText(R.string.booking_request_sent);
				holder.Status.setTextColor(mAcceptedGreen);
			}
			break;
		case MessagingType.GUIDE_OFFER_LISTING:
		case MessagingType.GUIDE_OFFER_TRIP:
			if (mUserId == mGuide.getId()) {
				holder.Status.setText(R.string.offer_sent);
				holder.Status.setTextColor(mAcceptedGreen);
			} else {
				holder.Status.setText(R.string.chat_offer_received);
				holder.Status.setTextColor(mAcceptedGreen);
			}
			break;
		case MessagingType.EXPLORER_ACCEPTED:
			holder.Status.setText(R.string.offer_accepted);
			holder.Status.setTextColor(mAcceptedGreen);
			break;
		case MessagingType.EXPLORER_CANCELED:
			holder.Status.setText(R.string.trip_canceled);
			holder.Status.setTextColor(mSunriseRed);
			break;
		case MessagingType.GUIDE_CANCELED:
			holder.Status.setText(R.string.trip_canceled);
			holder.Status.setTextColor(mSunriseRed);
			break;
		case MessagingType.GUIDE_REJECT:
			holder.Status.setText(R.string.request_rejected);
			holder.Status.setTextColor(mSunriseRed);
			break;
		case MessagingType.GUIDE_ADJUST_OFFER:
			holder.Status.setText(R.string.offer_sent);
			holder.Status.setTextColor(mAcceptedGreen);
			break;
		// In the payment states the owner still sees offer sent. Only the other participant sees
		// pending or failed, and failure is shown in red.
		case MessagingType.PAYMENT_PENDING:
			if (mUserId == mGuide.getId()) {
				holder.Status.setText(R.string.offer_sent);
				holder.Status.setTextColor(mAcceptedGreen);
			} else {
				holder.Status.setText(R.string.payment_pending);
				holder.Status.setTextColor(mAcceptedGreen);
			}
			break;
		case MessagingType.PAYMENT_FAILED:
			if (mUserId == mGuide.getId()) {
				holder.Status.setText(R.string.offer_sent);
				holder.Status.setTextColor(mAcceptedGreen);
			} else {
				holder.Status.setText(R.string.payment_failed);
				holder.Status.setTextColor(mSunriseRed);
			}
			break;
		case MessagingType.READY:
			holder.Status.setText(R.string.offer_accepted);
			holder.Status.setTextColor(mAcceptedGreen);
			break;
		case MessagingType.FINISHED:
			holder.Status.setText(R.string.tour_completed);
			holder.Status.setTextColor(mAcceptedGreen);
			break;
		case MessagingType.GUIDE_ADJUST_DETAILS:
			holder.Status.setText(R.string.offer_details_adjusted);
			break;
		default:
			holder.Status.setText("");
			break;
		}
	}

	/**
	 * Looks up each child by id once per inflated row. The verified badge is a text view, and the
	 * red dot and border are plain views.
	 */
	private void initViewHolder(final ViewHolder holder, final View convertView) {

		holder.Title = (TypefaceTextView) convertView.findViewById(R.id.content_chat_list_item_guide_title);
		holder.Date = (TypefaceTextView) convertView.findViewById(R.id.content_chat_list_item_guide_time);
		holder.Message = (TypefaceTextView) convertView.findViewById(R.id.content_chat_list_item_guide_message);
		holder.Status = (TypefaceTextView) convertView.findViewById(R.id.content_chat_list_item_guide_status);
		holder.VerifiedIcon = (TypefaceTextView) convertView.findViewById(R.id.content_chat_list_item_guide_image_verified);

		holder.Image = (ImageView) convertView.findViewById(R.id.content_chat_list_item_guide_image);

		holder.RedDot = convertView.findViewById(R.id.content_chat_list_item_red_dot);
		holder.Border = convertView.findViewById(R.id.content_chat_list_item_guide_border);
	}

	/**
	 * Unread rows get dark message and date text with the red dot shown. Read rows get gray text
	 * and a hidden dot that still takes its space.
	 */
	private void setMessageActive(final ViewHolder holder, final boolean isActive) {
		if (isActive) {
			holder.Message.setTextColor(mMineShaft);
			holder.Date.setTextColor(mMineShaft);
			holder.RedDot.setVisibility(View.VISIBLE);
		} else {
			holder.Message.setTextColor(mSilverChalice);
			holder.Date.setTextColor(mSilverChalice);
			holder.RedDot.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A guide counterpart gets the solid border drawable; anyone else gets the silver one.
	 */
	private void setUserIsGuide(final ViewHolder holder, final boolean isGuide) {
		if (isGuide) {
			holder.Border.setBackgroundResource(R.drawable.solid_border);
		} else {
			holder.Border.setBackgroundResource(R.drawable.solid_border_silver);
		}
	}

	/**
	 * Matches by comparing the string form of each conversation id with the message's conversation
	 * id and flags only the first match as unread. The list is redrawn even when no conversation
	 * matches.
	 */
	public void checkForNewMessage(@NonNull final ChatMessage chatMessage) {
		// mark conversation as unread
		for (final Conversation conversation : mDataSource) {
			if (String.valueOf(conversation.getId()).equals(chatMessage.getConversationId())) {
				conversation.setUnread(1);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public TypefaceTextView Title;
		public TypefaceTextView Date;
		public TypefaceTextView Message;
		public TypefaceTextView Status;
		public TypefaceTextView VerifiedIcon;
		public ImageView Image;
		public View RedDot;
		public View Border;
	}

}
