/*
 * Binds cursor rows of a recent-chats list to one of two row kinds: view type 103 gets the invite
 * layout, and every other type gets the recent-contact layout. bindView reuses or creates a
 * ViewHolder kept in the view's tag and passes it to bindItem, which hands the real binding to
 * ContactViewBinder. For type 105 it first works out a relative date caption from the row's last
 * activity time. Each caption is cached by cursor position, so a row can hide its caption when it
 * matches the row bound just above it. The captions therefore depend on rows being bound in order.
 */
package com.ixderia.securechat.adapter.viewmodel;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.adapter.ContactItemListener;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.widget.AvatarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import biz.calnovan.DateUtil;

public class ChatRowViews implements CursorBinder {

    /**
     * Prefixes chosen by formatLastActivity's code (0 same day, 1 older, 2 within a week), so the
     * array needs at least three entries.
     */
    private final String[] dateMarks;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday is 0 and Saturday is 6.
     */
    private final String[] weekDays;

    protected Resources mResources;
    protected ContactItemListener adapter;
    protected ChatService model;

    /**
     * Caption last bound at each cursor position; binding a position again replaces its entry.
     */
    private SparseArray<String> dateLabels = new SparseArray<>();

    public ChatRowViews(Context context, ContactItemListener adapter) {
        this.dateMarks = context.getResources().getStringArray(R.array.recent_date_marks_array);
        this.weekDays = context.getResources().getStringArray(R.array.recent_day_of_week_array);
        this.adapter = adapter;
        model = SecureChat.getModel();
    }

    /**
     * Code 0 gives the mark followed by the date, code 1 gives the mark alone, and code 2 gives
     * the mark, the weekday name and the date; for example, code 2 with dayOfWeek 3 gives
     * dateMarks[2] + weekDays[3] + the yyyy-MM-dd text.
     */
    private String formatRelativeDate(int i, String absoluteDate, int dayOfWeek) {
        String result = dateMarks[i];
        switch (i) {
            case 0:
                result += absoluteDate;
                break;
            case 2:
                result += weekDays[dayOfWeek] + absoluteDate;
            default:
                break;
        }
        return result;
    }

    private void bindLastActivity(ViewHolder vh, Cursor cursor) {
        long lastActivity = cursor.getLong(cursor.getColumnIndex("last_activity_time"));
        long subStatus = cursor.getLong(cursor.getColumnIndex("subscribe_status"));
        String dateText = "";
        // Only rows whose subscribe status is 105 get a date; other rows cache an empty caption,
        // so a run of them shows just the first, empty caption.
        if (subStatus == 105) {
            dateText = formatLastActivity(lastActivity);
        }
        final int position = cursor.getPosition();
        dateLabels.append(position, dateText);
        vh.dateCaptionText.setText(dateText);
        // A caption equal to the one of the row above is hidden
        boolean toHide = position != 0 && dateLabels.get(position).equals(dateLabels.get(position - 1));
        // Row 0 always shows its caption because nothing sits above it.
        vh.dateCaptionText.setVisibility(toHide ? View.GONE : View.VISIBLE);
    }

    /**
     * A null cursor leaves the view as it was, and view types other than 103 and 105 bind nothing.
     */
    private void bindItem(ViewHolder vh, Cursor cursor, int viewType) {
        if (cursor != null) {
            if (viewType == 103) {
                ContactViewBinder.bindSimpleCursor(vh, cursor, model);
            } else if (viewType == 105) {
                bindLastActivity(vh, cursor);
                ContactViewBinder.bindChatCursor(vh, cursor, model, adapter);
            }
        }
    }

    /**
     * The holder is built for the view type of the first bind, so a recycled view is expected to
     * keep the same type.
     */
    private ViewHolder getViewHolder(View view, int viewType) {
        ViewHolder vh = (ViewHolder) view.getTag();
        if (vh == null) {
            vh = new ViewHolder(view, viewType);
            view.setTag(vh);
        }
        return vh;
    }

    /**
     * Returns the relative caption text: code 0 when the time falls on today's calendar day, 2
     * when it is not today but at most 7 whole days back, and 1 otherwise.
     */
    private String formatLastActivity(long millis)
    {
        Calendar currentTime = GregorianCalendar.getInstance();
        Calendar lastActivity = GregorianCalendar.getInstance();
        lastActivity.setTimeInMillis(millis);

        boolean sameDay = DateUtil.isSameDay(lastActivity, currentTime);
        long diff = currentTime.getTimeInMillis() - millis;

        // toDays truncates, so 7 days 23 hours counts as 7 and still gets code 2, while a future
        // time gives a negative count and also gets code 2 unless it falls on today.
        long daysAgo = TimeUnit.MILLISECONDS.toDays(diff);
        int dayOfWeek = lastActivity.get(Calendar.DAY_OF_WEEK) - 1;
        int code = 0;
        if (!sameDay) {
            code = 1;
            if (daysAgo <= 7) {
                code = 2;
            }
        }
        // Uses the default locale and time zone; DateFormat.format accepts the Long as epoch
        // milliseconds.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(millis);
        return formatRelativeDate(code, date, dayOfWeek);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor, boolean empty, int viewType) {
        ViewHolder vh = getViewHolder(view, viewType);
        mResources = context.getResources();
        bindItem(vh, cursor, viewType);
    }

    @Override
    public int resolveLayout(int viewType) {
        return viewType == 103 ? R.layout.item_recent_invite : R.layout.item_contact_recent;
    }

    /**
     * Only the fields for the holder's view type are set; the others stay null.
     */
    static class ViewHolder {
        AvatarView inviteAvatar;
        TextView contactNameText;
        ImageView declineButton,
                subscriptionArrow,
                approveButton;

        LinearLayout rootLayout;
        TextView titleText, subtitleText;
        ImageView iconImage;
        ImageButton actionButton;
        View contactLayout;
        TextView messages;
        AvatarView status;
        ImageView lastMessageImage;

        TextView name,
                summary,
                lastMessageText,
                dateCaptionText;

        RelativeLayout containerLayout;

        public ViewHolder(View view, int viewType) {
            if (viewType == 103) {
                inviteAvatar = (AvatarView) view.findViewById(R.id.avatar_arv);
                contactNameText = (TextView) view.findViewById(R.id.contact_name_tv);
                subscriptionArrow = (ImageView) view.findViewById(R.id.subscription_type_arrow_iv);
                approveButton = (ImageView) view.findViewById(R.id.pending_approve_iv);
                declineButton = (ImageView) view.findViewById(R.id.pending_decline_iv);
            } else {
                containerLayout = (RelativeLayout) view.findViewById(R.id.contact_layout_container);
                contactLayout = view.findViewById(R.id.contact_layout);
                status = (AvatarView) view.findViewById(R.id.avatarview_contact);
                name = (TextView) view.findViewById(R.id.textview_contact_displayname);
                summary = (TextView) view.findViewById(R.id.textview_contact_summary);
                messages = (TextView) view.findViewById(R.id.contact_textview_messages);
                dateCaptionText = (TextView) view.findViewById(R.id.textview_date_caption);
                lastMessageText = (TextView) view.findViewById(R.id.textview_contact_last_message);
                lastMessageImage = (ImageView) view.findViewById(R.id.imageview_contact_last_message);
            }
        }
    }
}
