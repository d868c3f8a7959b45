/*
 * Fills one recycled chat-message row from the current cursor row. bindView reads a Message2 into
 * a per-row ViewHolder kept in the view's tag. It then runs a fixed sequence of binders for body
 * text, footer, contact card, file transfer, voice player, save and resend buttons, bubble side,
 * search highlighting and delivery status. Contact, file, voice and save sections are inflated the
 * first time a row needs them and then kept, so a row reused for another kind of message still has
 * them. Each binder therefore has to show its section for matching messages and hide it for all
 * others.
 */
package com.ixderia.securechat.adapter.viewmodel;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixderia.securechat.AppConstants;
import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.adapter.ConversationCursorAdapter;
import com.ixderia.securechat.bridge.ChatUtils;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.database.CountedLabel;
import com.ixderia.securechat.database.sync.time.NtpClock;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.message.FileAttachment;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.message.MessageType;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.service.PlayerControllerService;
import com.ixderia.securechat.vcard.ContactParser;
import com.ixderia.securechat.widget.AvatarRoundedView;
import com.ixderia.widget.NoOpSeekBarChangeListener;
import com.ixderia.widget.text.DefensiveURLSpan;
import com.pnikosis.materialishprogress.ProgressWheel;

import biz.calnovan.DensityUtil;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java8.util.Optional;

import org.jivesoftware.smackx.filetransfer.FileTransfer;

/**
 * Binds a conversation cursor to a view (and its child views).
 */
public class MessageBubbleBinder {

  /**
   * Used for resources, colours and strings, for inflating layouts, and as the context of every
   * view this class creates at runtime.
   */
  private Context mContext;
  /**
   * Receives user actions from the row: forward, contact preview, chat start, transfer cancel,
   * retry and open.
   */
  ConversationCursorAdapter.ConversationListener listener;
  /**
   * Static, so it is shared by every instance and recomputed by each constructor; 48dp in pixels,
   * the gap kept on the opposite side of each bubble.
   */
  private static int sideMargin;
  /**
   * 20dp in pixels, used only as the bottom margin of outgoing bubbles.
   */
  private static int edgeMargin;

  /**
   * Created on the first addBubbleRow call and then shared by every attachment container: width 0
   * with weight 1 makes the container take whatever horizontal space the save column leaves.
   */
  private LinearLayout.LayoutParams rowParams;
  /**
   * Replaced with a new instance on every bindBubbleLayout call, so no two bubbles end up holding
   * the same params object.
   */
  private FrameLayout.LayoutParams bubbleParams;
  /**
   * Created lazily by inflateLayout on first use.
   */
  private LayoutInflater inflater;
  private final String[] timeSettings;
  /**
   * Chat model used for the current account, contact lookups, accepting file transfers and
   * resending messages.
   */
  final ChatService model;

  public MessageBubbleBinder(Context applicationContext, ConversationCursorAdapter.ConversationListener messageListener) {
    listener = messageListener;
    mContext = applicationContext;
    // DensityUtil converts density-independent units to pixels for the current screen, so the
    // margins scale with display density.
    sideMargin = DensityUtil.dpToPx(48, mContext);
    edgeMargin = DensityUtil.dpToPx(20, mContext);
    // Labels are read by the same index as AppConstants.Timeouts.SECOND_INTERVALS in formatTtl, so
    // both arrays need matching order and a length of at least SECOND_INTERVALS.
    timeSettings = mContext.getResources().getStringArray(R.array.fyeo_time_settings_array);
    // Fetched once here; bindSaveButtons reads the model through SecureChat.getModel() again
    // instead of this field.
    model = SecureChat.getModel();
  }

  /**
   * Whole hours from the NTP-synced now until lastTime, truncated toward zero, so 90 minutes ahead
   * gives 1 and 30 minutes gives 0, shown as "<1h". When fyeoTick is at most
   * LONG_INTERVAL_SECONDS, the text gets a "| " prefix; that is also when bindFooter shows the
   * FYEO icon, so the bar separates the countdown from the FYEO label. A time already passed
   * yields a negative count, such as "-1h".
   */
  private String formatCountdown(long lastTime, int fyeoTick) {
    // lastTime is treated as milliseconds, and the synced clock is used rather than the device
    // clock so that a wrong phone clock does not skew the countdown.
    long hours = TimeUnit.MILLISECONDS.toHours(lastTime - NtpClock.getInstance().getTimestamp());
    if (fyeoTick > AppConstants.Timeouts.LONG_INTERVAL_SECONDS)
      return (hours == 0) ? "<1h" : String.format("%dh", hours);
    else
      return (hours == 0) ? "| <1h" : String.format("| %dh", hours);
  }

  /**
   * Maps a Smack FileTransfer.Status to a localized label. bindFile calls it only for failed
   * attachments, and any status not listed falls back to the error text.
   */
  private String getStatusText(FileTransfer.Status status) {
    final int statusResId;
    switch (status) {
      case complete:
        statusResId = R.string.file_transfer_status_complete;
        break;
      case cancelled:
        statusResId = R.string.file_transfer_status_cancelled;
        break;
      case error:
        statusResId = R.string.file_transfer_status_error;
        break;
      case in_progress:
        statusResId = R.string.file_transfer_status_in_progress;
        break;
      case initial:
        statusResId = R.string.file_transfer_status_initial;
        break;
      case negotiated:
        statusResId = R.string.file_transfer_status_negotiated;
        break;
      case negotiating_stream:
        statusResId = R.string.file_transfer_status_negotiating_stream;
        break;
      case negotiating_transfer:
        statusResId = R.string.file_transfer_status_negotiating_transfer;
        break;
      case refused:
        statusResId = R.string.file_transfer_status_refused;
        break;
      default:
        statusResId = R.string.file_transfer_status_error;
    }
    return mContext.getString(statusResId);
  }

  /**
   * Only outgoing messages get a status; incoming rows hide both views. For outgoing messages,
   * seen wins. Otherwise the row shows pending when it is a TEXT message not yet delivered, or a
   * non-text message whose attachment is not done, and delivered in every other case. For example,
   * an outgoing PHOTO still uploading is pending, while the same photo with isDone true shows
   * delivered even if isDelivered is false, because non-text messages ignore delivery.
   */
  private void updateDeliveryStatus(ViewHolder viewHolder) {
    Message2 message = viewHolder.message;
    UserAccount currentAccount = model.getCurrentRoom();
    boolean isTextual = (message.getMessageType() == MessageType.TEXT);
    // A message with no attachment counts as done, so a non-text message without an attachment
    // never shows pending.
    boolean isNotified = Optional.ofNullable(message.getAttachment()).map(FileAttachment::isDone).orElse(true);
    boolean showPendingStatus = !isNotified && !isTextual;
    boolean showDeliveredStatus = !message.isDelivered() && isTextual;
    boolean showStatus = showPendingStatus || showDeliveredStatus;
    if (ChatUtils.isOutgoing(currentAccount, message)) {
      // Seen is checked before pending and delivered, so a seen message never falls back to
      // either.
      if (message.isSeen()) {
        viewHolder.statusIcon.setImageResource(R.drawable.ic_inchat_seen);
        viewHolder.statusText.setText(R.string.message_status_seen);
      }
      else {
        viewHolder.statusIcon.setImageResource(showStatus ? R.drawable.ic_inchat_pending : R.drawable.ic_inchat_delivered);
        viewHolder.statusText.setText(showStatus ? R.string.message_status_pending : R.string.message_status_delivered);
      }
      viewHolder.statusIcon.setVisibility(View.VISIBLE);
      viewHolder.statusText.setVisibility(View.VISIBLE);
    }
    else {
      viewHolder.statusIcon.setVisibility(View.GONE);
      viewHolder.statusText.setVisibility(View.GONE);
    }
  }

  /**
   * Runs after bindText, so bodyText already holds the body with any mailed source stripped off.
   * Two copies of the body get spans on every case-insensitive match: one in the ordinary match
   * colour and one in the current-match colour. The row whose cursor position equals
   * currentQuery.getCount() shows the current-match copy. For query "hi" with count 5, the row at
   * position 5 shows all its matches in the current colour and every other row uses the ordinary
   * colour. With no match or an empty label, the text bound earlier stays as it is.
   */
  private void highlightSearchMatches(ViewHolder viewHolder, int position, CountedLabel currentQuery) {
    // toString drops any spans already on the text, which is why URL spans are fixed again after
    // the new text is set.
    String messageBody = viewHolder.bodyText.getText().toString();
    String currentPattern = currentQuery.getLabel();
    boolean isFound = messageBody.toLowerCase().contains(currentPattern.toLowerCase());
    // contains("") is always true, so the emptiness test is what stops an empty query from
    // rebuilding the text.
    if (!TextUtils.isEmpty(currentPattern) && isFound) {
      Spannable commonSpannable = Spannable.Factory.getInstance().newSpannable(messageBody);
      Spannable currMatchSpannable = Spannable.Factory.getInstance().newSpannable(messageBody);
      // The search text is matched literally, not as a regular expression
      Pattern pattern = Pattern.compile("(?i)(" + Pattern.quote(currentPattern) + ")");
      Matcher matcher = pattern.matcher(messageBody);
      // Every occurrence is marked in both copies, so the chosen copy highlights all matches in
      // the row, not just the first.
      while (matcher.find()) {
        commonSpannable.setSpan(new BackgroundColorSpan(ContextCompat.getColor(mContext, R.color.search_word_matches)),
                matcher.start(), matcher.start() + currentPattern.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        currMatchSpannable.setSpan(new BackgroundColorSpan(ContextCompat.getColor(mContext, R.color.search_word_current_match_position)),
                matcher.start(), matcher.start() + currentPattern.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      int currPosition = position;
      // The whole row uses one colour; single matches within a row are not told apart.
      viewHolder.bodyText.setText(currPosition == currentQuery.getCount() ? currMatchSpannable : commonSpannable);
      // The body text was just replaced, so the URL span fix from bindText has to be applied
      // again.
      DefensiveURLSpan.fixUrlSpans(viewHolder.bodyText);
    }
  }

  private Contact findContact(String jid) {
    return model.getContactById(jid);
  }

  /**
   * Scans SECOND_INTERVALS from index 1, skipping index 0, and returns "<" plus the label at the
   * first threshold that fyeoTick does not exceed. For a tick no larger than SECOND_INTERVALS[1],
   * the result is "<" followed by timeSettings[1]. A tick larger than every threshold returns an
   * empty string, so the FYEO label shows blank.
   */
  private String formatTtl(int fyeoTick) {
    String countdown = "";
    for (int j = 1; j < AppConstants.Timeouts.SECOND_INTERVALS.length; j++) {
      if (fyeoTick <= AppConstants.Timeouts.SECOND_INTERVALS[j]) {
        countdown = "<" + timeSettings[j];
        break;
      }
    }
    return countdown;
  }

  /**
   * With a null parent, the inflated root's layout_ attributes are ignored, so callers either set
   * params themselves, as bindSaveButtons does, or rely on the parent's defaults when adding the
   * view.
   */
  private View inflateLayout(int layoutResId) {
    if (inflater == null) inflater = LayoutInflater.from(mContext);
    return inflater.inflate(layoutResId, null);
  }

  /**
   * For non-removed CONTACT messages, the body is parsed as vCard XML and the card's jid is used,
   * or its primaryJid when the jid is empty. If the model knows that jid, the card shows the
   * stored name and avatar, and its buttons follow the subscription state. Otherwise it shows an
   * add-contact button and the data carried in the card. A long press on any part of the card
   * forwards the message.
   */
  private void bindContact(ViewHolder viewHolder) {
    Message2 message = viewHolder.message;
    // A reused row that once showed a contact keeps the container, so it must be hidden here for
    // every other message.
    if (message.isRemoved() || message.getMessageType() != MessageType.CONTACT) {
      if (viewHolder.contactContainer != null) viewHolder.contactContainer.setVisibility(View.GONE);
      return;
    }
    View.OnLongClickListener longClickListener = v -> {
      if (listener != null) listener.onForward(message);
      return true;
    };
    // bindFile runs later in bindView and sets the same kind of forward listener on the bubble for
    // every message.
    viewHolder.bubble.setOnLongClickListener(longClickListener);
    // The card views are inflated only when a contact message first lands on this row.
    if (viewHolder.contactContainer == null) inflateContact(viewHolder);
    viewHolder.contactContainer.setVisibility(View.VISIBLE);
    viewHolder.contactContainer.setOnLongClickListener(longClickListener);
    viewHolder.jid.setOnLongClickListener(longClickListener);
    viewHolder.contactNameText.setOnLongClickListener(longClickListener);
    viewHolder.contactAvatar.setOnLongClickListener(longClickListener);
    // The vCard is parsed again on every bind, and its Contact type differs from the model's
    // Contact used for the lookup.
    com.ixderia.securechat.contacts3.Contact storedContact = ContactParser.parseVCardXml(message.getBody());
    String jid = TextUtils.isEmpty(storedContact.jid) ? storedContact.primaryJid() : storedContact.jid;
    Contact savedContact = findContact(jid);
    viewHolder.sendInvitationButton.setOnClickListener(v -> listener.onPreview(storedContact));
    viewHolder.startChatButton.setOnClickListener(v -> listener.onJidTapped(jid));
    // Known contact: the invite button is hidden, a waiting-for-approval note appears when the
    // contact is not subscribed but is notifiable, and the chat button appears only once the
    // contact is subscribed.
    if (savedContact != null) {
      // The resource part is stripped only for display; the lookup below and the avatar use the
      // full jid.
      String trimmedJid = JidUtils.trimResource(savedContact.getJid());
      Contact contact = model.getContactById(savedContact.getJid());
      viewHolder.sendInvitationButton.setVisibility(View.GONE);
      viewHolder.waitApprovalText.setVisibility(!contact.isSubscribed() && contact.isNotifiable() ? View.VISIBLE : View.GONE);
      viewHolder.startChatButton.setVisibility(contact.isSubscribed() ? View.VISIBLE : View.GONE);
      viewHolder.jid.setText(trimmedJid);
      viewHolder.contactNameText.setText(savedContact.getDisplayName());
      ContactViewBinder.setAvatarImage(viewHolder.contactAvatar, savedContact.getJid(), savedContact.getSortName(), null, contact.getOnlineStatus(),
              contact.getSubscribeStatus(), false, contact.isNotifiable());
      viewHolder.contactAvatar.setAvatar(savedContact.getAvatarUri());
    }
    else {
      viewHolder.sendInvitationButton.setVisibility(View.VISIBLE);
      viewHolder.sendInvitationButton.setText(R.string.action_add_contact);
      viewHolder.waitApprovalText.setVisibility(View.GONE);
      viewHolder.startChatButton.setVisibility(View.GONE);
      viewHolder.jid.setText(storedContact.primaryJid());
      viewHolder.contactNameText.setText(storedContact.getDisplayName());
      ContactViewBinder.setAvatarImage(viewHolder.contactAvatar, storedContact.jid, storedContact.getDisplayName(),
              storedContact.customData, 205, 100, false, storedContact.isDeleted);
      // customData is used as the avatar URI string; a blank value clears the avatar rather than
      // parsing an empty URI.
      viewHolder.contactAvatar.setAvatar(JidUtils.isBlank(storedContact.customData) ? null : Uri.parse(storedContact.customData));
    }
  }

  /**
   * The attachment column is created first if needed. The card goes in at index 0, so it sits
   * ahead of any section already in the column, and its child views are cached on the holder.
   */
  private void inflateContact(ViewHolder viewHolder) {
    if (viewHolder.attachmentContainer == null) addBubbleRow(viewHolder);
    View layout = inflateLayout(R.layout.bubble_x_contact);
    viewHolder.attachmentContainer.addView(layout, 0);
    viewHolder.contactContainer = layout.findViewById(R.id.container_contact);
    viewHolder.contactAvatar = (AvatarRoundedView) viewHolder.contactContainer.findViewById(R.id.avatarview_contact);
    viewHolder.contactNameText = (TextView) viewHolder.contactContainer.findViewById(R.id.contact_name);
    viewHolder.jid = (TextView) viewHolder.contactContainer.findViewById(R.id.jid);
    viewHolder.sendInvitationButton = (Button) viewHolder.contactContainer.findViewById(R.id.button_send_invitation);
    viewHolder.startChatButton = (Button) viewHolder.contactContainer.findViewById(R.id.button_start_chat);
    viewHolder.waitApprovalText = (TextView) viewHolder.contactContainer.findViewById(R.id.message_wait_approval);
  }

  // Text handlers

  private void bindFooter(ViewHolder viewHolder) {
    // Sets the sending-status icon for every message. For FYEO messages, four footer views are
    // created on first need and appended in this order: FYEO text, FYEO icon, TTL text, TTL icon.
    // For other messages they are hidden if they exist. The mailed icon from bindText is inserted
    // at index 0, so it always stays ahead of them.
    Message2 message = viewHolder.message;
    int resId = footerIconRes(message);
    // Both branches set the same background; the split only avoids looking up the icon view again
    // once the holder has it.
    if (resId == R.drawable.chat_message_ic_empty && viewHolder.sendingStatusIcon != null) {
      viewHolder.sendingStatusIcon.setBackgroundResource(resId);
    }
    else {
      if (viewHolder.sendingStatusIcon == null)
        viewHolder.sendingStatusIcon = (ImageView) viewHolder.footerContainer.findViewById(R.id.image_bubble_sending_status);
      viewHolder.sendingStatusIcon.setBackgroundResource(resId);
    }
    if (message.isForYourEyesOnly()) {
      if (viewHolder.fyeoText == null) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        viewHolder.fyeoText = new TextView(mContext);
        viewHolder.fyeoText.setLayoutParams(params);
        viewHolder.fyeoText.setTextSize(12);
        viewHolder.fyeoText.setTextColor(ContextCompat.getColor(mContext, R.color.red_500));
        viewHolder.footerContainer.addView(viewHolder.fyeoText);
      }
      final FileAttachment attachment = message.getAttachment();
      // An attachment counts as played once it is complete and the message is marked read.
      final boolean isPlayedAttachment = (attachment != null) && attachment.isComplete() && message.isRead();
      // The FYEO label appears once the message is delivered or its attachment has been played,
      // and is hidden until then.
      if (message.isDelivered() || isPlayedAttachment) {
        String fyeoText = formatTtl(message.getForYourEyesTick());
        viewHolder.fyeoText.setVisibility(View.VISIBLE);
        viewHolder.fyeoText.setText(fyeoText);
      }
      else {
        if (viewHolder.fyeoText != null) viewHolder.fyeoText.setVisibility(View.GONE);
      }
      if (viewHolder.fyeoIcon == null) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewHolder.fyeoIcon = new ImageView(mContext);
        viewHolder.fyeoIcon.setLayoutParams(params);
        viewHolder.fyeoIcon.setImageResource(R.drawable.ic_fyeo_message);
        viewHolder.footerContainer.addView(viewHolder.fyeoIcon);
      }
      int fyeoTick = message.getForYourEyesTick();
      // Uses the same LONG_INTERVAL_SECONDS test as formatCountdown, so the icon shows exactly
      // when the countdown carries its "| " prefix.
      viewHolder.fyeoIcon.setVisibility(fyeoTick > AppConstants.Timeouts.LONG_INTERVAL_SECONDS ? View.GONE : View.VISIBLE);

      if (viewHolder.ttlText == null) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        viewHolder.ttlText = new TextView(mContext);
        viewHolder.ttlText.setLayoutParams(params);
        viewHolder.ttlText.setTextSize(12);
        viewHolder.ttlText.setTextColor(ContextCompat.getColor(mContext, R.color.red_500));
        viewHolder.footerContainer.addView(viewHolder.ttlText);
      }
      if (viewHolder.ttlIcon == null) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewHolder.ttlIcon = new ImageView(mContext);
        viewHolder.ttlIcon.setLayoutParams(params);
        viewHolder.ttlIcon.setImageResource(R.drawable.ic_ttl_message);
        viewHolder.footerContainer.addView(viewHolder.ttlIcon);
      }
      // A positive TTL shows the hours left until getTtlExceededTime, via formatCountdown.
      if (message.getForYourEyesTtl() > 0) {
        viewHolder.ttlText.setText(formatCountdown(message.getTtlExceededTime(), fyeoTick));
        viewHolder.ttlText.setVisibility(View.VISIBLE);
        viewHolder.ttlIcon.setVisibility(View.VISIBLE);
      }
      else {
        if (viewHolder.fyeoText != null) {
          viewHolder.ttlText.setVisibility(View.GONE);
          viewHolder.ttlIcon.setVisibility(View.GONE);
        }
      }
    }
    else {
      // hideView skips null views, which covers rows that never showed an FYEO message.
      hideView(viewHolder.fyeoText);
      hideView(viewHolder.fyeoIcon);
      hideView(viewHolder.ttlText);
      hideView(viewHolder.ttlIcon);
    }
  }

  /**
   * The body view is shown for removed messages and for anything that is neither media nor a
   * contact card. If the body contains the separator, the text after its last occurrence is
   * treated as the mail source, shown before the timestamp, and the mailed icon appears. For
   * example, body "Hello" + separator + "via mail" shows "Hello" in the bubble and "via mail"
   * followed by the timestamp in the date line.
   */
  private void bindText(ViewHolder viewHolder) {
    Message2 message = viewHolder.message;
    String source = "";
    String body = message.getBody();
    // Reset first so a reused row does not keep the mailed icon from a previous message.
    if (viewHolder.mailedIcon != null) viewHolder.mailedIcon.setVisibility(View.GONE);
    if (!message.isRemoved() && (message.isMedia() || message.getMessageType() == MessageType.CONTACT)) {
      viewHolder.bodyText.setVisibility(View.GONE);
    }
    else {
      viewHolder.bodyText.setVisibility(View.VISIBLE);
      viewHolder.bodyText.setTextColor(Color.BLACK);
      // Mailed messages carry their source after the last separator
      String separator = "\n---------\n";
      // lastIndexOf means earlier separators stay in the body and only the final segment becomes
      // the source.
      int index = body.lastIndexOf(separator);
      if (index != -1) {
        if (viewHolder.mailedIcon == null) {
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          params.gravity = Gravity.CENTER_VERTICAL;
          viewHolder.mailedIcon = new ImageView(mContext);
          viewHolder.mailedIcon.setLayoutParams(params);
          viewHolder.mailedIcon.setImageResource(R.drawable.mailed_message);
          // Index 0 keeps the mailed icon first in the footer, ahead of the status icon and FYEO
          // views.
          viewHolder.footerContainer.addView(viewHolder.mailedIcon, 0);
        }
        viewHolder.mailedIcon.setVisibility(View.VISIBLE);
        source = body.substring(index + separator.length());
        body = body.substring(0, index);
      }
      viewHolder.bodyText.setText(body);
      DefensiveURLSpan.fixUrlSpans(viewHolder.bodyText);
      viewHolder.bodyText.setOnLongClickListener(v -> {
        v.setTag(2);
        if (listener != null) listener.onForward(message);
        return true;
      });
      // -1 marks a message that is not a call, so the call icon is hidden.
      int iconResId = -1;
      switch (message.getMessageType()) {
        case CALL_INCOMING:
          iconResId = R.drawable.ic_call_received;
          break;
        case CALL_OUTGOING:
          iconResId = R.drawable.ic_call_outgoing;
          break;
        case CALL_MISSED:
          iconResId = R.drawable.ic_call_missed;
          break;
      }
      if (iconResId == -1) {
        viewHolder.callTypeIcon.setVisibility(View.GONE);
      }
      else {
        viewHolder.callTypeIcon.setVisibility(View.VISIBLE);
        viewHolder.callTypeIcon.setImageDrawable(ContextCompat.getDrawable(viewHolder.callTypeIcon.getContext(), iconResId));
      }
    }
    // source stays empty when there is no separator or the body is hidden, leaving only the
    // timestamp.
    body = source + JidUtils.formatTimestamp(message.getDate());
    viewHolder.dateText.setText(body);
    viewHolder.dateText.setTextColor(Color.GRAY);
    // Clears any file click handler left from an earlier bind; bindFile installs a new one for
    // non-voice attachments, which is why bindText must run first.
    viewHolder.footerContainer.setOnClickListener(null);
  }

  // File handlers

  private void bindFile(ViewHolder viewHolder) {
    // Sets the forward long press on the bubble for every message, then hides the file section for
    // removed, text and call messages. For the rest, it shows the type icon, an accept button for
    // incoming transfers still in the initial state (except voice), accept and cancel controls
    // until the transfer is done, the file name (except for voice), the progress wheel and a
    // status line.
    Message2 message = viewHolder.message;
    View.OnLongClickListener longClickListener = v -> {
      if (listener != null) listener.onForward(message);
      return true;
    };
    viewHolder.bubble.setOnLongClickListener(longClickListener);
    if (message.isRemoved() || message.isTextual() || message.isCall()) {
      if (viewHolder.fileContainer != null) viewHolder.fileContainer.setVisibility(View.GONE);
      return;
    }
    viewHolder.callTypeIcon.setVisibility(View.GONE);
    if (viewHolder.fileTypeIcon == null) inflateFile(viewHolder);
    viewHolder.fileContainer.setVisibility(View.VISIBLE);
    final int resId = attachmentIconRes(message);
    // The fileContainer tag holds the icon last set. The null-drawable test comes first so the tag
    // is unboxed only after setTag has run; swapping the order would unbox a missing tag on the
    // first bind.
    if (viewHolder.fileTypeIcon.getDrawable() == null ||
            (viewHolder.fileTypeIcon.getDrawable() != null) && (int) viewHolder.fileContainer.getTag() != resId) {
      viewHolder.fileContainer.setTag(resId);
      viewHolder.fileTypeIcon.setImageResource(resId);
    }
    final FileAttachment attachment = message.getAttachment();
    if (attachment.isInbox() && (attachment.getStatus() == FileTransfer.Status.initial) && !(message.getMessageType() == MessageType.VOICE)) {
      if (viewHolder.acceptButton.getDrawable() == null) {
        viewHolder.acceptButton.setBackgroundResource(R.drawable.selector_dialog_button_click);
        viewHolder.acceptButton.setImageResource(R.drawable.ic_confirm);
      }
      viewHolder.acceptButton.setVisibility(View.VISIBLE);
      viewHolder.progressWheel.setVisibility(View.INVISIBLE);
    }
    else {
      viewHolder.acceptButton.setVisibility(View.GONE);
      viewHolder.progressWheel.setVisibility(View.VISIBLE);
    }
    // Accepting hands the pending request to the model, as auto-accept does.
    viewHolder.acceptButton.setOnClickListener(v -> model.acceptFileTransfer(message));
    viewHolder.cancelButton.setOnClickListener(v -> listener.onCancelTransfer(message));
    // Once done, the wheel and buttons are hidden, but the wheel comes back while the file is
    // still being saved encrypted.
    if (attachment.isDone()) {
      viewHolder.progressWheel.setVisibility(View.GONE);
      viewHolder.fileButtonsContainer.setVisibility(View.GONE);
      if (attachment.isEncrypting()) viewHolder.progressWheel.setVisibility(View.VISIBLE);
    }
    else {
      if (viewHolder.acceptButton.getDrawable() == null) {
        viewHolder.acceptButton.setBackgroundResource(R.drawable.selector_dialog_button_click);
        viewHolder.acceptButton.setImageResource(R.drawable.ic_confirm);
      }
      if (viewHolder.cancelButton.getDrawable() == null) {
        viewHolder.cancelButton.setBackgroundResource(R.drawable.selector_dialog_button_click);
        viewHolder.cancelButton.setImageResource(R.drawable.ic_cancel);
      }
      viewHolder.progressWheel.setVisibility(View.VISIBLE);
      viewHolder.fileButtonsContainer.setVisibility(View.VISIBLE);
    }
    // Voice rows keep the name hidden but holding its space, and drop it entirely when the
    // transfer failed.
    if (message.getMessageType() == MessageType.VOICE) {
      if (attachment.isFailed()) viewHolder.fileNameText.setVisibility(View.GONE);
      else viewHolder.fileNameText.setVisibility(View.INVISIBLE);
    }
    else {
      viewHolder.fileNameText.setVisibility(View.VISIBLE);
      viewHolder.fileNameText.setText(attachment.getName());
      View.OnClickListener clickListener = v -> {
        // A click retries only when not encrypting and either the file is complete or it is an
        // outgoing transfer that is done; for example, an incoming file still downloading ignores
        // clicks.
        if (listener != null && !attachment.isEncrypting()
                && (attachment.isComplete() || !attachment.isInbox() && attachment.isDone())) {
          listener.onRetry(message);
        }
      };
      viewHolder.footerContainer.setOnClickListener(clickListener);
      viewHolder.fileContainer.setOnClickListener(clickListener);
      viewHolder.footerContainer.setOnLongClickListener(longClickListener);
      viewHolder.fileContainer.setOnLongClickListener(longClickListener);
    }
    attachment.getSize();
    // The load progress is passed unchanged to the wheel as a float.
    float progress = (float) attachment.getLoadProgress();
    final int percent = (int) (100.0F * progress);

    viewHolder.progressWheel.setInstantProgress(progress);
    String progressStatus = "";
    // The failure label and the encrypting note can both appear, joined together. When neither
    // applies, the empty string clears text left by an earlier bind.
    if (attachment.isFailed()) progressStatus = getStatusText(attachment.getStatus());
    if (attachment.isEncrypting())
      progressStatus = progressStatus + mContext.getString(R.string.saving_in_encrypted_format_);
    viewHolder.progressText.setText(progressStatus);
  }

  /**
   * Like inflateContact: the file layout goes in at index 0 of the attachment column, and its
   * child views are cached on the holder. bindFile treats a null fileTypeIcon as the sign that
   * this has not run yet.
   */
  private void inflateFile(ViewHolder viewHolder) {
    if (viewHolder.attachmentContainer == null) addBubbleRow(viewHolder);
    View layout = inflateLayout(R.layout.bubble_x_file);
    viewHolder.attachmentContainer.addView(layout, 0);
    viewHolder.fileContainer = layout.findViewById(R.id.container_file);
    viewHolder.fileTypeIcon = (ImageView) viewHolder.fileContainer.findViewById(R.id.filetype_image);
    viewHolder.fileNameText = (TextView) viewHolder.fileContainer.findViewById(R.id.filename);
    viewHolder.fileButtonsContainer = viewHolder.fileContainer.findViewById(R.id.container_file_buttons);
    viewHolder.progressWheel = (ProgressWheel) viewHolder.fileContainer.findViewById(R.id.progress_bar);
    viewHolder.progressText = (TextView) viewHolder.fileContainer.findViewById(R.id.progress_text);
    viewHolder.acceptButton = (ImageButton) viewHolder.fileContainer.findViewById(R.id.accept);
    viewHolder.cancelButton = (ImageButton) viewHolder.fileContainer.findViewById(R.id.cancel);
  }

  /**
   * The icon that appears in the chat message footer.
   */
  @DrawableRes
  private int footerIconRes(Message2 message) {
    // Non-text messages with an attachment get the not-sent icon only when it failed, and never
    // the edited icon. Text messages and messages without an attachment get the edited icon when
    // edited, and the empty icon otherwise.
    int resId = R.drawable.chat_message_ic_empty;
    FileAttachment attachment = message.getAttachment();
    if (!message.isTextual() && attachment != null) {
      if (attachment.isFailed()) resId = R.drawable.chat_message_ic_not_sent;
    }
    else if (message.isEdited()) resId = R.drawable.edited_message;
    return resId;
  }

  // Voice message handler
  private void bindVoice(ViewHolder holder) {
    // For non-removed VOICE messages, the player is appended to the attachment column on first
    // need. Once the audio is complete and no longer encrypting, the player replaces the file
    // section: a seek bar that can be dragged only while playing and only for non-FYEO messages,
    // and a play/pause toggle. Until then the player is hidden and the file section stays in view.
    Message2 message = holder.message;
    if (message.isRemoved() || !(message.getMessageType() == MessageType.VOICE)) {
      if (holder.voicePlayerContainer != null) holder.voicePlayerContainer.setVisibility(View.GONE);
      return;
    }
    if (holder.voiceSeekBar == null) {
      if (holder.attachmentContainer == null) addBubbleRow(holder);
      final View layout = inflateLayout(R.layout.bubble_x_player);
      holder.attachmentContainer.addView(layout);
      holder.voicePlayerContainer = layout.findViewById(R.id.ptt_player_container);
      holder.voiceSeekBar = (SeekBar) holder.voicePlayerContainer.findViewById(R.id.ptt_seek_bar);
      holder.playPauseButton = (ImageButton) holder.voicePlayerContainer.findViewById(R.id.ptt_play_pause);
    }
    FileAttachment attachment = message.getAttachment();
    SeekBar seekBar = holder.voiceSeekBar;
    ImageButton playPauseButton = holder.playPauseButton;
    if (attachment.isComplete() && !attachment.isEncrypting()) {
      if (Build.VERSION.SDK_INT >= 21) {
        // Turning off the split track keeps the bar drawn as one line behind the thumb on API 21
        // and later.
        seekBar.setSplitTrack(false);
      }
      // The bar runs from 0 to 1000, and getPlayerProgress is written straight into that range;
      // the seek value sent to the player service uses the same scale.
      seekBar.setMax(1000);
      seekBar.setEnabled(!message.isForYourEyesOnly() && attachment.isPlaying());
      seekBar.setOnSeekBarChangeListener(new NoOpSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          // Only drags by the user send a seek, so setProgress during binding does not restart
          // playback at the bound position.
          if (fromUser) {
            PlayerControllerService.sendSeek(seekBar.getContext(), progress);
          }
        }
      });
      playPauseButton.setImageResource(
              attachment.isPlaying()
                      ? R.drawable.selector_ptt_pause_button
                      : R.drawable.selector_ptt_play_button
      );
      seekBar.setProgress((int) attachment.getPlayerProgress());
      holder.voicePlayerContainer.setVisibility(View.VISIBLE);
      // Assumes bindFile ran first in bindView and inflated fileContainer; VOICE is not textual,
      // so bindFile always reaches inflateFile for these messages.
      holder.fileContainer.setVisibility(View.GONE);
      playPauseButton.setOnClickListener(v -> PlayerControllerService.togglePlayback(v.getContext(), message));
    }
    else {
      holder.voicePlayerContainer.setVisibility(View.GONE);
    }
  }

  @DrawableRes
  private int attachmentIconRes(Message2 message) {
    int resId = -1;
    switch (message.getMessageType()) {
      case VOICE:
        resId = R.drawable.add_attachments_voice;
        break;
      case FILE:
        resId = R.drawable.add_attachments_file;
        break;
      case VIDEO:
        resId = R.drawable.add_attachments_video;
        break;
      case PHOTO:
        resId = R.drawable.add_attachments_photo;
        break;
    }
    return resId;
  }

  /**
   * Creates the vertical attachment column and inserts it at index 0 of the bubble's horizontal
   * layout, so the save column that bindSaveButtons appends later sits to its right. The
   * horizontal layout is looked up once and cached on the holder.
   */
  private void addBubbleRow(ViewHolder viewHolder) {
    if (rowParams == null) {
      rowParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
      rowParams.weight = 1;
    }
    viewHolder.attachmentContainer = new LinearLayout(mContext);
    viewHolder.attachmentContainer.setLayoutParams(rowParams);
    viewHolder.attachmentContainer.setOrientation(LinearLayout.VERTICAL);
    viewHolder.attachmentContainer.setBaselineAligned(false);
    if (viewHolder.horizontalLayout == null)
      viewHolder.horizontalLayout = (LinearLayout) viewHolder.bubble.findViewById(R.id.layout_file_horizontal);
    viewHolder.horizontalLayout.addView(viewHolder.attachmentContainer, 0);
  }

  /**
   * Skips removed, text and call messages. Otherwise it lazily appends a centred column holding
   * the save, resend and "new" views. Resend appears for failed outgoing attachments. Save is
   * shown unless the file is incomplete, save-restricted, still encrypting, or an incoming FYEO
   * message. "New" marks complete, unread, never-played incoming attachments that are not plain
   * files.
   */
  private void bindSaveButtons(ViewHolder viewHolder) {
    Message2 message = viewHolder.message;
    if (message.isRemoved() || message.isTextual() || message.isCall()) {
      // All three views are inflated together, so a non-null save button means the other two exist
      // as well.
      if (viewHolder.saveButton != null) {
        viewHolder.saveButton.setVisibility(View.GONE);
        viewHolder.resendButton.setVisibility(View.GONE);
        viewHolder.newText.setVisibility(View.GONE);
      }
      return;
    }
    if (viewHolder.saveButton == null) {
      if (viewHolder.horizontalLayout == null)
        viewHolder.horizontalLayout = (LinearLayout) viewHolder.bubble.findViewById(R.id.layout_file_horizontal);
      LinearLayout layout = (LinearLayout) inflateLayout(R.layout.bubble_x_save);
      layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
      layout.setGravity(Gravity.CENTER);
      layout.setOrientation(LinearLayout.VERTICAL);
      viewHolder.horizontalLayout.addView(layout);
      viewHolder.saveButton = (ImageButton) layout.findViewById(R.id.button_save_decrypted);
      viewHolder.resendButton = (ImageButton) layout.findViewById(R.id.button_resend);
      viewHolder.newText = (TextView) layout.findViewById(R.id.textview_new);
    }
    final FileAttachment attachment = message.getAttachment();
    if (attachment.isFailed() && !attachment.isInbox()) {
      if (viewHolder.resendButton.getDrawable() == null) {
        viewHolder.resendButton.setBackgroundResource(R.drawable.selector_dialog_button_click);
        viewHolder.resendButton.setImageResource(R.drawable.chat_message_ic_resend);
      }
      viewHolder.resendButton.setVisibility(View.VISIBLE);
      viewHolder.resendButton.setOnClickListener(v -> model.resendMessage(message));
    }
    else {
      viewHolder.resendButton.setVisibility(View.GONE);
    }
    // True only for FYEO messages received from someone else; FYEO messages sent by the current
    // account can still be saved.
    boolean isRemoved = message.isForYourEyesOnly() && !ChatUtils.isOutgoing(SecureChat.getModel().getCurrentRoom(), message);
    if (!attachment.isComplete() || message.isSaveRestricted() || attachment.isEncrypting() || isRemoved) {
      viewHolder.saveButton.setVisibility(View.GONE);
    }
    else {
      if (viewHolder.saveButton.getDrawable() == null) {
        viewHolder.saveButton.setBackgroundResource(R.drawable.selector_dialog_button_click);
        viewHolder.saveButton.setImageResource(R.drawable.chat_message_ic_save);
      }
      viewHolder.saveButton.setVisibility(View.VISIBLE);
      viewHolder.saveButton.setOnClickListener(v -> {
        if (listener != null) listener.onOpen(message);
      });
    }
    // For example, an incoming PHOTO that is complete, unread and at player position 0 shows
    // "new"; once it is read or played, or when it is a FILE, the label is hidden.
    boolean isNewMessage = attachment.isComplete() && attachment.isInbox() && !(message.getMessageType() == MessageType.FILE) &&
            !message.isRead() && message.getAttachment().getPlayerProgress() == 0;
    viewHolder.newText.setVisibility(!isNewMessage ? View.GONE : View.VISIBLE);
  }

  // Bubble layout handlers
  private void bindBubbleLayout(ViewHolder holder) {
    // Outgoing bubbles go right, with the 48dp gap on their left and a 20dp bottom margin.
    // Incoming bubbles go left, with the gap on their right and no bottom margin. Each side gets
    // its own background.
    Message2 message = holder.message;
    UserAccount currentAccount = model.getCurrentRoom();
    message.isTextual();
    boolean isFromMe = ChatUtils.isOutgoing(currentAccount, message);
    final int gravity;
    final int resId;
    // A new params object each bind, so changing one row's margins never affects another row.
    bubbleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    if (isFromMe) {
      bubbleParams.setMargins(sideMargin, 0, 0, edgeMargin);
      gravity = Gravity.RIGHT;
      resId = R.drawable.bg_outgoing_message;
    }
    else {
      bubbleParams.setMargins(0, 0, sideMargin, 0);
      gravity = Gravity.LEFT;
      resId = R.drawable.bg_incoming_message;
    }
    bubbleParams.gravity = gravity;
    holder.bubble.setBackgroundResource(resId);
    holder.bubble.setLayoutParams(bubbleParams);
  }

  /**
   * Null-tolerant so callers can hide views that were never created for this row.
   */
  private void hideView(View view) {
    if (view != null) view.setVisibility(View.GONE);
  }

  /**
   * Cache of a row's views, kept in the row's tag. Only the fields set in getViewHolder exist from
   * the start. Every other view stays null until its section is first needed, and the binders read
   * null as "not inflated yet".
   */
  static class ViewHolder {

    /**
     * The message last bound to this row; it is handed back to Message2.fromCursor on the next
     * bind.
     */
    private Message2 message;
    private LinearLayout bubble;
    private LinearLayout footerContainer;
    private TextView bodyText;
    private TextView dateText;
    /**
     * Vertical column inside the bubble's horizontal layout that holds the contact, file and voice
     * sections.
     */
    private LinearLayout attachmentContainer;
    private View fileContainer;
    private ImageView sendingStatusIcon;
    private TextView statusText;
    private ImageView statusIcon;
    private ImageView callTypeIcon;
    private ImageView mailedIcon;
    private ImageView fyeoIcon;
    private TextView fyeoText;
    private ImageView fileTypeIcon;
    private TextView fileNameText;
    private View fileButtonsContainer;
    private ProgressWheel progressWheel;
    private TextView progressText;
    private ImageButton acceptButton;
    private ImageButton cancelButton;
    private LinearLayout horizontalLayout;
    private ImageButton saveButton;
    private ImageButton resendButton;
    private TextView newText;
    private ImageView ttlIcon;
    private TextView ttlText;
    private Button startChatButton;
    private Button sendInvitationButton;
    private AvatarRoundedView contactAvatar;
    private TextView contactNameText;
    private TextView waitApprovalText;
    private TextView jid;
    private View contactContainer;
    private View voicePlayerContainer;
    private SeekBar voiceSeekBar;
    private ImageButton playPauseButton;
  }

  /**
   * Perform binding of the data in Cursor position to the message views.
   */
  public void bindView(View bindView, Cursor cursor, CountedLabel currentQuery) {
    // Order matters: bindText must precede highlightSearchMatches, which reads the bound body, and
    // bindFile, which replaces the footer click handler bindText clears. bindFile must precede
    // bindVoice, which hides the file section bindFile inflates.
    final ViewHolder viewHolder = getViewHolder(bindView);
    // The holder's previous message is passed along with the cursor, which must already be at the
    // row to bind.
    viewHolder.message = Message2.fromCursor(cursor, viewHolder.message);
    bindText(viewHolder);
    bindFooter(viewHolder);
    bindContact(viewHolder);
    bindFile(viewHolder);
    bindVoice(viewHolder);
    bindSaveButtons(viewHolder);
    bindBubbleLayout(viewHolder);
    highlightSearchMatches(viewHolder, cursor.getPosition(), currentQuery);
    updateDeliveryStatus(viewHolder);
  }

  /**
   * On the first bind of a view, the fixed views are found once and the holder is stored in the
   * root view's tag; later binds reuse it. The root tag must therefore hold nothing but a
   * ViewHolder.
   */
  private ViewHolder getViewHolder(View bindView) {
    ViewHolder viewHolder = (ViewHolder) bindView.getTag();
    if (viewHolder == null) {
      viewHolder = new ViewHolder();
      viewHolder.bubble = (LinearLayout) ButterKnife.findById(bindView, R.id.bubble);
      viewHolder.bodyText = (TextView) ButterKnife.findById(bindView, R.id.textview_bubble_message);
      viewHolder.footerContainer = (LinearLayout) ButterKnife.findById(bindView, R.id.container_footer);
      viewHolder.statusIcon = (ImageView) ButterKnife.findById(bindView, R.id.bubble_message_status_iv);
      viewHolder.statusText = (TextView) ButterKnife.findById(bindView, R.id.bubble_message_status_tv);
      viewHolder.dateText = (TextView) ButterKnife.findById(bindView, R.id.textview_bubble_date);
      viewHolder.callTypeIcon = (ImageView) ButterKnife.findById(bindView, R.id.message_call_type);
      bindView.setTag(viewHolder);
    }
    return viewHolder;
  }
}
