/*
 * Feeds a list view with the messages of one conversation, re-sorted with the chat message
 * comparator after every load, append or single add. getItemViewType puts each message into one of
 * 14 row types. Type 0 is a regular message sent by the signed-in user, type 1 is one from the
 * other participant, and types 2 to 13 are booking, offer, payment and trip events that share one
 * system-message layout. getView inflates the layout for the type, caches its views in a matching
 * holder, and fills it from the message. It also uses the owner, explorer and explorer image,
 * which are set through setters that trigger a redraw.
 */
package com.welmedor.android.guidebase.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmedor.android.guidebase.R;
import com.welmedor.android.guidebase.common.picasso.CircleTransform;
import com.welmedor.android.guidebase.common.utils.DateTimeUtils;
import com.welmedor.android.guidebase.common.views.TypefaceTextView;
import com.welmedor.android.guidebase.core.volley.prefs.CorePreferences;
import com.welmedor.android.guidebase.model.entities.rest.Avatar;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ChatMessage;
import com.welmedor.android.guidebase.model.entities.rest.conversation.ConversationUser;
import com.welmedor.android.guidebase.model.entities.rest.conversation.MessagingType;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversationAdapter extends BaseAdapter {

	private final Context mContext;
	private final LayoutInflater mInflater;
	private final List<ChatMessage> mDataSource;
	/**
	 * Signed-in user's id from core preferences. It is compared with the sender id to split own
	 * and other messages, and with the explorer id for failed payments.
	 */
	private final int mUserId;

	/**
	 * The owner's and explorer's names fill the system-message texts. Both start as placeholder
	 * users named Guide and Explorer, so getFirst_name always has an object to call before the
	 * real users arrive.
	 */
	private ConversationUser mGuide;
	private ConversationUser mExplorer;
	/**
	 * Avatar source for every type 1 row. It keeps its fixed literal until a non-null avatar is
	 * set.
	 */
	private String mExplorerImage = "empty";

	public ConversationAdapter(final Context context) {
		mContext = context;
		mDataSource = new ArrayList<ChatMessage>();
		mUserId = CorePreferences.getUserId(context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mGuide = new ConversationUser("Guide", "");
		mExplorer = new ConversationUser("Explorer", "");

	}

	/**
	 * Null arguments are replaced by the same placeholders the constructor uses, so these fields
	 * never become null.
	 */
	public void setOwnerAndExplorer(final ConversationUser owner, final ConversationUser explorer) {
		mGuide = owner;
		mExplorer = explorer;

		if (mGuide == null) {
			mGuide = new ConversationUser("Guide", "");
		}
		if (mExplorer == null) {
			mExplorer = new ConversationUser("Explorer", "");
		}

		notifyDataSetChanged();
	}

	/**
	 * A null avatar is ignored: the previous image is kept and no redraw happens.
	 */
	public void setExplorerImage(Avatar avatar) {
		if (avatar != null) {
			mExplorerImage = avatar.getOriginalImage();
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the list only when data holds at least one message. Null or empty input keeps the
	 * current messages, so this method cannot clear the conversation.
	 */
	public void addAll(final List<ChatMessage> data) {
		if (data != null && !data.isEmpty()) {
			mDataSource.clear();
			mDataSource.addAll(data);
			Collections.sort(mDataSource, ChatMessage.CHAT_MESSAGE_COMPARATOR);

			notifyDataSetChanged();
		}
	}

	/**
	 * Merges new messages into the existing ones and re-sorts all of them, so the final order does
	 * not depend on arrival order. Duplicates are not filtered.
	 */
	public void appendAll(final List<ChatMessage> data) {
		if (data != null && !data.isEmpty()) {
			mDataSource.addAll(data);
			Collections.sort(mDataSource, ChatMessage.CHAT_MESSAGE_COMPARATOR);

			notifyDataSetChanged();
		}
	}

	/**
	 * Adds one message and re-sorts the whole list, so the message lands in comparator order
	 * rather than at the end.
	 */
	public void addChatMessage(final ChatMessage chatMessage) {
		mDataSource.add(chatMessage);
		Collections.sort(mDataSource, ChatMessage.CHAT_MESSAGE_COMPARATOR);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataSource.size();
	}

	@Override
	public int getItemViewType(final int position) {
		// Regular messages and any unrecognized type both split on the sender: 0 when the
		// signed-in user sent it, 1 otherwise. Each system type maps to a fixed number, with both
		// explorer offers sharing 2 and both guide offers sharing 3. For example, a GUIDE_REJECT
		// message yields 7.
		final ChatMessage mMessage = getItem(position);
		final int type = mMessage.getType();
		final int retVal;

		switch (type) {
		case MessagingType.REGULAR_MESSAGE:
			if (mMessage.getUser_from_id() == mUserId) {
				retVal = 0;
			} else {
				retVal = 1;
			}
			break;
		case MessagingType.EXPLORER_OFFER_LISTING:
			retVal = 2;
			break;
		case MessagingType.EXPLORER_OFFER_TRIP:
			retVal = 2;
			break;
		case MessagingType.GUIDE_OFFER_LISTING:
		case MessagingType.GUIDE_OFFER_TRIP:
			retVal = 3;
			break;
		case MessagingType.EXPLORER_ACCEPTED:
			retVal = 4;
			break;
		case MessagingType.EXPLORER_CANCELED:
			retVal = 5;
			break;
		case MessagingType.GUIDE_CANCELED:
			retVal = 6;
			break;
		case MessagingType.GUIDE_REJECT:
			retVal = 7;
			break;
		case MessagingType.GUIDE_ADJUST_OFFER:
			retVal = 8;
			break;
		case MessagingType.PAYMENT_PENDING:
			retVal = 9;
			break;
		case MessagingType.PAYMENT_FAILED:
			retVal = 10;
			break;
		case MessagingType.READY:
			retVal = 11;
			break;
		case MessagingType.FINISHED:
			retVal = 12;
			break;
		case MessagingType.GUIDE_ADJUST_DETAILS:
			retVal = 13;
			break;
		default:
			if (mMessage.getUser_from_id() == mUserId) {
				retVal = 0;
			} else {
				retVal = 1;
			}
			break;
		}
		return retVal;
	}

	@Override
	public int getViewTypeCount() {
		// This must stay above 13, the highest value getItemViewType returns, because ListView
		// keeps one recycle pool for each type index from 0 to count minus 1.
		return 14;
	}

	@Override
	public ChatMessage getItem(final int position) {
		// There is no bounds check here; position must be below getCount.
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// The type decides the layout: 0 and 1 have their own layouts and holders, and every value
		// from 2 to 13 shares the system-message layout. ListView only hands back a convertView of
		// the same type, so the tag cast in each branch matches the layout it inflated.
		final int mType = getItemViewType(position);
		final ViewHolderMe holder;
		final ViewHolderGuide holder2;
		final ViewHolderSystemMessage holder3;
		final ChatMessage mItem = getItem(position);

		if (mType == 0) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_conversation_me, parent, false);

				holder = new ViewHolderMe();
				holder.Time = (TypefaceTextView) convertView.findViewById(R.id.content_chat_list_item_conversation_me_time);
				holder.Message = (TypefaceTextView) convertView.findViewById(R.id.content_chat_list_item_conversation_me_message);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderMe) convertView.getTag();
			}
			// The creation time is taken as seconds and multiplied by 1000L into milliseconds
			// before the relative span is formatted.
			holder.Time.setText(DateTimeUtils.getRelativeTimeSpan(mItem.getCreated_at() * 1000L));
			holder.Message.setText(mItem.getMsg().getData());
		} else if (mType == 1) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_conversation_guide, parent, false);

				holder2 = new ViewHolderGuide();
				holder2.Time = (TypefaceTextView) convertView.findViewById(R.id.content_chat_list_item_conversation_guide_time);
				holder2.Message = (TypefaceTextView) convertView.findViewById(R.id.content_chat_list_item_conversation_guide_message);
				holder2.Image = (ImageView) convertView.findViewById(R.id.content_chat_list_item_conversation_guide_image);

				convertView.setTag(holder2);
			} else {
				holder2 = (ViewHolderGuide) convertView.getTag();
			}
			// The avatar beside the other participant's messages always comes from mExplorerImage.
			// It is drawn circular at 100 by 100, with the small user thumbnail as placeholder.
			holder2.Message.setText(mItem.getMsg().getData());
			holder2.Time.setText(DateTimeUtils.getRelativeTimeSpan(mItem.getCreated_at() * 1000L));

			// Loading the Image
			Picasso.with(convertView.getContext()).load(mExplorerImage).placeholder(R.drawable.user_thumbnail_small).resize(100, 100).centerCrop().transform(new CircleTransform()).into(holder2.Image);
		} else {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_chat_system_message, parent, false);

				holder3 = new ViewHolderSystemMessage();
				holder3.Layout = convertView.findViewById(R.id.chat_system_msg_layout);
				holder3.Icon = (TypefaceTextView) convertView.findViewById(R.id.chat_system_msg_icon);
				holder3.Message = (TypefaceTextView) convertView.findViewById(R.id.chat_system_msg_text);
				holder3.Arrow = (TypefaceTextView) convertView.findViewById(R.id.chat_system_msg_arrow);
				convertView.setTag(holder3);
			} else {
				holder3 = (ViewHolderSystemMessage) convertView.getTag();
			}

			// Arrow visibility and color are reset on every bind because one system-message view
			// is reused across all twelve system types, and type 3 recolors the arrow.
			holder3.Arrow.setVisibility(View.VISIBLE);
			holder3.Arrow.setTextColor(Color.WHITE);

			// Each system type sets the background, icon glyph, icon color and text. Texts that
			// include a name use the explorer's first name for types 2, 4, 5 and 11, and the
			// guide's for types 3, 6, 7, 8 and 13.
			if (mType == 2) {
				// Booking requested
				holder3.Layout.setBackgroundResource(R.drawable.list_item_chat_trip_accepted_background);
				holder3.Icon.setText(R.string.icon_font_checkmark_empty);
				holder3.Icon.setTextColor(convertView.getResources().getColor(R.color.tour_accepted_color));
				holder3.Message.setText(mContext.getString(R.string.chat_request_a_booking, mExplorer.getFirst_name()));
			} else if (mType == 3) {
				// Offer sent
				holder3.Layout.setBackgroundResource(R.drawable.list_item_chat_trip_changed_background);
				holder3.Icon.setText(R.string.icon_font_dollar_sign);
				holder3.Icon.setTextColor(convertView.getResources().getColor(R.color.tour_changed));
				holder3.Arrow.setVisibility(View.VISIBLE);
				holder3.Arrow.setTextColor(0xFFA0B0C0);
				holder3.Message.setText(mContext.getString(R.string.chat_guide_sent_new_offer, mGuide.getFirst_name()));
			} else if (mType == 4) {
				// Tour Accepted
				holder3.Layout.setBackgroundResource(R.drawable.list_item_chat_trip_accepted_background);
				holder3.Icon.setText(R.string.icon_font_checkmark_empty);
				holder3.Icon.setTextColor(convertView.getResources().getColor(R.color.tour_accepted_color));
				holder3.Message.setText(mContext.getString(R.string.chat_explorer_accepted, mExplorer.getFirst_name()));
			} else if (mType == 5) {
				// Tour Canceled
				holder3.Layout.setBackgroundResource(R.drawable.list_item_chat_trip_canceled_background);
				holder3.Icon.setText(R.string.icon_font_exclamation);
				holder3.Icon.setTextColor(convertView.getResources().getColor(R.color.tour_canceled_color));
				holder3.Message.setText(mContext.getString(R.string.chat_explorer_tour_cancel, mExplorer.getFirst_name()));
			} else if (mType == 6) {
				holder3.Layout.setBackgroundResource(R.drawable.list_item_chat_trip_canceled_background);
				holder3.Icon.setText(R.string.icon_font_exclamation);
				holder3.Icon.setTextColor(convertView.getResources().getColor(R.color.tour_canceled_color));
				// The guide cancellation reuses the explorer cancellation string, filled with the
				// guide's first name.
				holder3.Message.setText(mContext.getString(R.string.chat_explorer_tour_cancel, mGuide.getFirst_name()));
			} else if (mType == 7) {
				// Tour Rejected
				holder3.Layout.setBackgroundResource(R.drawable.list_item_chat_trip_canceled_background);
				holder3.Icon.setText(R.string.icon_font_exclamation);
				holder3.Icon.setTextColor(convertView.getResources().getColor(R.color.tour_canceled_color));
				holder3.Message.setText(mContext.getString(R.string.chat_guide_rejected, mGuide.getFirst_name()));
			} else if (mType == 8) {
				// New offer sent
				holder3.Layout.setBackgroundResource(R.drawable.list_item_chat_trip_changed_background);
				holder3.Icon.setText(R.string.icon_font_dollar_sign);
				holder3.Icon.setTextColor(convertView.getResources().getColor(R.color.tour_changed));
				holder3.Message.setText(mContext.getString(R.string.chat_guide_sent_new_offer, mGuide.getFirst_name()));
			} else if (mType == 9) {
				// Payment Pending
				holder3.Layout.setBackgroundResource(R.drawable.list_item_chat_trip_changed_background);
				holder3.Icon.setText(R.string.icon_font_dollar_sign);
				holder3.Icon.setTextColor(convertView.getResources().getColor(R.color.tour_changed));
				holder3.Message.setText(R.string.chat_payment_pending);
			} else if (mType == 10) {
				// Payment Failed
				if (mExplorer.getId() == mUserId) {
					// The failed-payment background, icon and text are set only when the signed-in
					// user is the explorer.
					holder3.Layout.setBackgroundResource(R.drawable.list_item_chat_trip_canceled_background);
					holder3.Icon.setText(R.string.icon_font_dollar_sign);
					holder3.Icon.setTextColor(convertView.getResources().getColor(R.color.tour_canceled_color));
					holder3.Message.setText(R.string.chat_payment_failed);
				}
			} else if (mType == 11) {
				// Type 11, READY, is drawn the same as an accepted offer, with the explorer's
				// name.
				holder3.Layout.setBackgroundResource(R.drawable.list_item_chat_trip_accepted_background);
				holder3.Icon.setText(R.string.icon_font_checkmark_empty);
				holder3.Icon.setTextColor(convertView.getResources().getColor(R.color.tour_accepted_color));
				holder3.Message.setText(mContext.getString(R.string.chat_explorer_accepted, mExplorer.getFirst_name()));
			} else if (mType == 12) {
				// Tour finished
				holder3.Layout.setBackgroundResource(R.drawable.list_item_chat_trip_accepted_background);
				holder3.Icon.setText(R.string.icon_font_checkmark_empty);
				holder3.Icon.setTextColor(convertView.getResources().getColor(R.color.tour_accepted_color));
				holder3.Message.setText(R.string.chat_finished);
			} else {
				// Offer adjusted
				holder3.Layout.setBackgroundResource(R.drawable.list_item_chat_trip_changed_background);
				// Only type 13 reaches this branch, since it is the sole remaining value; it is
				// shown with a refresh icon and the guide's name.
				holder3.Icon.setText(R.string.icon_font_refresh);
				holder3.Icon.setTextColor(convertView.getResources().getColor(R.color.tour_changed));
				holder3.Message.setText(mContext.getString(R.string.chat_guide_adjusted_offer, mGuide.getFirst_name()));
			}
		}
		return convertView;
	}

	/**
	 * Holder for the signed-in user's own messages: text and time, no avatar.
	 */
	private static class ViewHolderMe {
		public TypefaceTextView Message;
		public TypefaceTextView Time;
	}

	/**
	 * Holder for the other participant's messages, including the avatar image view.
	 */
	private static class ViewHolderGuide {
		public TypefaceTextView Message;
		public TypefaceTextView Time;
		public ImageView Image;
	}

	/**
	 * Holder shared by every system-event row. Layout carries the background drawable, and Arrow
	 * is a text glyph.
	 */
	private static class ViewHolderSystemMessage {
		public View Layout;
		public TypefaceTextView Icon;
		public TypefaceTextView Message;
		public TypefaceTextView Arrow;
	}
}
