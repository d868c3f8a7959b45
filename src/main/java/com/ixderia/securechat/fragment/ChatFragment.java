/*
 * Runs one chat screen for the contact whose jid arrives in the fragment arguments. setupChat is
 * called from onActivityCreated: it loads the Contact, builds the toolbar, swipe refresh, message
 * list, text input and push-to-talk, and subscribes a 500 ms debounced subject that funnels update
 * calls into refreshChat. Messages come from a cursor loader restarted with a growing row limit. A
 * content observer registered in onResume spaces those reloads at least two seconds apart, and
 * handleCursorLoaded swaps the cursor, restores the scroll position, marks messages read and
 * reapplies any search filter. The footer moves between IDLE, MESSAGING and PTT states, and the
 * attachment flows start activities whose request codes onActivityResult routes back to the send
 * helpers.
 */
package com.ixderia.securechat.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.ClearHistoryActivity;
import com.ixderia.securechat.activity.ContactDetailsActivity;
import com.ixderia.securechat.activity.FileBrowserActivity;
import com.ixderia.securechat.activity.MediaFolderActivity;
import com.ixderia.securechat.activity.NavigationActivity;
import com.ixderia.securechat.activity.PickContactActivity;
import com.ixderia.securechat.activity.PickContactsForMucActivity;
import com.ixderia.securechat.activity.PinActivity;
import com.ixderia.securechat.adapter.ConversationCursorAdapter;
import com.ixderia.securechat.audio.RecordingCallback;
import com.ixderia.securechat.bridge.ChatUtils;
import com.ixderia.securechat.file.FileActionListener;
import com.ixderia.securechat.file.FileOpener;
import com.ixderia.securechat.file.FileSharer;
import com.ixderia.securechat.file.MediaFileListener;
import com.ixderia.securechat.camera.CustomCameraActivity;
import com.ixderia.securechat.camera.PhotoProcessor;
import com.ixderia.securechat.crypto.AppFiles;
import com.ixderia.securechat.database.ChatSqlBuilder;
import com.ixderia.securechat.database.CountedLabel;
import com.ixderia.securechat.database.SecureChatProvider;
import com.ixderia.securechat.dialog.AddAttachmentDialog;
import com.ixderia.securechat.dialog.ConfirmDialog;
import com.ixderia.securechat.dialog.FyeoTtlTickDialogFragment;
import com.ixderia.securechat.dialog.HistoryModeSheetDialog;
import com.ixderia.securechat.dialog.MessageOptionsDialog;
import com.ixderia.securechat.dialog.MuteNotificationSheetDialog;
import com.ixderia.securechat.dialog.ProgressDialog;
import com.ixderia.securechat.dialog.SmpAnswerDialog;
import com.ixderia.securechat.dialog.SmpAskDialog;
import com.ixderia.securechat.loader.ContactsCursorLoader;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.message.FileAttachment;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.message.MessageType;
import com.ixderia.securechat.message.SaveHistoryMode;
import com.ixderia.securechat.receiver.BroadcastSender;
import com.ixderia.securechat.receiver.ConnectionStatus;
import com.ixderia.securechat.securepack.SecurePackUtils;
import com.ixderia.securechat.service.PlayerControllerService;
import com.ixderia.securechat.storage.PreferenceStore;
import com.ixderia.securechat.tips.FeatureTips;
import com.ixderia.securechat.vcard.MessageMapper;
import com.e.a.rxtextview.RxTextView;
import com.skyfishjy.library.RippleBackground;

import biz.calnovan.Logger;
import biz.calnovan.DateUtil;
import biz.calnovan.DeviceUtil;
import biz.calnovan.IntentUtils;
import biz.calnovan.KeyboardUtil;
import biz.calnovan.RxSubscriptions;
import biz.calnovan.FileUtil;
import biz.calnovan.UriPaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import java8.util.Optional;
import java8.util.StringJoiner;

import net.java.otr4j.session.SessionStatus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.schedulers.Schedulers;

public class ChatFragment extends BaseChatFragment implements LoaderManager.LoaderCallbacks {
	@Bind(R.id.footer)
	LinearLayout mChatFooter;
	@Bind(R.id.ptt_footer)
	LinearLayout mPttFooter;
	@Bind(R.id.listview_messages)
	ListView mListViewMessages;
	@Bind(R.id.textview_rooted)
	TextView mTextViewRooted;
	@Bind(R.id.edittext_chat_input)
	EditText mEditTextInput;
	@Bind(R.id.layout_chat_ptt)
	RippleBackground mLayoutPtt;
	@Bind(R.id.textview_chat_ptt_timer)
	TextView mTextViewPttTimer;
	@Bind(R.id.textview_chat_ptt_mode)
	TextView mTextViewPttMode;
	@Bind(R.id.image_chat_ptt_mode)
	ImageView mImagePttMode;
	@Bind(R.id.image_chat_ptt_micro)
	ImageView mImagePttModeMicro;
	@Bind(R.id.button_chat_send)
	ImageView mButtonSend;
	@Bind(R.id.button_chat_history_mode)
	ImageView mButtonHistoryMode;
	@Bind(R.id.layout_swipe)
	SwipeRefreshLayout mLayoutSwipe;
	@Bind(R.id.view_progress)
	View mViewProgress;
	@BindString(R.string.menuitem_otr_unsecure)
	String mTitleOtrUnsecure;
	@BindString(R.string.menuitem_otr_secure)
	String mTitleOtrSecure;
	@BindString(R.string.menuitem_otr_verified)
	String mTitleOtrVerified;
	@BindDrawable(R.drawable.navbar_ic_otr_red_light)
	Drawable mDrawableOtrUnsecure;
	@BindDrawable(R.drawable.navbar_ic_otr_yellow_light)
	Drawable mDrawableOtrSecure;
	@BindDrawable(R.drawable.navbar_ic_otr_green_light)
	Drawable mDrawableOtrVerified;
	@BindDrawable(R.drawable.ic_history_color)
	Drawable mDrawableHistorySave;
	@BindDrawable(R.drawable.ic_no_histor_color)
	Drawable mDrawableHistoryDoNotSave;
	@BindDrawable(R.drawable.ic_fyeo_color)
	Drawable mDrawableHistoryFyeo;
	@Bind(R.id.button_chat_attachment)
	ImageView mButtonAttachments;

	/**
	 * A single Toast is reused by showToast and showCenteredToast. It is created in setupChat, so
	 * both methods depend on setup having run first.
	 */
	private Toast toast;
	private ChatState chatState;
	/**
	 * Set just before another activity is launched, so that finishIfHidden in onStop leaves a
	 * hidden chat open while the user is away picking media. onResume resets it, and it is kept
	 * across recreation through the saved state.
	 */
	private boolean skipHidingChat = false;
	/**
	 * Row limit appended to the messages URI in onCreateLoader. Each pull-to-refresh adds 15, so
	 * after two pulls the loader asks for 45 rows.
	 */
	int messageLimit = 15;
	/**
	 * Starts at -1, so the first updateSessionStatus rebuilds the OTR menu item unless the
	 * contact's status is itself -1.
	 */
	private int lastOtrState = -1;
	/**
	 * Holds the message whose attachment is waiting for a target directory between
	 * pickSaveDirectory and onDirectoryPicked. It is put into the saved state so the pending
	 * choice survives recreation.
	 */
	Message2 pendingFileMessage;
	private boolean unprotectedWarned = false;
	Contact chat;
	/**
	 * The id of the newest row seen by scrollToPosition. A change means a new message arrived at
	 * the bottom.
	 */
	private long lastItemId = -1L;
	/**
	 * Row count of the previous load. scrollToPosition uses the difference from it to keep the
	 * viewed row in place when older rows are prepended.
	 */
	private int previousItemCount = 0;
	/**
	 * Set by pull-to-refresh. It suppresses the jump to the newest message for exactly one load,
	 * because scrollToPosition resets it.
	 */
	boolean forceScrollToLatest;
	/**
	 * Kept current by the text change subscription in setupInput. It decides between IDLE and
	 * MESSAGING, and whether the send button acts as a push-to-talk button.
	 */
	boolean inputEmpty = true;
	/**
	 * Cursor positions of messages whose body contains the search label, in cursor order. It is
	 * filled by filterMessages and indexed by searchIndex.
	 */
	List<Integer> searchResults = new ArrayList<>();
	private RecordingCallback pttListener;
	boolean pttActive;
	/**
	 * Set when a push-to-talk press ends or the hold timer fires. While true, setState applies
	 * IDLE and MESSAGING without redirecting between them by input content.
	 */
	boolean pttTouched = false;
	private View.OnTouchListener pttTouchListener;
	private View.OnClickListener sendClickListener;
	private boolean pttUnavailable;
	private final int swipeDistance = 300;
	private final int pttHoldDuration = 600;
	/**
	 * The interval equals the duration, so the timer fires onFinish once, 600 ms after a press
	 * starts. A press released sooner cancels it and never enters PTT.
	 */
	final PttCountDownTimer pttTimer = new PttCountDownTimer(pttHoldDuration, pttHoldDuration);
	/**
	 * Kept in a field so that onPause and the content observer can remove this same instance
	 * before posting it again.
	 */
	private Runnable refreshRunnable = this::reloadMessages;
	/**
	 * Remembers whether the text input had focus when PTT began, so returning to IDLE can hand
	 * focus back once.
	 */
	private boolean focusInputOnIdle = false;

	/**
	 * Passed to FileOpener in setupChat. It shows the progress dialog around file loading and
	 * opens a selected video in a VideoPlayerFragment dialog.
	 */
	private MediaFileListener fileTransferListener = new MediaFileListener() {
		@Override
		public void onVideoSelected(String path, Message2 message) {
			VideoPlayerFragment fragment = VideoPlayerFragment.newInstance(path, message);
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragment.show(fragmentTransaction, "VideoPlayerFragment.tag");
		}

		@Override
		public void onVoiceSelected(String path, Message2 message) {

		}

		@Override
		public void onLoadingStarted() {
			showProgress();
		}

		@Override
		public void onLoadingFinished() {
			hideProgress();
		}
	};

	/**
	 * Passed to FileSharer in setupChat. When the shared file's path is ready, the progress dialog
	 * is closed and the path is sent at once as a file message.
	 */
	private FileSharer.ShareCallback progressListener = new FileSharer.ShareCallback() {
		@Override
		public void onPathReady(String path) {
			hideProgress();
			sendText(path, true);
		}

		@Override
		public void onStart() {
			showProgress();
		}
	};

	/**
	 * Ensures the save-to-vault tip appears at most once for this fragment instance, even though
	 * every reload re-evaluates it.
	 */
	private boolean vaultPromptShown;
	private ContentObserver messageObserver;
	private Message2 lastMessage;
	FileActionListener fileTransferSender;
	FileActionListener progressTransferSender;
	Message2 firstMessage;
	private Message2 lastNotifiedMessage;

	private ConversationCursorAdapter messagesAdapter;
	private SmpAnswerDialog smpAnswerDialog;
	/**
	 * Created in setupMessageList and shared with the adapter. Its label holds the search term,
	 * and showSearchResult stores the position of the selected hit in its count.
	 */
	CountedLabel messageCursorFilter;
	private ProgressDialog progressDialog;
	private MenuItem otrStatusItem;
	private MenuItem callItem;
	private MenuItem searchEditItem;
	private MenuItem searchUpItem;
	private MenuItem searchDownItem;
	private MenuItem searchDropdownItem;
	private String searchQuery;
	private View footerShadow;
	Toolbar mToolbar;
	int searchIndex;
	String photoFilePath;
	private String videoFilePath;
	/**
	 * Every update call pushes an event into this subject, and the debounced subscription built in
	 * setupChat turns bursts of events into a single refreshChat.
	 */
	private RxSubscriptions.EventSubject<Void> updateSubject;
	private Subscription updateSubscription;

	/**
	 * Receives row actions from the conversation adapter and routes them to dialogs, the file
	 * helpers or the host activity.
	 */
	private ConversationCursorAdapter.ConversationListener messageActionListener = new ConversationCursorAdapter.ConversationListener() {
		@Override
		public void onPreview(com.ixderia.securechat.contacts3.Contact contact) {
			ConfirmDialog.newInstanceWithButtons(null,
					getString(R.string.invite_contact_confirm_message),
					getString(R.string.action_add),
					getString(R.string.dialog_cancel)
			).setPositiveCallback(() -> inviteContact(contact))
					.show(getChildFragmentManager(), "ConfirmDialog");
		}

		@Override
		public void onJidTapped(String jid) {
			// The host activity must implement HostCallback; otherwise this cast throws when a jid
			// is tapped.
			HostCallback callback = (HostCallback) getActivity();
			callback.onQueryRequested(jid, true, false);
		}

		@Override
		public void onCancelTransfer(Message2 message) {
			confirmCancelTransfer(message);
		}

		@Override
		public void onOpen(Message2 message) {
			pickSaveDirectory(message);
		}

		@Override
		public void onRetry(Message2 message) {
			fileTransferSender.openFile(message);
		}

		// The OTR session is closed first, and then the message is handed to the sharing helper
		// together with the app's cache directory path.
		@Override
		public void onDelete(Message2 message) {
			ChatUtils.closeSession(chat);
			String cacheDirectory = AppFiles.getCacheDirectory(getActivity()).getAbsolutePath();
			progressTransferSender.actOnFile(cacheDirectory, message);
		}

		@Override
		public void onForward(Message2 message) {
			// Null or removed messages open no options dialog.
			if (message != null && !message.isRemoved()) {
				showMessageOptions(message);
			}
		}
	};

	/**
	 * The call icon is active only when the contact is online, the contact has flag4096 set and
	 * the account has flag39 set. Otherwise the inactive icon is shown, but the item stays in the
	 * menu.
	 */
	private void updateCallIcon(MenuItem item) {
		if (item != null) {
			boolean isChatOnline = chat != null && chat.isFlag4096() && chat.isOnline();
			boolean isCallEnabled = isChatOnline && getModel().getCurrentRoom().isFlag39();
			item.setIcon(isCallEnabled ? R.drawable.ic_chat_screen_call : R.drawable.ic_chat_screen_call_inactive);
		}
	}

	private void updateCallVisibility(boolean visible) {
		if (mToolbar != null) {
			MenuItem item = mToolbar.getMenu().findItem(R.id.action_call);
			item.setVisible(visible && getModel().getCurrentRoom().isFlag39());
		}
	}

	/**
	 * The checks run in priority order. An OTR status of 3 picks the verified icon even when the
	 * session is also encrypted, an encrypted session otherwise picks the secure icon, and every
	 * other case keeps the unsecure defaults. Any failure, for example a null chat, is only
	 * logged.
	 */
	private void updateOtrIcon(MenuItem item) {
		if (item != null) {
			try {
				Drawable otrSecureIcon = mDrawableOtrUnsecure;
				String otrSecureTitle = mTitleOtrUnsecure;
				if (chat.getOtrStatus() == 3) {
					otrSecureIcon = mDrawableOtrVerified;
					otrSecureTitle = mTitleOtrVerified;
				} else if (getModel().isEncrypted(chat)) {
					otrSecureIcon = mDrawableOtrSecure;
					otrSecureTitle = mTitleOtrSecure;
				} else if (chat.getOtrStatus() == -2) {
					otrSecureIcon = mDrawableOtrUnsecure;
					otrSecureTitle = mTitleOtrUnsecure;
				}
				item.setIcon(otrSecureIcon);
				item.setTitle(otrSecureTitle);
				mToolbar.invalidate();
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Modes other than the three listed fall back to the save-history icon. chat must be loaded,
	 * and updateHistoryIcon catches the NullPointerException when it is not.
	 */
	private Drawable getHistoryModeIcon() {
		Drawable historyModeIcon;
		switch (chat.getOtrContext()) {
			case SAVE_HISTORY:
				historyModeIcon = mDrawableHistorySave;
				break;
			case NOT_SAVE_HISTORY:
				historyModeIcon = mDrawableHistoryDoNotSave;
				break;
			case FOR_YOUR_EYES_ONLY:
				historyModeIcon = mDrawableHistoryFyeo;
				break;
			default:
				historyModeIcon = mDrawableHistorySave;
				break;
		}
		return historyModeIcon;
	}

	/**
	 * The icon is redrawn only when the mode actually changes. The FYEO dialog opens even if FYEO
	 * was already selected, so choosing it again reopens its timer settings.
	 */
	private void setHistoryMode(SaveHistoryMode historyMode) {
		if (historyMode != chat.getOtrContext()) {
			chat.setOtrContext(historyMode);
			updateHistoryIcon();
		}
		if (historyMode == SaveHistoryMode.FOR_YOUR_EYES_ONLY) {
			showFyeoTtlDialog();
		}
	}

	/**
	 * Skipped while the fragment is not attached. A missing chat or context is only logged.
	 */
	final void updateToolbarLogo() {
		if (isAdded()) {
			try {
				int statusColor = chat.getOnlineStatus();
				final Context context = getContext();
				mToolbar.setLogo(ContextCompat.getDrawable(context, Contact.getStatusIcon(statusColor)));
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Hold detector for the send button. It is started on touch down and cancelled on release, so
	 * onFinish runs only for a press held 600 ms.
	 */
	public class PttCountDownTimer extends CountDownTimer {

		public PttCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			// pttTouched is set even when typed text prevents PTT, so setState stops redirecting
			// between IDLE and MESSAGING. Only trimmed-empty input starts a recording, because
			// switchState(PTT) begins it.
			if (!pttActive) {
				pttTouched = true;
				if (TextUtils.isEmpty(mEditTextInput.getText().toString().trim())) {
					pttActive = true;
					pttTouched = true;
					switchState(ChatState.PTT);
					Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(75L);
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_ptt_button);
					mButtonSend.startAnimation(animation);
				}
			}
		}
	}

	/**
	 * Maps the attachment dialog's choice to a launcher. Choice 2 passes 1500 as the request code,
	 * which onActivityResult handles as a photo whose compression is skipped. Choice 3 uses the
	 * in-app camera when the account enables it, and the system recorder otherwise.
	 */
	AddAttachmentDialog.AttachmentListener attachmentListener = which -> {
		switch (which) {
			case 1:
				browseFile();
				break;
			case 2:
				startCamera(1500);
				break;
			case 3:
				if (getModel().getCurrentRoom().isCustomCameraEnabled()) {
					recordVideoCustom();
					break;
				}
				recordVideo();
				break;
			case 4:
				pickContact();
				break;
			case 5:
				pickFile();
				break;
			default:
				break;
		}
	};

	/**
	 * Stores both indexes on the chat, then picks the toast from which indexes are 0. For example,
	 * ttlIndex 0 with timeIndex 2 reports only the FYEO time fyeoTimes[2], and both at 0 reports
	 * the per-chat setting as disabled.
	 */
	private final Action2<Integer, Integer> fyeoTtlListener = (timeIndex, ttlIndex) -> {
		chat.setFyeoTimeIndex(timeIndex);
		chat.setFyeoTtlIndex(ttlIndex);
		String[] fyeoTimes = getResources().getStringArray(R.array.fyeo_time_settings_array);
		String[] ttlTimes = getResources().getStringArray(R.array.fyeo_ttl_array);
		showToast(ttlIndex.intValue() == 0
				? timeIndex.intValue() == 0 ? getString(R.string.dialog_disabled_fyeo_ttl_per_chat)
				: getString(R.string.dialog_fyeo_set_per_chat, fyeoTimes[timeIndex.intValue()])
				: timeIndex.intValue() == 0
				? getString(R.string.dialog_only_ttl_per_chat, ttlTimes[ttlIndex.intValue()])
				: getString(R.string.dialog_fyeo_ttl_set_per_chat, fyeoTimes[timeIndex.intValue()],
				ttlTimes[ttlIndex.intValue()]));
	};

	/**
	 * Builds the recording callback, the send click handler and the push-to-talk touch handler.
	 * setState and updateSendButton later attach these handlers to the send button, so this must
	 * run before the first state switch.
	 */
	private void setupPtt() {
		mPttFooter.setVisibility(View.GONE);
		updatePttFooter();
		mButtonSend.setOnClickListener(sendClickListener);

		pttListener = new RecordingCallback() {
			@Override
			public void onTick(long millis) {
				String timerText = DateUtil.formatDuration(millis);
				mTextViewPttTimer.setText(timerText);
			}

			@Override
			public void onStart() {
				switchState(ChatState.PTT);
			}

			@Override
			public void onStop() {
				if (chatState == ChatState.PTT) {
					switchState(ChatState.IDLE);
				}
			}
		};

		// Blank trimmed text is ignored. A NullPointerException from storeAndSend is reported and
		// closes the chat, and the input is cleared after a send attempt in either case.
		sendClickListener = view -> {
			if (ChatUtils.checkNotSuspended(chat)) {
				String text = mEditTextInput.getText().toString().trim();
				if (!TextUtils.isEmpty(text)) {
					Message2 message = ChatUtils.createOutgoingMessage(text, chat);
					try {
						getModel().storeAndSend(message);
					} catch (NullPointerException e) {
						Logger.report(e);
						finish();
					}
					mEditTextInput.setText("");
				}
			}
		};

		// Returns true for every event, so the button's own click handling never runs while this
		// touch listener is attached.
		pttTouchListener = (view, event) -> {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// A press only starts the 600 ms hold timer. Recording begins later, in
					// PttCountDownTimer.onFinish.
					pttTimer.start();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_SCROLL:
					// Cancelling the timer here is what keeps a short tap from entering PTT.
					pttTimer.cancel();
					pttTouched = true;
					// getX is measured from the button's left edge. Releasing at x = 350 or x =
					// -320 discards the recording, while x = 120 stops it normally. A recording
					// that has already finished is not stopped a second time.
					if (pttActive) {
						// a long horizontal slide cancels the recording
						if (Math.abs(event.getX() - 0.0F) > 300.0F) {
							getModel().getPttController().cancelRecording();
						} else if (!getModel().getPttController().isFinished()) {
							getModel().getPttController().stopRecording();
						}
						switchState(ChatState.IDLE);
						pttActive = false;
						Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_ptt_button);
						mButtonSend.startAnimation(animation);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					event.getX();
					break;
				default:
					break;
			}
			return true;
		};
	}

	/**
	 * The chat is reloaded first so the jid comparisons use current data. A deletion closes the
	 * screen when it matches this chat or when no chat could be loaded; an OTR change refreshes
	 * the screen only for this chat.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadChat();
			String jid = BroadcastSender.getJid(intent);
			if ("com.ixderia.securechat.Action.DELETE_CONTACT".equals(intent.getAction())) {
				if (chat == null || jid.equals(getJid()) || jid.equals(chat.getJid())) {
					finish();
				}
			} else if ("com.ixderia.securechat.Action.OTR_CHANGED".equals(intent.getAction())
					&& chat != null && jid.equals(chat.getJid())) {
				refreshChat();
			}
		}
	};

	/**
	 * SMP verification needs a loaded, online contact with an encrypted session. Otherwise the
	 * user only gets an offline toast.
	 */
	private void startSmp() {
		if (chat == null || !chat.isOnline() || !getModel().isEncrypted(chat)) {
			SecureChat.getInstance().showToastRes(R.string.smp_user_offline);
		} else {
			SmpAskDialog.newInstance(chat.getSessionID()).showDialog(getFragmentManager());
		}
	}

	/**
	 * Removes any fragment already registered under the tag in the same transaction that the
	 * caller then commits through show(). This keeps at most one dialog per tag.
	 */
	final FragmentTransaction beginTransactionRemovingTag(String tag) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment existFragment = getFragmentManager().findFragmentByTag(tag);
		if (existFragment != null) {
			transaction.remove(existFragment);
		}
		return transaction;
	}

	private enum ChatState {
		IDLE, MESSAGING, PTT
	}

	private void switchState(ChatState state) {
		setState(state, false);
	}

	/**
	 * Views are touched only when the state really changes, unless forceChange is set. IDLE and
	 * MESSAGING redirect to each other by input content unless pttTouched is set. For example,
	 * requesting IDLE with text present and pttTouched false sets IDLE, then immediately applies
	 * MESSAGING.
	 */
	private void setState(ChatState state, boolean forceChange) {
		if (chatState != state || forceChange) {
			chatState = state;
			switch (state) {
				case IDLE:
					if (inputEmpty || pttTouched) {
						updateSendButton();
						mButtonAttachments.setVisibility(View.VISIBLE);
						mPttFooter.setVisibility(View.GONE);
						mChatFooter.setVisibility(View.VISIBLE);
						mLayoutPtt.stopRippleAnimation();

						// Focus is returned only once after a PTT session during which the input
						// had focus.
						if (focusInputOnIdle) {
							mEditTextInput.requestFocus();
							focusInputOnIdle = false;
						}
					} else {
						switchState(ChatState.MESSAGING);
					}
					break;
				case MESSAGING:
					if (!inputEmpty || pttTouched) {
						mButtonSend.setOnTouchListener(null);
						mButtonSend.setOnClickListener(sendClickListener);
						mButtonAttachments.setVisibility(View.GONE);
						mButtonSend.setImageResource(R.drawable.buttons_send);
						mPttFooter.setVisibility(View.GONE);
						mChatFooter.setVisibility(View.VISIBLE);
						ChatUtils.pinContact(chat, false);
						mLayoutPtt.stopRippleAnimation();
					} else {
						switchState(ChatState.IDLE);
					}
					break;
				case PTT:
					// The button is swapped to the touch listener only when the input is empty.
					// Recording starts on every entry into PTT either way.
					if (inputEmpty) {
						mButtonSend.setOnClickListener(null);
						mButtonSend.setOnTouchListener(pttTouchListener);
					}
					focusInputOnIdle = mEditTextInput.isFocused();
					mChatFooter.setVisibility(View.INVISIBLE);
					mPttFooter.setVisibility(View.VISIBLE);
					getModel().getPttController().startRecording(getJid(), pttListener);
					mLayoutPtt.startRippleAnimation();
					// Contacts with flag64 set show the silent-mode icon and text; the others show
					// the speaker mode.
					if (chat != null && chat.isFlag64()) {
						mImagePttMode.setImageResource(R.drawable.chat_ic_silent_mode);
						mTextViewPttMode.setText(R.string.listener_silent_mode);
					} else {
						mImagePttMode.setImageResource(R.drawable.chat_ic_speaker_mode);
						mTextViewPttMode.setText(R.string.listener_use_speaker);
					}
					mButtonSend.setImageResource(R.drawable.button_ptt_pressed);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The host decides what the result means. Nothing is sent once the activity is gone or already
	 * finishing.
	 */
	private void finishWithResult(int result) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			HostCallback hostActivity = (HostCallback) getActivity();
			hostActivity.canSelectItem(result);
		}
	}

	final void finish() {
		finishWithResult(Activity.RESULT_OK);
	}

	private void onVaultFileSaved(int resultCode) {
		if (resultCode == Activity.RESULT_OK) {
			Snackbar.make(getView(), R.string.file_saved_to_vault, Snackbar.LENGTH_SHORT).show();
		}
	}

	private void onVaultNoteSaved(int resultCode) {
		if (resultCode == Activity.RESULT_OK) {
			Snackbar.make(getView(), R.string.note_saved_to_vault, Snackbar.LENGTH_SHORT).show();
		}
	}

	/**
	 * Prefers the file path of the returned content URI. Without data it uses videoFilePath, which
	 * recordVideo sets only on the listed devices.
	 */
	private void onMediaPicked(int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			sendMessage(Optional.ofNullable(intent).map(Intent::getData)
					.map(uri -> UriPaths.getPath(getContext(), uri)).orElse(videoFilePath));
		}
	}

	/**
	 * Vault items ending in ".note" are read into the input field by sendNotes. All other items
	 * are copied and sent as files.
	 */
	private void attachFiles(ArrayList<Uri> uris) {
		List<Uri> fileUris = new ArrayList<>();
		List<Uri> textUris = new ArrayList<>();
		for (Uri uri : uris) {
			if (uri.getLastPathSegment().endsWith(".note")) {
				textUris.add(uri);
			} else {
				fileUris.add(uri);
			}
		}
		sendFiles(fileUris);
		sendNotes(textUris);
	}

	/**
	 * The jid is kept in the arguments, where getJid reads it on every call.
	 */
	public static ChatFragment newInstance(String jid) {
		Bundle args = new Bundle();
		args.putString("ChatFragment.BUNDLE_JID", jid);
		ChatFragment fragment = new ChatFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * While the toast is on screen, new text is dropped, not queued.
	 */
	final void showToast(String text) {
		if (!toast.getView().isShown()) {
			toast.setText(text);
			toast.show();
		}
	}

	private void showCenteredToast(String message) {
		if (!toast.getView().isShown()) {
			toast.setText(message);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	final void sendMessage(String message) {
		sendText(message, true);
	}

	final void sendContact(String jid) {
		// No scheduler is set, so the lookup runs synchronously on the caller's thread.
		// The contact goes out as a vCard XML text, which the receiving bubble parses; an empty
		// result sends nothing.
		Observable.fromCallable(() -> (com.ixderia.securechat.contacts3.Contact) SecureChat.getController().lookupContactPair(jid).second)
				.map(MessageMapper::toVCardXmlString)
				.filter(text -> !TextUtils.isEmpty(text))
				.map(text -> ChatUtils.createVCardMessage(text, chat))
				.subscribe(message -> {
					try {
						getModel().storeAndSend(message);
					} catch (NullPointerException e) {
						Logger.report(e);
						finish();
					}
				}, Logger::error);
	}

	/**
	 * The footer returns to IDLE whether or not a contact was chosen.
	 */
	private void onContactPicked(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			Optional.ofNullable(data).map(intent -> intent.getStringExtra("contact")).ifPresent(this::sendContact);
		}
		switchState(ChatState.IDLE);
	}

	/**
	 * The compressed file is sent asynchronously. photoFilePath is cleared only after a successful
	 * send, and it is kept in the saved state until then.
	 */
	private void onPhotoResult(int resultCode, boolean skipCompress) {
		if (resultCode == Activity.RESULT_OK) {
			PhotoProcessor.compressPhotoAsync(photoFilePath, skipCompress, true).subscribe(path -> {
				sendMessage(path);
				photoFilePath = null;
			}, Logger::error);
		}
	}

	private void onFileBrowserResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Files chosen in the browser are sent with sendNow false, unlike camera and vault
			// files.
			Optional.ofNullable(data).map(intent -> intent.getStringExtra("FileBrowserActivity.filePathRet"))
					.ifPresent(path -> sendText(path, false));
		}
		switchState(ChatState.IDLE);
	}

	private void onFilePicked(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The vault returns its picked items as a serializable ArrayList of Uris under
			// EXTRA_STREAM.
			Optional.ofNullable(data).map(intent -> intent.getSerializableExtra(Intent.EXTRA_STREAM))
					.ifPresent(stream -> attachFiles((ArrayList<Uri>) stream));
		}
	}

	private void onMediaPickedIntent(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			Optional.ofNullable(data).map(intent -> intent.getStringExtra("ChatFragment.BUNDLE_FILE_PATH"))
					.ifPresent(this::sendMessage);
		}
	}

	/**
	 * The message is marked read and saved even when the directory choice is cancelled.
	 * pendingFileMessage is cleared only after an OK result.
	 */
	private void onDirectoryPicked(int resultCode, Intent data) {
		if (pendingFileMessage != null) {
			pendingFileMessage.setRead(true);
			getModel().saveFileMessage(pendingFileMessage);
			if (resultCode == Activity.RESULT_OK) {
				Optional.ofNullable(data).map(intent -> intent.getStringExtra("FileBrowserActivity.directoryPathRet"))
						.ifPresent(path -> fileTransferSender.actOnFile(path, pendingFileMessage));
				pendingFileMessage = null;
			}
		}
	}

	/**
	 * The request code decides how onActivityResult treats the photo. If the image file cannot be
	 * created, the camera still starts without an output path and photoFilePath keeps its earlier
	 * value.
	 */
	final void startCamera(int intentID) {
		if (ChatUtils.isMediaAllowed(chat, MessageType.PHOTO)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (IntentUtils.isIntentAvailable(getActivity(), intent)) {
				try {
					File imageFile = AppFiles.createImageFile();
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
					photoFilePath = imageFile.getAbsolutePath();
				} catch (IOException e) {
					Logger.error(e);
				}
				skipHidingChat = true;
				startActivityForResult(intent, intentID);
			} else {
				showToast(getString(R.string.photo_isn_t_supported));
			}
		}
	}

	/**
	 * Restarting the loader drops the previous query. The limit travels as a string in the bundle
	 * and becomes a URI path segment in onCreateLoader.
	 */
	final void reloadMessages() {
		if (isAdded()) {
			Bundle args = new Bundle();
			args.putString("ChatFragment.BUNDLE_LOAD_MESSAGE_LIMIT", String.valueOf(messageLimit));
			getLoaderManager().restartLoader(727774, args, this);
		}
	}

	/**
	 * If the lookup throws, chat keeps its previous value; if it returns null, chat becomes null.
	 */
	private void loadChat() {
		try {
			String jid = getJid();
			chat = getModel().getContactById(jid);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	final String getJid() {
		return getArguments().getString("ChatFragment.BUNDLE_JID");
	}

	private void hideKeyboardAndShowProgress() {
		KeyboardUtil.hideKeyboardFor(getActivity());
		swapAdapterCursor(null);
		mViewProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * New bottom row and no forced scroll: jump to the last row. Otherwise keep the previous view:
	 * after a pull from 30 to 45 rows, position 15 is the row that was on top before. A plain
	 * reload gives 45 - 45 = 0, and a position of 0 never moves the list.
	 */
	private void scrollToPosition() {
		// set position to message list
		int formerItemCount = previousItemCount;
		int currentItemCount = messagesAdapter.getCount();
		int position = currentItemCount - 1;
		long currentItemId = messagesAdapter.getItemId(position);
		boolean needScroll = currentItemId != lastItemId && !forceScrollToLatest;
		boolean updated = formerItemCount > 0;
		if (needScroll) {
			lastItemId = currentItemId;
		} else if (updated) {
			position = currentItemCount - previousItemCount;
		} else {
			position = 0;
		}
		if (position > 0) {
			mListViewMessages.setSelection(position);
		}
		previousItemCount = currentItemCount;
		forceScrollToLatest = false;
	}

	/**
	 * A missing menu, item or chat raises a NullPointerException, which is only logged.
	 */
	final void updateHideMenuItem() {
		try {
			Menu menu = mToolbar.getMenu();
			MenuItem item = menu.findItem(R.id.action_hide_unhide);
			item.setTitle(chat.isHiddenChat() ?
					R.string.action_unhide_chat : R.string.action_hide_chat);
			item.setVisible(!chat.isHidden());
			mToolbar.invalidate();
		} catch (NullPointerException e) {
			Logger.warn(e);
		}
	}

	/**
	 * An account with a PIN must verify it and one without must set it up. Request 1700 then
	 * toggles hidden on success.
	 */
	private Intent createPinIntent() {
		UserAccount account = getModel().getCurrentRoom();
		return account.hasPin() ?
				PinActivity.createVerifyIntent(getContext(), null) :
				PinActivity.createSetupIntent(getContext());
	}

	private void startPinActivity() {
		startActivityForResult(createPinIntent(), 1700);
	}

	private void toggleHidden() {
		getModel().toggleHidden(chat);
		updateHideMenuItem();
		showToast(getString(chat.isHiddenChat() ? R.string.toast_chat_is_hidden : R.string.toast_chat_is_unhidden));
	}

	private void showMuteDialog() {
		MuteNotificationSheetDialog.newInstance(getJid()).show(getFragmentManager(), "MNSD.TAG");
	}

	/**
	 * Search mode counts as active while the search field is visible, and it hides the footer, its
	 * shadow, the send button and the call item.
	 */
	private void updateFooterVisibility() {
		boolean searchModeActive = isInputEnabled();
		if (footerShadow != null) {
			footerShadow.setVisibility(searchModeActive ? View.GONE : View.VISIBLE);
		}
		if (mChatFooter != null) {
			mChatFooter.setVisibility(searchModeActive ? View.GONE : View.VISIBLE);
		}
		if (mButtonSend != null) {
			mButtonSend.setVisibility(searchModeActive ? View.GONE : View.VISIBLE);
		}
		updateCallVisibility(!searchModeActive);
	}

	final void pickContact() {
		if (ChatUtils.isMediaAllowed(chat, MessageType.CONTACT)) {
			skipHidingChat = true;
			Intent intent = new Intent(getContext(), PickContactActivity.class);
			startActivityForResult(intent, 1800);
		}
	}

	/**
	 * One dialog instance is reused and cannot be cancelled by the user; only hideProgress closes
	 * it.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog();
		}
		progressDialog.setCancelable(false);
		progressDialog.showProgress(getFragmentManager(), R.string.empty_string);
	}

	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	final void browseFile() {
		if (ChatUtils.isMediaAllowed(chat, MessageType.FILE)) {
			skipHidingChat = true;
			Intent intent = new Intent("FileBrowserActivity.SELECT_FILE_ACTION", null, getActivity(), FileBrowserActivity.class);
			startActivityForResult(intent, 1100);
		}
	}

	final void pickFile() {
		// Without an installed vault app the request does nothing, and no message is shown.
		if (ChatUtils.isMediaAllowed(chat, MessageType.FILE) && SecurePackUtils.isVaultInstalled(getContext())) {
			skipHidingChat = true;
			Intent action = new Intent("com.ixderia.vault.action.PICK_MULTIPLE");
			startActivityForResult(action, 1900);
		}
	}

	final void recordVideo() {
		if (ChatUtils.isMediaAllowed(chat, MessageType.VIDEO)) {
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			if (IntentUtils.isIntentAvailable(getActivity(), intent)) {
				// Only on these devices is a target file created in advance. Elsewhere
				// onMediaPicked takes the path from the returned URI.
				final boolean highQualityAvailable = DeviceUtil.isHtcM7() || DeviceUtil.isNexus7() || DeviceUtil.isHtcVolantis();
				if (highQualityAvailable) {
					try {
						File file = AppFiles.createVideoFile();
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						videoFilePath = file.getAbsolutePath();
					} catch (IOException e) {
						Logger.error(e);
					}
				}
				skipHidingChat = true;
				startActivityForResult(intent, 1300);
			} else {
				showToast(getString(R.string.video_isn_t_supported));
			}
		}
	}

	final void recordVideoCustom() {
		if (ChatUtils.isMediaAllowed(chat, MessageType.VIDEO)) {
			final boolean isNexus7 = DeviceUtil.isNexus7();
			// A Nexus 7 gets the low-resolution dialog instead of the in-app camera.
			if (isNexus7) {
				showLowResDialog();
			} else {
				skipHidingChat = true;
				Intent videoIntent = CustomCameraActivity.createIntent(getActivity(), true);
				startActivityForResult(videoIntent, 1600);
			}
		}
	}

	/**
	 * Confirming stores the native-camera preference, saves the settings and falls back to the
	 * system recorder.
	 */
	private void showLowResDialog() {
		new AlertDialog.Builder(getActivity())
				.setCancelable(false)
				.setTitle(R.string.dialog_lowres_unsupported_title)
				.setMessage(R.string.dialog_lowres_unsupported_text)
				.setPositiveButton(R.string.dialog_yes, (dialog, which) -> {
					getModel().getCurrentRoom().setNativeCameraPreferred(true);
					getModel().saveSettings();
					recordVideo();
					dialog.dismiss();
				})
				.setNegativeButton(R.string.dialog_no, null)
				.create().show();
	}

	/**
	 * Scans the cursor synchronously, clearing old results first. It keeps the positions whose
	 * body contains the label case-insensitively. Rows are sorted oldest first, so starting at the
	 * last index selects the newest match.
	 */
	private void filterMessages(Cursor data) {
		RxSubscriptions.CursorObservable.fromCursor(data, false)
				.doOnSubscribe(this::clearSearchResults)
				.filter(cursor -> cursor.getString(cursor.getColumnIndex("body")).toLowerCase()
						.contains(messageCursorFilter.getLabel().toLowerCase()))
				.map(Cursor::getPosition)
				.subscribe(position -> searchResults.add(position),
						throwable -> Logger.info(" ListItem: %s", TextUtils.join(" , ", searchResults)),
						() -> {
							searchIndex = searchResults.size() - 1;
							showSearchResult();
						});
	}

	/**
	 * Swaps the toolbar into search mode by showing the up, down and edit items and hiding the
	 * dropdown, logo and OTR item. It also hides the footer, rooted warning, send button and call
	 * item. clearInput2 undoes each of these.
	 */
	private void enterSearchMode() {
		searchUpItem = mToolbar.getMenu().findItem(R.id.search_up);
		searchDownItem = mToolbar.getMenu().findItem(R.id.search_down);
		searchDropdownItem = mToolbar.getMenu().findItem(R.id.action_dropdown);

		searchDropdownItem.setVisible(false);
		searchUpItem.setVisible(true);
		searchDownItem.setVisible(true);

		mToolbar.setLogo(null);
		otrStatusItem.setVisible(false);

		searchEditItem = mToolbar.getMenu().findItem(R.id.search_edit);
		searchEditItem.setVisible(true);

		if (!MenuItemCompat.isActionViewExpanded(searchEditItem)) {
			MenuItemCompat.expandActionView(searchEditItem);
		}

		SearchView searchView = (SearchView) searchEditItem.getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// Every keystroke stores the term and reloads messages; handleCursorLoaded then
				// runs filterMessages on the new cursor.
				searchQuery = newText;
				messageCursorFilter.setLabel(newText);
				reloadMessages();
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}
		});

		MenuItemCompat.setOnActionExpandListener(searchEditItem, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// The listener is detached first because clearInput2 collapses the same item
				// again, and that collapse would otherwise call back here.
				MenuItemCompat.setOnActionExpandListener(searchEditItem, null);
				clearInput2();
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return false;
			}
		});

		// Toolbar taps open contact details only outside search; clearInput2 restores the
		// handler.
		mToolbar.setOnClickListener(null);

		if (footerShadow == null) {
			footerShadow = getView().findViewById(R.id.footer_shadow);
		}
		footerShadow.setVisibility(View.GONE);
		mChatFooter.setVisibility(View.GONE);

		mTextViewRooted.setVisibility(View.GONE);
		mButtonSend.setVisibility(View.GONE);
		updateCallVisibility(false);
	}

	@Override
	public boolean isInputEnabled() {
		// True only while the search field is visible, so callers read it as search mode being
		// active.
		return searchEditItem != null && searchEditItem.isVisible();
	}

	/**
	 * Resets the hit list, the index and the highlighted position together, so the adapter is not
	 * left pointing at a stale hit.
	 */
	final void clearSearchResults() {
		searchResults.clear();
		searchIndex = 0;
		messageCursorFilter.setCount(0);
	}

	private void clearSearchQuery() {
		searchQuery = null;
		messageCursorFilter.setLabel("");
	}

	private void nextSearchResult() {
		searchIndex++;
		showSearchResult();
	}

	private void previousSearchResult() {
		searchIndex--;
		showSearchResult();
	}

	final void showSearchResult() {
		if (searchResults != null && !searchResults.isEmpty()) {
			// For example, with 4 hits, an index of -1 becomes 3 and an index of 4 becomes 0.
			int resultsSize = searchResults.size();
			// wrap the index around in both directions
			searchIndex = (searchIndex + resultsSize) % resultsSize;
			messageCursorFilter.setCount(searchResults.get(searchIndex).intValue());
			mListViewMessages.setSelection(messageCursorFilter.getCount());
		}
		if (TextUtils.isEmpty(searchQuery)) {
			clearSearchResults();
		}
		// Invalidating the data set makes the list redraw its rows with the updated filter state.
		messagesAdapter.notifyDataSetInvalidated();
		if (searchResults != null && searchResults.isEmpty()) {
			showCenteredToast(getString(R.string.search_word_no_results));
		}
	}

	/**
	 * Restores the normal toolbar, footer and contact-details click after search mode, and clears
	 * the search state. It needs chat and the search menu items to be set.
	 */
	@Override
	public void clearInput2() {
		searchUpItem.setVisible(false);
		searchDownItem.setVisible(false);
		searchDropdownItem.setVisible(true);
		mToolbar.setLogo(ContextCompat.getDrawable(getContext(), Contact.getStatusIcon(chat.getOnlineStatus())));

		otrStatusItem.setVisible(true);
		mToolbar.setNavigationIcon(R.drawable.navbar_ic_menu_light);

		searchEditItem.collapseActionView();
		searchEditItem.setVisible(false);
		footerShadow.setVisibility(View.VISIBLE);
		mChatFooter.setVisibility(View.VISIBLE);
		mToolbar.setOnClickListener(view -> ContactDetailsActivity.startForJid(getContext(), getJid()));
		updateRootedWarning();
		clearSearchResults();
		clearSearchQuery();
		updateCallVisibility(true);
		mButtonSend.setVisibility(View.VISIBLE);
	}

	/**
	 * A hidden chat closes when it stops while visible, unless an activity this screen launched is
	 * in front.
	 */
	private void finishIfHidden() {
		boolean isHidden = chat != null && (chat.isHiddenChat() || chat.isHidden());
		if (isVisible() && isHidden && !skipHidingChat) {
			finishWithResult(Activity.RESULT_CANCELED);
		}
	}

	/**
	 * An empty cursor leaves lastMessage and firstMessage at their previous values.
	 */
	private void setLastMessage(Cursor cursor) {
		if (cursor.moveToLast()) {
			lastMessage = Message2.fromCursor(cursor);
		}
	}

	/**
	 * The unsent input is stored through setStatusMessage on the chat. restoreDraft reads it back
	 * on resume, and an empty draft leaves the field unchanged.
	 */
	private void saveDraft() {
		if (chat != null) {
			String enteredText = mEditTextInput.getText().toString();
			chat.setStatusMessage(enteredText);
		}
	}

	private void restoreDraft() {
		String draft = chat.getStatusMessage();
		if (!TextUtils.isEmpty(draft)) {
			mEditTextInput.setText(draft);
		}
	}

	/**
	 * With no chat, the screen closes on the handler. Otherwise the view updates are posted as one
	 * batch, because refreshChat can run off the main thread from the debounced subscription.
	 */
	final void refreshChat() {
		loadChat();
		if (chat == null) {
			mHandler.post(this::finish);
		} else {
			super.update(null, null);
			if (isVisible()) {
				mHandler.post(() -> {
					updateSessionStatus();
					updateCallMenuItem();
					updatePttFooter();
					updateRootedWarning();
					updateSmpDialog();
					updateHistoryIcon();
					updateHideMenuItem();
					updateToolbarLogo();
					updateSendButton();
				});
				updateTitle();
			}
		}
	}

	/**
	 * With status 2 and an incoming request, a new answer dialog opens unless one is already
	 * showing. With any other status, a showing dialog is dismissed. Errors are only logged.
	 */
	final void updateSmpDialog() {
		try {
			if (chat.getOtrStatus() == 2) {
				if ((smpAnswerDialog == null || !smpAnswerDialog.isShowing() || chat.getLastIncomingAuthRequest() == null) && chat.getLastIncomingAuthRequest() != null) {
					smpAnswerDialog = SmpAnswerDialog.newInstance(chat.getSessionID(), chat.getLastIncomingAuthRequest());
					smpAnswerDialog.showDialog(getFragmentManager());
				}
			} else {
				if (smpAnswerDialog != null && smpAnswerDialog.isShowing()) {
					if (chat.getOtrStatus() != 2) {
						smpAnswerDialog.dismiss();
					}
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Requires the account's flag38 and the contact's flag16384. The first visit reports the last
	 * message as displayed whoever sent it; later calls report only a new, unseen message from the
	 * peer.
	 */
	private void markIncomingMessage() {
		UserAccount me = SecureChat.getModel().getCurrentRoom();
		if (me != null && chat != null && lastMessage != null && me.isFlag38() && chat.isFlag16384()) {
			String lastMessageId = lastMessage.getMessageId();
			// conditions to send new notification
			boolean isFirstVisit = lastNotifiedMessage == null;
			boolean hasNewMessage = lastNotifiedMessage != null &&
					!me.getJid().equals(lastMessage.getFrom()) &&
					!lastMessageId.equals(lastNotifiedMessage.getMessageId()) &&
					!lastMessage.isSeen();
			if (isFirstVisit || hasNewMessage) {
				SecureChat.getModel().sendDisplayed(chat, lastMessageId);
				lastMessage.setSeen(true);
				lastNotifiedMessage = lastMessage;
			}
		}
	}

	final void updateSendButton() {
		// PTT mode applies when PTT is available and the input is empty. In that case the button
		// takes the touch listener and the PTT image; otherwise it takes the send click and image.
		boolean pttState = !pttUnavailable && inputEmpty;
		mButtonSend.setOnClickListener(pttState ? null : sendClickListener);
		mButtonSend.setOnTouchListener(pttState ? pttTouchListener : null);
		mButtonSend.setImageResource(pttState ? R.drawable.button_ptt : R.drawable.buttons_send);
	}

	final void updatePttFooter() {
		try {
			UserAccount account = getModel().getCurrentRoom();

			// updateSendButton reads pttUnavailable, so this must run before it. A missing account
			// or chat is only logged.
			boolean pttNotAvailable = !account.isFlag7() || account.isSuspended() ||
					!chat.isFlag32() || chat.isSuspended();
			boolean attachmentNotAvailable = account.isSuspended() || account.isAudioOnly() ||
					chat.isPlainContact() || chat.isSuspended();

			mLayoutPtt.setVisibility(pttNotAvailable ? View.GONE : View.VISIBLE);

			int resource = attachmentNotAvailable ?
					R.drawable.bt_add_attachments_not_available : R.drawable.bt_add_attachments;
			mButtonAttachments.setImageResource(resource);

			pttUnavailable = pttNotAvailable;
		} catch (NullPointerException e) {
			Logger.warn(e);
		}
	}

	/**
	 * Falls back to the raw jid when no contact row is found, and posts the title change to the
	 * handler.
	 */
	private void updateTitle() {
		try {
			String jid = getJid();
			Contact contact = ChatSqlBuilder.findContactByJid(getContext(), jid, getModel().getCurrentRoom().getRowId());
			final String contactName = contact != null ? contact.getSortName() : jid;
			mHandler.post(() -> mToolbar.setTitle(contactName));
		} catch (Exception e) {
			Logger.warn(e);
		}
	}

	private void updateOtrMenuItem() {
		otrStatusItem = mToolbar.getMenu().findItem(R.id.action_otr_status);
		updateOtrIcon(otrStatusItem);
	}

	/**
	 * The unprotected-connection toast appears once for each stretch of FINISHED status; any other
	 * status re-arms it.
	 */
	final void updateSessionStatus() {
		try {
			if (lastOtrState != chat.getOtrStatus()) {
				lastOtrState = chat.getOtrStatus();
				updateOtrMenuItem();
			}
			SessionStatus sessionStatus = getModel().getSessionStatus(chat);
			if (sessionStatus == SessionStatus.FINISHED) {
				if (!unprotectedWarned) {
					showToast(getString(R.string.you_use_unprotected_connection));
					unprotectedWarned = true;
				}
			} else {
				unprotectedWarned = false;
			}
		} catch (NullPointerException e) {
			Logger.error(e);
		}
	}

	/**
	 * The text is sent as a file message, since callers pass file paths. Empty paths and suspended
	 * chats are ignored, and a null message from createFileMessage sends nothing.
	 */
	private void sendText(String messageText, boolean sendNow) {
		if (!TextUtils.isEmpty(messageText) && ChatUtils.checkNotSuspended(chat)) {
			Message2 message = ChatUtils.createFileMessage(messageText, chat, sendNow);
			if (message != null) {
				getModel().sendFileMessage(message);
			}
		}
	}

	final void showMessageOptions(Message2 message) {
		if (isAdded()) {
			FragmentTransaction transaction = beginTransactionRemovingTag("MessageOptionsDialog.tag");
			// Vault saves of ".note" files return on request code 2100 and other files on 2000, so
			// each gets its own snackbar.
			MessageOptionsDialog fragment = MessageOptionsDialog.newInstance(message, getJid(), uri -> {
				Intent intent = new Intent("com.ixderia.vault.action.SAVE_FILE");
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				if (uri.getLastPathSegment().endsWith(".note")) {
					startActivityForResult(intent, 2100);
				} else {
					startActivityForResult(intent, 2000);
				}
			});
			fragment.show(transaction, "MessageOptionsDialog.tag");
			UserAccount account = getModel().getCurrentRoom();
			String upn = account.getUpn();
			// Until flag13 is set for this upn, dismissing the dialog shows the attach-to-vault
			// tip, and cancelling it sets flags 13 and 14 so the tip stops.
			if (!PreferenceStore.isFlag13(upn)) {
				// Running the pending transactions makes the dialog exist now, so getDialog does
				// not return null.
				getFragmentManager().executePendingTransactions();
				fragment.getDialog().setOnDismissListener(dialogInterface ->
						FeatureTips.showAttachVaultTip(getActivity(), firstMessage, mButtonAttachments, () ->
								AddAttachmentDialog.newInstance(attachmentListener, 0, true)
										.show(beginTransactionRemovingTag("AddAttachmentDialog.tag"), "AddAttachmentDialog.tag")));
				fragment.getDialog().setOnCancelListener(dialogInterface -> {
					PreferenceStore.setFlag13(upn, true);
					PreferenceStore.setFlag14(upn, true);
					fragment.dismissAllowingStateLoss();
				});
			}
		}
	}

	/**
	 * Runs the message-loader steps in order: swap the cursor, hide the progress view, record the
	 * first and last messages, then scroll. The scroll must follow the swap because
	 * scrollToPosition reads counts and ids from the adapter.
	 */
	public void handleCursorLoaded(Loader<Cursor> loader, Cursor data) {
		if (loader != null && !isDetached()) {
			switch (loader.getId()) {
				case 727774:
					swapAdapterCursor(data);
					mViewProgress.setVisibility(View.GONE);
					setLastMessage(data);
					setFirstMessage(data);
					scrollToPosition();
					stopRefresh();

					// Reads are marked and tips shown only while the user can see the screen.
					if (isVisible()) {
						markMessagesRead(data);
						markIncomingMessage();

						final String upn = getModel().getCurrentRoom().getUpn();
						boolean isFirstTip = PreferenceStore.isFlag06(upn);
						boolean isTipPermitted = firstMessage != null && !vaultPromptShown && isFirstTip;

						if (isTipPermitted) {
							vaultPromptShown = true;
							FeatureTips.showSaveVaultTip(getActivity(), firstMessage, () -> showMessageOptions(firstMessage));
						}
					}

					// The filter is reapplied after every reload, because each search keystroke
					// triggers a reload.
					if (!TextUtils.isEmpty(searchQuery)) {
						filterMessages(data);
					}
					break;
				default:
					break;
			}
		}
	}

	private void setFirstMessage(Cursor cursor) {
		if (cursor.moveToFirst()) {
			firstMessage = Message2.fromCursor(cursor);
		}
	}

	private void swapAdapterCursor(Cursor data) {
		if (messagesAdapter != null) {
			messagesAdapter.swapCursor(data);
		}
	}

	private void inviteContact(final com.ixderia.securechat.contacts3.Contact contact) {
		// A deleted contact is rebound with its primary jid. The work runs on the IO scheduler and
		// only errors are logged.
		SecureChat.getController().rebindContactAsync(contact, contact.isDeleted ? contact.primaryJid() : null)
				.subscribeOn(Schedulers.io())
				.subscribe(result -> {
				}, Logger::error);
	}

	private void removeMessage(final Message2 message) {
		getModel().notifyMessage(message);
	}

	private void setupSwipeRefresh() {
		mLayoutSwipe.setColorSchemeResources(R.color.primary,
				R.color.primary_dark,
				R.color.primary_dark_900);
		// Disabled at first; the scroll listener enables it only when the first row is visible, so
		// pulling loads older messages only from the top.
		mLayoutSwipe.setEnabled(false);
		mLayoutSwipe.setOnRefreshListener(() -> {
			mLayoutSwipe.setRefreshing(true);
			forceScrollToLatest = true;
			messageLimit += 15;
			reloadMessages();
		});
	}

	private void stopRefresh() {
		if (mLayoutSwipe != null) {
			mLayoutSwipe.setRefreshing(false);
		}
	}

	private void setupMessageList() {
		messageCursorFilter = new CountedLabel("", 0);
		messagesAdapter = new ConversationCursorAdapter(getActivity(), null, messageActionListener, messageCursorFilter);
		mListViewMessages.setAdapter(messagesAdapter);
		mListViewMessages.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mLayoutSwipe.setEnabled(firstVisibleItem == 0);
			}
		});
	}

	/**
	 * Every text change recomputes inputEmpty and switches between IDLE and MESSAGING.
	 */
	private void setupInput() {
		updateHistoryIcon();
		updateRootedWarning();

		RxTextView.textChanges(mEditTextInput).subscribe(event -> {
			inputEmpty = mEditTextInput.getText().length() == 0;
			switchState(inputEmpty ? ChatState.IDLE : ChatState.MESSAGING);
		});
		mEditTextInput.clearFocus();
	}

	/**
	 * The chat is activated only when messages exist, but its unread count is reset and saved even
	 * for an empty cursor.
	 */
	private void markMessagesRead(Cursor data) {
		if (chat != null) {
			if (data.getCount() > 0) {
				getModel().activateChat(getJid());
			}
			chat.setUnreadCount(0);
			getModel().updateChat(chat, false, true);
			getModel().flushChatState();
		}
	}

	final void updateHistoryIcon() {
		try {
			Drawable icon = getHistoryModeIcon();
			mButtonHistoryMode.setImageDrawable(icon);
		} catch (NullPointerException e) {
			Logger.error(e);
		}
	}

	final void updateRootedWarning() {
		try {
			// The warning shows only when the contact is online and has both flag1 and flag4 set.
			boolean hasWarning = chat.isOnline() && chat.isFlag1() && chat.isFlag4();
			mTextViewRooted.setVisibility(hasWarning ? View.VISIBLE : View.GONE);
		} catch (NullPointerException e) {
			Logger.error(e);
		}
	}

	final void updateCallMenuItem() {
		callItem = mToolbar.getMenu().findItem(R.id.action_call);
		updateCallIcon(callItem);
	}

	/**
	 * pendingFileMessage is set even when the file no longer exists; in that case only a toast is
	 * shown.
	 */
	final void pickSaveDirectory(Message2 message) {
		pendingFileMessage = message;
		FileAttachment attachment = message.getAttachment();
		if (!new File(attachment.getPath()).exists()) {
			showToast(getString(R.string.file_does_not_exist));
		} else {
			skipHidingChat = true;
			Intent intent = new Intent("FileBrowserActivity.SELECT_DIRECTORY_ACTION", null, getActivity(), FileBrowserActivity.class);
			startActivityForResult(intent, 1400);
		}
	}

	final void confirmCancelTransfer(final Message2 message) {
		new AlertDialog.Builder(getActivity())
				.setCancelable(false)
				.setTitle(R.string.dialog_cancel_file_transfer)
				.setMessage(R.string.dialog_file_transfer_will_be_stopped)
				.setPositiveButton(R.string.dialog_ok, (dialog, which) -> removeMessage(message))
				.setNegativeButton(R.string.dialog_cancel, null)
				.create().show();
	}

	/**
	 * Reads every picked note on the IO scheduler and joins them with a blank line into one text.
	 * The text goes into the input instead of being sent, and empty text returns the footer to
	 * IDLE.
	 */
	private void sendNotes(List<Uri> uris) {
		Observable.from(uris)
				.flatMap(uri -> Observable.fromCallable(() -> {
					Logger.debug("attaching note from vault: %s ", uri.toString());
					return FileUtil.readStream(getContext().getContentResolver().openInputStream(uri));
				}))
				.collect(() -> new StringJoiner("\n\n"), StringJoiner::add)
				.map(StringJoiner::toString)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(note -> {
					mEditTextInput.setText(note);
					if (!TextUtils.isEmpty(note)) {
						switchState(ChatState.MESSAGING);
					} else {
						switchState(ChatState.IDLE);
					}
				}, Logger::error);
	}

	private void sendFiles(List<Uri> uris) {
		// Each picked vault item is copied into the cache directory on the IO scheduler, and each
		// copy is then sent on the main thread as a separate file message.
		Observable.from(uris)
				.flatMap(uri -> Observable.fromCallable(() -> {
					Logger.debug("attaching from vault: %s ", uri.toString());
					// keep only the file name so the copy stays inside the cache directory
					File file = new File(getContext().getCacheDir(), new File(uri.getLastPathSegment()).getName());
					FileUtil.writeStream(getContext().getContentResolver().openInputStream(uri), file);
					return file;
				}))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(file -> sendText(file.getAbsolutePath(), true), Logger::error);
	}

	@OnClick(R.id.text_view_info_message)
	void abortSmp() {
		if (chat.getOtrStatus() == 2) {
			getModel().abortSmpSession(chat.getSessionID());
		}
	}

	@Override
	protected ConnectionStatus getConnectionState() {
		// The OTR status refines only the NONE state: status 2 reports authorization and status 0
		// reports establishing.
		ConnectionStatus status = super.getConnectionState();
		if (status == ConnectionStatus.NONE && chat != null) {
			int otrStatus = chat.getOtrStatus();
			if (otrStatus == 2) {
				status = ConnectionStatus.OTR_AUTHORIZATION;
			} else if (otrStatus == 0) {
				status = ConnectionStatus.OTR_ESTABLISHING;
			}
		}
		return status;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// setupChat runs before super.onActivityCreated, so the views and listeners exist before
		// the base class continues.
		setupChat();
		super.onActivityCreated(savedInstanceState);
	}

	private void setupToolbar() {
		if (!isAdded() || getView() != null) {
			mToolbar = (Toolbar) getView().findViewById(R.id.toolbar);
			if (mToolbar != null) {
				updateTitle();
				mToolbar.inflateMenu(R.menu.chat);
				mToolbar.setNavigationIcon(R.drawable.navbar_ic_menu_light);
				mToolbar.setNavigationOnClickListener(view -> ((NavigationActivity) getActivity()).postRefreshDelayed());
				mToolbar.setOnMenuItemClickListener(this::onToolbarItemSelected);

				updateOtrMenuItem();
				updateCallMenuItem();
				updateHideMenuItem();

				mToolbar.setOnClickListener(view -> ContactDetailsActivity.startForJid(getContext(), getJid()));

				updateToolbarLogo();

				FeatureTips.showCallTip(getActivity(), mToolbar);
			}
		}
	}

	/**
	 * Any exception during setup is logged and closes the screen. A missing chat also calls
	 * finish, but setup continues afterwards.
	 */
	private void setupChat() {
		try {
			loadChat();
			if (chat == null) {
				finish();
			}
			fileTransferSender = new FileOpener(getActivity(), fileTransferListener);
			progressTransferSender = new FileSharer(getActivity(), progressListener);
			toast = Toast.makeText(getActivity(), R.string.wait_for_connection, Toast.LENGTH_SHORT);
			updateSubject = new RxSubscriptions.EventSubject<>();
			// Update calls closer than 500 ms apart collapse into one refreshChat. debounce emits
			// on RxJava's computation scheduler by default, which is why refreshChat posts its
			// view work to mHandler.
			updateSubscription = updateSubject.asObservable()
					.doOnNext(event -> Logger.debug("update call"))
					.debounce(500L, TimeUnit.MILLISECONDS)
					.doOnNext(event -> Logger.debug("onUpdate"))
					.subscribe(event -> refreshChat(), Logger::error);
			setupToolbar();

			setupSwipeRefresh();
			setupMessageList();
			setupInput();
			setupPtt();

			switchState(ChatState.IDLE);
		} catch (Exception e) {
			Logger.error(e);
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// onStop sets chat to null, so it is reloaded before any result handler uses it.
		loadChat();
		switch (requestCode) {
			case 1100:
				onFileBrowserResult(resultCode, data);
				break;
			case 1200:
				onPhotoResult(resultCode, false);
				break;
			case 1300:
				onMediaPicked(resultCode, data);
				break;
			case 1400:
				onDirectoryPicked(resultCode, data);
				break;
			case 1500:
				onPhotoResult(resultCode, true);
				break;
			case 1600:
				onMediaPickedIntent(resultCode, data);
				break;
			case 1700:
				if (resultCode == Activity.RESULT_OK) {
					toggleHidden();
				}
				break;
			case 1800:
				onContactPicked(resultCode, data);
				break;
			case 1900:
				onFilePicked(resultCode, data);
				break;
			case 2000:
				onVaultFileSaved(resultCode);
				break;
			case 2100:
				onVaultNoteSaved(resultCode);
				break;
			default:
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns true only for the search item. Every action needs a loaded chat, and unknown ids go
	 * to onOptionsItemSelected.
	 */
	public boolean onToolbarItemSelected(MenuItem item) {
		boolean toggleNeeded = false;
		if (chat != null) {
			switch (item.getItemId()) {
				case R.id.action_clear_history:
					ClearHistoryActivity.startWithJid(getContext(), chat.getJid());
					break;
				case R.id.action_call:
					getModel().startCall(chat.getJid(), getFragmentManager());
					break;
				case R.id.action_otr_status:
					if (getModel().isEncrypted(chat)) {
						startSmp();
					} else {
						ChatUtils.pinContact(chat, true);
					}
					updateOtrIcon(item);
					break;
				case R.id.search_up:
					previousSearchResult();
					break;
				case R.id.search_down:
					nextSearchResult();
					break;
				case R.id.action_search_word:
					enterSearchMode();
					toggleNeeded = true;
					break;
				case R.id.action_add_people:
					PickContactsForMucActivity.start(getActivity(), chat.getJid());
					break;
				case R.id.action_hide_unhide:
					startPinActivity();
					break;
				case R.id.action_disable_enable_notifactions:
					showMuteDialog();
					break;
				case R.id.action_shared_media_files:
					MediaFolderActivity.start(getContext(), chat.getJid());
					break;
				default:
					onOptionsItemSelected(item);
					break;
			}
		}
		return toggleNeeded;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restores the launch state that onSaveInstanceState wrote, so a photo or directory result
		// that arrives after recreation still finds its path or message.
		if (savedInstanceState != null) {
			skipHidingChat = savedInstanceState.getBoolean("ChatFragment.BUNDLE_SKIP_HIDING_CHAT");
			photoFilePath = savedInstanceState.getString("ChatFragment.BUNDLE_FILE_PATH");
			pendingFileMessage = (Message2) savedInstanceState.getSerializable("ChatFragment.BUNDLE_MESSAGE_TO_UNPACK");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader;

		switch (id) {
			case 727774:
				// Without arguments the URI carries no limit. Rows are sorted by ascending date,
				// so the newest message is the last row.
				Uri messageUri = SecureChatProvider.messagesUri;
				if (args != null) {
					String limit = args.getString("ChatFragment.BUNDLE_LOAD_MESSAGE_LIMIT");
					messageUri = Uri.withAppendedPath(SecureChatProvider.messagesUri, limit);
				}
				String messagesWhere = ChatSqlBuilder.buildChatWhere(getModel().getCurrentRoom(), getJid(), null);
				loader = new ContactsCursorLoader(getContext(), messageUri, null, messagesWhere, null, "message_date ASC");
				break;
			default:
				loader = null;
				break;
		}

		return loader;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat_screen, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onDestroyView() {
		ButterKnife.unbind(this);
		// Stops the debounced refresh so it cannot reach the unbound views.
		RxSubscriptions.unsubscribeAll(updateSubscription);
		try {
			mLayoutSwipe.setOnRefreshListener(null);
			mListViewMessages.setOnScrollListener(null);

			mLayoutPtt.setOnTouchListener(null);
			mButtonSend.setOnClickListener(null);
			mButtonSend.setOnTouchListener(null);
			mEditTextInput.addTextChangedListener(null);
		} catch (Exception e) {
			Logger.error(e);
		}
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		Logger.debug("onHiddenChanged " + hidden);
		super.onHiddenChanged(hidden);
		if (chat != null) {
			// Hiding deactivates the chat only in the no-history mode. Showing it again refreshes
			// the screen, activates the chat, clears unread messages and search state, and reports
			// the newest message as displayed.
			if (hidden) {
				if (chat.getOtrContext().equals(SaveHistoryMode.NOT_SAVE_HISTORY)) {
					getModel().deactivateChat(getJid());
				}
			} else {
				refreshChat();
				getModel().activateChat(getJid());
				chat.setUnreadCount(0);
				getModel().saveChat(chat, false);
				getModel().flushChatState();
				clearSearchResults();
				clearSearchQuery();
				markIncomingMessage();
			}
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		handleCursorLoaded(loader, (Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		switch (loader.getId()) {
			case 727774:
				// The adapter gives up the cursor before the loader closes it.
				swapAdapterCursor(null);
				stopRefresh();
				break;
			default:
				break;
		}
	}

	@Override
	public void onPause() {
		mHandler.removeCallbacks(refreshRunnable);
		super.onPause();
		// Swapping in a null cursor and showing the progress view hides the messages until the
		// next load.
		hideKeyboardAndShowProgress();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		getModel().setPaused(true);
		// Playback is stopped on pause unless the account has flag10 set.
		if (!getModel().getCurrentRoom().isFlag10()) {
			PlayerControllerService.sendStop(getActivity());
		}
		if (messageObserver != null) {
			getContext().getContentResolver().unregisterContentObserver(messageObserver);
		}
		messageObserver = null;
		saveDraft();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadChat();
		if (chat == null) {
			finish();
		} else {
			updateHistoryIcon();
			skipHidingChat = false;
			reloadMessages();

			// Keeps reloads at least 2000 ms apart. A change 500 ms after the last one is delayed
			// by 1500 ms, and any reload already queued is replaced first.
			messageObserver = new ContentObserver(mHandler) {
				private long lastChangeTime;

				@Override
				public void onChange(boolean selfChange) {
					long currentChangeTime = System.currentTimeMillis();
					long duration = currentChangeTime - lastChangeTime;
					mHandler.removeCallbacks(refreshRunnable);

					int minInterval = 2000;
					if (duration < minInterval) {
						mHandler.postDelayed(refreshRunnable, minInterval - duration);
					} else {
						reloadMessages();
					}
					lastChangeTime = currentChangeTime;
				}
			};

			// The observer watches the roster URI and its descendants.
			getContext().getContentResolver().registerContentObserver(SecureChatProvider.rosterUri, true, messageObserver);

			IntentFilter filter = new IntentFilter();
			filter.addAction("com.ixderia.securechat.Action.DELETE_CONTACT");
			filter.addAction("com.ixderia.securechat.Action.OTR_CHANGED");
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

			switchState(ChatState.IDLE);
			getModel().setPaused(false);

			updatePttFooter();

			final boolean isInputEmpty = TextUtils.isEmpty(mEditTextInput.getText().toString().trim());
			// Forced so the footer is rebuilt even when the state already matches; the draft is
			// restored after this.
			setState(isInputEmpty ? ChatState.IDLE : ChatState.MESSAGING, true);
			restoreDraft();

			if (isVisible()) {
				markIncomingMessage();
			}

			updateFooterVisibility();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (!TextUtils.isEmpty(photoFilePath)) {
			outState.putString("ChatFragment.BUNDLE_FILE_PATH", photoFilePath);
		}
		if (pendingFileMessage != null) {
			outState.putSerializable("ChatFragment.BUNDLE_MESSAGE_TO_UNPACK", pendingFileMessage);
		}
		// Always saved, so a hidden chat is not closed when the fragment is recreated while
		// returning from a launched activity.
		outState.putBoolean("ChatFragment.BUNDLE_SKIP_HIDING_CHAT", skipHidingChat);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		String jid = getJid();
		getModel().deactivateChat(jid);
	}

	@Override
	public void onStop() {
		String jid = getJid();
		getModel().deactivateChat(jid);
		finishIfHidden();
		// The chat is released when the screen stops, and onResume or onActivityResult loads it
		// again.
		chat = null;
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The list is made visible after the first layout pass.
		view.post(() -> mListViewMessages.setVisibility(View.VISIBLE));
	}

	@OnClick(R.id.button_chat_attachment)
	void showAttachmentDialog() {
		if (isAdded() && ChatUtils.checkNotSuspended(chat)) {
			ChatUtils.closeSession(chat);
			FragmentTransaction transaction = beginTransactionRemovingTag("AddAttachmentDialog.tag");
			UserAccount account = getModel().getCurrentRoom();
			int hideFlags = 0;
			// Bit 0x01 is set for an FYEO chat or when account flag13 or contact flag128 is off;
			// 0x04 when video is off on either side; 0x02 when account flag12 or contact flag256
			// is off.
			hideFlags |= 0x01 * (chat.getOtrContext() == SaveHistoryMode.FOR_YOUR_EYES_ONLY || !account.isFlag13() || !chat.isFlag128() ? 1 : 0);
			hideFlags |= 0x04 * (!account.isVideoEnabled() || !chat.isVideoEnabled() ? 1 : 0);
			hideFlags |= 0x02 * (!account.isFlag12() || !chat.isFlag256() ? 1 : 0);

			// Bit 0x10 is set when 0x01 is set or no vault is installed. For example, an FYEO chat
			// with video on gives 0x01 | 0x10 = 0x11.
			if ((hideFlags & 0x01) == 0 && SecurePackUtils.isVaultInstalled(getContext())) {
				hideFlags |= 0x10 * 0;
			} else {
				hideFlags |= 0x10 * 1;
			}

			AddAttachmentDialog.newInstance(attachmentListener, hideFlags, false).show(transaction, "AddAttachmentDialog.tag");
		}
	}

	@OnClick(R.id.button_chat_history_mode)
	void showHistoryModeDialog() {
		// Per-chat choice is allowed only when the account's global mode is NONE. A global FYEO
		// mode still allows the timer settings, and any other global mode is reported as disabled.
		UserAccount account = getModel().getCurrentRoom();
		SaveHistoryMode globalHistoryMode = account.getGlobalHistoryMode();
		if (globalHistoryMode == SaveHistoryMode.NONE) {
			SaveHistoryMode currentHistoryMode = chat.getOtrContext();
			HistoryModeSheetDialog.newInstance(currentHistoryMode, this::setHistoryMode).show(getFragmentManager(), "HMSD.TAG");
		} else if (globalHistoryMode == SaveHistoryMode.FOR_YOUR_EYES_ONLY) {
			showFyeoTtlDialog();
		} else {
			SecureChat.getInstance().showToastRes(R.string.disabled_by_policy);
		}
	}

	void showFyeoTtlDialog() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment existFragment = getFragmentManager().findFragmentByTag("FYEOTTLDF.TAG");
		if (existFragment != null) {
			// show() below commits the removal together with the new dialog.
			transaction.remove(existFragment);
		}
		// Starts from the chat's stored indexes, and fyeoTtlListener writes the chosen indexes
		// back to the chat.
		FyeoTtlTickDialogFragment dialog = FyeoTtlTickDialogFragment.newInstance(chat.getFyeoTimeIndex(), chat.getFyeoTtlIndex(), fyeoTtlListener);
		dialog.show(transaction, "FYEOTTLDF.TAG");
	}

	@Override
	public void update(java.util.Observable observable, Object data) {
		// Only signals the debounced subject, so refreshChat runs once per burst of updates.
		updateSubject.onNext(null);
	}
}
