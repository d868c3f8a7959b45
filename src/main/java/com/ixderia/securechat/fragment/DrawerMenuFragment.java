/*
 * Drives the navigation drawer: shows the user's name, email, avatar, presence status and
 * subscription state, and routes taps to other screens, status changes, locking, reconnecting or
 * shutdown. onCreateView binds views, onActivityCreated styles them, builds the debounced UPN
 * stream and registers a photo-update receiver, and onDestroyView undoes all three. Model changes
 * reach update, which posts refreshProfile; that method reads account and connection state, pushes
 * the UPN into the stream and decides whether the status dropdown is usable. The reconnecting
 * flag, shared by manualReconnect, updateConnectionStatus and refreshProfile, stops a manual
 * reconnect from starting twice.
 */
package com.ixderia.securechat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.AboutUsActivity;
import com.ixderia.securechat.activity.BaseMaterialActivity;
import com.ixderia.securechat.activity.BillingActivity;
import com.ixderia.securechat.activity.ContactUsActivity;
import com.ixderia.securechat.activity.KbHostActivity;
import com.ixderia.securechat.activity.MyAccountActivity;
import com.ixderia.securechat.activity.SettingsActivity;
import com.ixderia.securechat.crypto.ProcessRestarter;
import com.ixderia.securechat.securepack.SecurePackUtils;
import com.ixderia.securechat.securepack.UserAvatarLoader;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.widget.StatusView;

import biz.calnovan.RxSubscriptions;
import biz.calnovan.ViewAnimator;
import biz.calnovan.ViewUtils;
import biz.calnovan.Logger;

import java.util.Observable;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handles the functions associated with the drawer menu.
 */
public class DrawerMenuFragment extends ObserverFragment {

	/*----------------------------------------------------------------
	 * Butterknife
	 *----------------------------------------------------------------*/
	@Bind(R.id.view_dropdown)
	View mViewDropdown;

	@Bind(R.id.imageview_drawer_arrow)
	ImageView mDropdownArrow;

	@Bind(R.id.imageview_drawer_avatar)
	ImageView mImageAvatar;

	@Bind(R.id.imageview_drawer_status)
	ImageView mImageAvatarStatus;

	@Bind(R.id.textview_drawer_name)
	TextView mTextViewUserName;

	@Bind(R.id.textview_drawer_email)
	TextView mTextViewUserEmail;

	@Bind(R.id.textview_drawer_current_status)
	TextView mTextViewCurrentStatus;

	@Bind(R.id.statusview_drawer_status_online)
	StatusView mStatusViewOnline;

	@Bind(R.id.statusview_drawer_status_away)
	StatusView mStatusViewAway;

	@Bind(R.id.statusview_drawer_status_dnd)
	StatusView mStatusViewDnd;

	@Bind(R.id.statusview_drawer_status_offline)
	StatusView mStatusViewOffline;

	@Bind(R.id.layout_drawer_statuslist)
	View mLayoutStatusList;

	@Bind(R.id.layout_drawer_menu)
	View mLayoutMenu;

	@Bind(R.id.progress_photo)
	ProgressBar mPhotoProgressBar;

	@Bind(R.id.subscription_suspended_text)
	TextView mTextViewSubscription;

	@Bind(R.id.subscription_icon)
	ImageView mSubscriptionIcon;

	@Bind(R.id.subscription_suspended_icon)
	ImageView mSuspendSubscription;

	@Bind(R.id.textview_drawer_about)
	TextView mTextViewAbout;

	/*----------------------------------------------------------------
	 * Member variables
	 *----------------------------------------------------------------*/

	/** Current drawer dropdown state */
	private enum DrawerState {
		/**
		 * toggleDropdown flips between these two states, and refreshProfile forces CLOSE when the
		 * dropdown is disabled.
		 */
		OPEN, CLOSE
	}

	/** Indicates the current state of the dropdown */
	private DrawerState dropdownState = DrawerState.CLOSE;

	/** Loads the user's own avatar */
	private UserAvatarLoader avatarLoader = new UserAvatarLoader();

	/** Reconnection flag, is set to true when a manual reconnection is triggered */
	private boolean reconnecting = false;

	/** Subject that receives the user's UPN */
	private RxSubscriptions.EventSubject<String> upnSubject;

	/** Subscription to the debounced UPN stream */
	private Subscription upnSubscription;

	/** Broadcast receiver for updating photo after a photo update task */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		// A progress broadcast only shows the spinner. The finished broadcast hides it again
		// whatever the outcome, so each upload is expected to end with an UPDATE_PHOTO.
		@Override
		public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.ixderia.securechat.Action.UPDATE_PHOTO_PROGRESS")) {
                mPhotoProgressBar.setVisibility(View.VISIBLE);
            } else if (intent.getAction().equals("com.ixderia.securechat.Action.UPDATE_PHOTO")) {
                // A missing extra counts as failure. On failure the fixed photo_not_updated string
                // is shown instead of the message, and only when the message is non-empty, so a
                // failure without a message shows nothing.
                boolean isSuccessful = intent.getBooleanExtra("com.ixderia.securechat.Bundle.isPhotoPublished", false);
                String message = intent.getStringExtra("com.ixderia.securechat.Bundle.MESSAGE");

                if (isSuccessful) {
                    SecureChat.getInstance().showMessage(message);
                    // The current account must be non-null here, since its UPN is read directly to
                    // reload the avatar.
                    Uri uri = loadAvatarUri(getModel().getCurrentRoom().getUpn());
                    showAvatar(uri);
                } else if (!TextUtils.isEmpty(message)) {
                    SecureChat.getInstance().showMessage(R.string.photo_not_updated);
                }
                mPhotoProgressBar.setVisibility(View.GONE);
            }
        }

	};

	/** Status click listener used as a common listener */
	private View.OnClickListener statusClickListener = view -> {
		// The dropdown closes on every tap. Without network nothing else happens and the status is
		// left unchanged.
		closeDropdown();
		if (getModel().isNetworkAvailable()) {
			int status;
			// Ids map to the codes used by applyStatus, and an unrecognised id falls back to 205.
			// Example: tapping away gives 202, so the away row is checked, the away icon is shown
			// and selectItem(202) is called on the host.
			switch (view.getId()) {
				case R.id.statusview_drawer_status_online:
					status = 201;
					break;
				case R.id.statusview_drawer_status_away:
					status = 202;
					break;
				case R.id.statusview_drawer_status_dnd:
					status = 203;
					break;
				case R.id.statusview_drawer_status_offline:
					status = 205;
					break;
				default:
					status = 205;
					break;
			}
			applyStatus(status);
			((HostCallback) getActivity()).selectItem(status);
		}
	};

	/*----------------------------------------------------------------
	 * View binding
	 *----------------------------------------------------------------*/

	/**
	 * Executes all view binding functions after fragment context is available.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// setupViews reads views through getView, which only exists after onCreateView.
		// setupUpnSearch must run before any refreshProfile, because that method pushes into
		// upnSubject.
		setupViews();
		setupUpnSearch();

        // Unregistering first means that a repeated onActivityCreated cannot leave the receiver
        // registered twice and deliver each broadcast twice.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixderia.securechat.Action.UPDATE_PHOTO");
		filter.addAction("com.ixderia.securechat.Action.UPDATE_PHOTO_PROGRESS");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Inflates and binds the layout for this fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_drawer, container, false);
		// Binding right after inflation fills every @Bind field, and setupViews and the receiver
		// rely on those fields later.
		ButterKnife.bind(this, rootView);
		return rootView;
	}

	/**
	 * Unbinds all the views for this fragment
	 */
	@Override
	public void onDestroyView() {
		// The fields become null here. The subscription and receiver are removed in the same step,
		// so neither a debounced UPN result nor a photo broadcast reaches an unbound view.
		ButterKnife.unbind(this);
		RxSubscriptions.unsubscribeAll(upnSubscription);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onDestroyView();
	}

    /**
     * Initiates static view styling.
     */
    private void setupViews() {
        // The help and subscription rows are hidden for this variant. refreshProfile re-applies
        // the subscription-row rule on every refresh.
        final boolean isPhoneOrWhiteLabel = SecurePackUtils.isSecurePhoneOrWhiteLabel(getContext());

        // set up customer settings
        getView().findViewById(R.id.view_drawer_help).setVisibility(isPhoneOrWhiteLabel ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.view_drawer_subscription).setVisibility(isPhoneOrWhiteLabel ? View.GONE : View.VISIBLE);

        // Debug option only
        getView().findViewById(R.id.view_drawer_test).setVisibility(View.GONE);

        // In the start state the status list is collapsed, matching dropdownState CLOSE. The
        // suspended marker stays hidden until refreshProfile finds a suspended account.
        mSuspendSubscription.setVisibility(View.GONE);
        mLayoutStatusList.setVisibility(View.GONE);
        mStatusViewOnline.setOnClickListener(statusClickListener);
        mStatusViewAway.setOnClickListener(statusClickListener);
        mStatusViewDnd.setOnClickListener(statusClickListener);
        mStatusViewOffline.setOnClickListener(statusClickListener);
        mTextViewAbout.setText(getAboutText());
    }

    /**
	 * Loads the user's own avatar for the given UPN.
	 */
	final Uri loadAvatarUri(String upn) {
		// The loader is shared across calls, so the UPN must be set just before loadOwn reads it.
		avatarLoader.setUpn(upn);
		return avatarLoader.loadOwn(getContext());
	}

	/**
	 * Shows the given avatar, or the empty placeholder when there is none.
	 */
	final void showAvatar(Uri uri) {
		// The placeholder is set first, so a null uri leaves the empty profile image instead of
		// the previous picture.
		mImageAvatar.setImageResource(R.drawable.ic_my_profile_empty);
		if (uri != null) {
			mImageAvatar.setImageURI(uri);
		}
	}

	/*----------------------------------------------------------------
	 * View logic
	 *----------------------------------------------------------------*/

	/**
	 * Handles drawer item click events.
	 * @param view Clicked drawer item.
	 */
	@OnClick({
			R.id.imageview_drawer_settings,
            R.id.view_drawer_settings,
            R.id.view_drawer_subscription,
			R.id.view_drawer_help,
            R.id.view_drawer_about,
            R.id.view_drawer_contact_us,
            R.id.view_drawer_close_app,
            R.id.view_drawer_contacts,
            R.id.view_drawer_lock,
				R.id.view_drawer_test
	})
	void onDrawerClick(View view) {
        // The tapped view is disabled briefly, so a double tap cannot launch the same screen
        // twice.
        ViewUtils.disableBriefly(view);

        Intent intent;
		switch (view.getId()) {

			case R.id.imageview_drawer_settings:
				intent = new Intent(getActivity(), MyAccountActivity.class);
				startActivity(intent);
				break;

			case R.id.view_drawer_subscription:
				BillingActivity.launch(getActivity());
				break;

			case R.id.view_drawer_settings:
				SettingsActivity.start(getActivity());
				break;

			case R.id.view_drawer_help:
				KbHostActivity.launch(getActivity());
				break;

			case R.id.view_drawer_contact_us:
				ContactUsActivity.start(getActivity());
				break;

			case R.id.view_drawer_about:
				AboutUsActivity.start(getActivity());
				break;

            case R.id.view_drawer_close_app:
                closeApp();
                break;

            // Contacts and lock return early and skip onReset at the end. Every other case, and
            // any id not listed, reaches onReset.
            case R.id.view_drawer_contacts:
                ((HostCallback) getActivity()).canSelectItem(1);
                return;

            case R.id.view_drawer_lock:
                lock();
                return;

			case R.id.view_drawer_test:
				// testCrash throws, so this case never reaches onReset. Its row is hidden in
				// setupViews.
				testCrash();
				break;
		}
		((HostCallback) getActivity()).onReset();
	}

	/**
	 * Triggers lock screen.
	 */
	private void lock() {
		Logger.debug("Lock --> Menu");
		((BaseMaterialActivity) getActivity()).lockChat(1);
	}

    /*----------------------------------------------------------------
     * View behaviour
     *----------------------------------------------------------------*/

	/**
	 * Opens the drawer status dropdown if the drawer is closed (and vice versa)
	 */
	@OnClick(R.id.view_dropdown)
	void toggleDropdown() {
		// Each call flips the state. refreshProfile disables mViewDropdown while the dropdown is
		// inactive, so this handler is not reached then.
		switch (dropdownState) {
			case CLOSE:
				openDropdown();
				break;
			case OPEN:
				closeDropdown();
				break;
		}
	}

	/**
	 * Closes the dropdown view.
	 */
	final void closeDropdown() {
		// Closing expands the menu and collapses the status list; openDropdown performs the
		// opposite swap and sets the up arrow.
		dropdownState = DrawerState.CLOSE;
		mDropdownArrow.setImageResource(R.drawable.arrow_down);
		ViewAnimator.expand(mLayoutMenu);
		ViewAnimator.collapse(mLayoutStatusList);
	}

	/**
	 * Opens the dropdown view.
	 */
	private void openDropdown() {
		dropdownState = DrawerState.OPEN;
		mDropdownArrow.setImageResource(R.drawable.arrow_up);
		ViewAnimator.expand(mLayoutStatusList);
		ViewAnimator.collapse(mLayoutMenu);
	}

	/**
	 * Applies the given status to the status list and the avatar indicator.
	 * Status codes: 201 online, 202 away, 203 do not disturb, 205 offline.
	 */
	final void applyStatus(int status) {

		// For 201, 202, 203 or 205 exactly one row is checked. Any other value, such as 204,
		// clears all four.
		mStatusViewOnline.setChecked(status == 201);
		mStatusViewAway.setChecked(status == 202);
		mStatusViewDnd.setChecked(status == 203);
		mStatusViewOffline.setChecked(status == 205);

		/* Applying relevant status */
		int onlineStatusIcon;
		switch (status) {
			case 201:
				onlineStatusIcon = R.drawable.ic_led_online_profile;
				break;
			case 202:
			// 204 shares the away icon even though no status row is checked for it. Any code not
			// listed, including 205, falls to the offline icon.
			case 204:
				onlineStatusIcon = R.drawable.ic_led_away_profile;
				break;
			case 203:
				onlineStatusIcon = R.drawable.ic_led_dont_disturb_profile;
				break;
			default:
				onlineStatusIcon = R.drawable.ic_led_offline_profile;
		}

		mImageAvatarStatus.setImageResource(onlineStatusIcon);
	}

	/**
	 * Opens the account screen when the profile picture is clicked.
	 */
	@OnClick(R.id.imageview_drawer_avatar)
	public void clickAvatar() {
		startActivity(new Intent(getActivity(), MyAccountActivity.class));
	}

    /*----------------------------------------------------------------
     * Business functions
     *----------------------------------------------------------------*/

	/**
	 * Loads profile values from the model and applies them on the layout.
	 */
	final void refreshProfile() {

		// The settings attempt count is the connection state that updateConnectionStatus compares
		// against.
		UserAccount profile = getModel().getCurrentRoom();
		long connectionState = getModel().getSettings().getAttemptCount();

        final boolean isPhoneOrWhiteLabel = SecurePackUtils.isSecurePhoneOrWhiteLabel(getContext());
        getView().findViewById(R.id.view_drawer_subscription).setVisibility(isPhoneOrWhiteLabel ? View.GONE : View.VISIBLE);

		boolean isDropdownActive = true;

		if (profile != null) {
			mTextViewUserName.setText(profile.getDisplayName());
			mTextViewUserEmail.setText(profile.getEmailOrUpn());
			// Each refresh pushes the UPN. The 500 ms debounce in setupUpnSearch collapses a burst
			// of refreshes into one downstream emission.
			upnSubject.onNext(profile.getUpn());
		}

		if (profile == null || (getModel().isDisconnected())) {
			updateConnectionStatus(connectionState);
			isDropdownActive = false;
		}

		// Without an account the status defaults to 205. Example: an account at 201 with
		// away-by-default set and status available is shown as 202, away.
		int onlineStatus = profile != null ? profile.getOnlineStatus() : 205;

		if (getModel().isStatusUnavailable() || profile == null) {
			updateConnectionStatus(connectionState);
			isDropdownActive = false;
		} else if ((getModel().isAwayByDefault()) && onlineStatus == 201) {
			onlineStatus = 202;
		}

		if (profile != null && profile.isSuspended()) {
			mTextViewSubscription.setTextColor(ContextCompat.getColor(getContext(), R.color.red_500));
			mSubscriptionIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.red_500));
			mSuspendSubscription.setVisibility(View.VISIBLE);
		} else {
			mTextViewSubscription.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
			mSubscriptionIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.transparent));
			mSuspendSubscription.setVisibility(View.GONE);
		}

		// In the inactive state the reconnect text is shown, the avatar shows offline, the menu is
		// forced visible, and the arrow is hidden and unclickable. The state is reset to CLOSE, so
		// the next toggle opens the dropdown.
		if (!isDropdownActive) {
			mTextViewCurrentStatus.setVisibility(View.VISIBLE);
			mImageAvatarStatus.setImageResource(R.drawable.ic_led_offline_profile);
			mLayoutStatusList.setVisibility(View.GONE);
			mLayoutMenu.setVisibility(View.VISIBLE);
			dropdownState = DrawerState.CLOSE;
			mDropdownArrow.setImageResource(R.drawable.arrow_down);
			mDropdownArrow.setVisibility(View.INVISIBLE);
			mViewDropdown.setEnabled(false);
		} else {
			mTextViewCurrentStatus.setVisibility(View.GONE);
			mDropdownArrow.setVisibility(View.VISIBLE);
			mViewDropdown.setEnabled(true);
			applyStatus(onlineStatus);
			// Reaching the active branch ends any pending manual reconnect, so the reconnect text
			// may be used again later.
			reconnecting = false;
		}
	}

	/**
	 * Terminates foreground app and services.
	 */
	private void closeApp() {
		// Shutdown is requested first, and only then is the process kill scheduled.
		SecureChat.getInstance().shutdown();
		ProcessRestarter.scheduleProcessKill();
	}

	private String getAboutText() {
		return getString(R.string.about_securechat_ph, getString(R.string.app_name));
	}

	/*----------------------------------------------------------------
	 * Manual Reconnection task
	 *----------------------------------------------------------------*/

	/**
	 * Reconnects from a disconnected state.
	 * Also briefly disables the reconnection button.
	 */
	@OnClick(R.id.textview_drawer_current_status)
	void manualReconnect(View macroButton) {
		// The flag blocks a second reconnect while one is pending. It is cleared in
		// refreshProfile's active branch, or by updateConnectionStatus when the state reaches 8.
		if (!reconnecting) {
			startReconnect();
			ViewUtils.disableBriefly(macroButton);

			getModel().reconnect();
			((HostCallback) getActivity()).onReset();
		}
	}

	/**
	 * Starts reconnection process and disables textview.
	 */
	private void startReconnect() {
		reconnecting = true;
		// The text is disabled while reconnecting, so taps cannot re-enter until the flag clears.
		mTextViewCurrentStatus.setEnabled(!reconnecting);
		mTextViewCurrentStatus.setText(R.string.reconnection_in_progress);
	}

	/**
	 * Shows current state of connection status.
	 */
	private void updateConnectionStatus(long qcState) {
		// While not reconnecting, the text is tappable only with network, and its wording depends
		// on that. While reconnecting, the flag stays set until qcState equals 8. For example, an
		// attempt count of 3 keeps the flag set and the text disabled, while 8 clears the flag and
		// enables the text.
		boolean onManualConnect = (qcState == 8L);

		if (!reconnecting) {
			mTextViewCurrentStatus.setEnabled(getModel().isNetworkAvailable());
			mTextViewCurrentStatus.setText(getModel().isNetworkAvailable()
					? R.string.no_internet_connection_manual : R.string.no_internet_connection);
		} else {
			reconnecting = !onManualConnect;
			mTextViewCurrentStatus.setEnabled(!reconnecting);
		}
	}

	/**
	 * Sets up the debounced UPN stream.
	 */
	private void setupUpnSearch() {
		// Any earlier subscription is dropped before a new subject replaces upnSubject, so a
		// repeated setup never leaves two live subscriptions.
		RxSubscriptions.unsubscribeAll(upnSubscription);
		upnSubject = new RxSubscriptions.EventSubject<>();
		// Values are debounced for 500 ms, mapped through DrawerMenuQueryFunc and observed on the
		// main thread by DrawerUriAction. Errors go to DrawerLogErrorActionAlt, which also ends
		// the subscription until setupUpnSearch runs again.
		upnSubscription = upnSubject.asObservable().
				debounce(500L, TimeUnit.MILLISECONDS).
				map(DrawerMenuQueryFunc.of(this)).
				subscribeOn(Schedulers.io()).
				observeOn(AndroidSchedulers.mainThread()).
				subscribe(DrawerUriAction.of(this), DrawerLogErrorActionAlt.instance());
	}

	/*----------------------------------------------------------------
     * Activity lifecycle
     *----------------------------------------------------------------*/

	@Override
	public void onResume() {
		super.onResume();
	}

	/*----------------------------------------------------------------
     * Observable pattern
     *----------------------------------------------------------------*/

	@Override
	public void update(Observable observable, Object data) {
		// The refresh is posted through mHandler instead of running inline, so it runs on that
		// handler's thread after this notification returns.
		this.mHandler.post(DrawerRefreshRunnable.of(this));
		super.update(observable, data);
	}

	/**
	 * DEBUG ONLY - FORCED A CRASH
	 */
	private void testCrash() {
		// Integer division by zero throws ArithmeticException, so calling this ends in an uncaught
		// exception.
		int i = 42 / 0;
	}
}
