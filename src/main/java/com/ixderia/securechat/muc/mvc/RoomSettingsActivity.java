/*
 * Shows the settings screen of one multi-user chat room, whose jid arrives in the room_jid extra.
 * onCreate binds views, builds a MucRoomPresenter with this activity as its RoomSettingsView and
 * asks it for the subject and room configuration; onStart starts the occupants loader, whose
 * cursor is handed back to the presenter. The show methods fill the owner card, the admins,
 * participants and invited lists, the online count and the room name. Renaming and leaving go to
 * the presenter, invitations go to SecureChat's listener, and the leave and kick paths finish with
 * a leave_room result.
 */
package com.ixderia.securechat.muc.mvc;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.BaseMaterialActivity;
import com.ixderia.securechat.activity.PickContactsForMucActivity;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.database.SecureChatProvider;
import com.ixderia.securechat.dialog.LeaveGroupChatDialog;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.muc.model.OccupantModel;
import com.ixderia.securechat.widget.AvatarRoundedView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smackx.muc.Occupant;

public class RoomSettingsActivity extends BaseMaterialActivity implements LoaderManager.LoaderCallbacks, RoomSettingsView {

    @Bind(R.id.scroll_view_muc_settings)
    View mScrollView;

    @Bind(R.id.include_progress)
    View mViewProgress;

    @Bind(R.id.muc_settings_online_users_tv)
    TextView mOnlineUsersTextView;

    @Bind(R.id.settings_muc_admins_card_view)
    CardView mAdminListCardView;

    @Bind(R.id.settings_muc_admins_list_label)
    TextView mAdminListLabelTextView;

    @Bind(R.id.settings_muc_admins_list)
    RecyclerView mRecyclerViewAdmins;

    @Bind(R.id.settings_muc_participants_card_view)
    CardView mParticipantsListCardView;

    @Bind(R.id.settings_muc_participants_list_label)
    TextView mParticipantsLabelTextView;

    @Bind(R.id.settings_muc_participants_list)
    RecyclerView mRecyclerViewParticipants;

    @Bind(R.id.settings_muc_invited_card_view)
    CardView mInvitedListCardView;

    @Bind(R.id.settings_muc_invited_list_label)
    TextView mInvitedLabelTextView;

    @Bind(R.id.settings_muc_invited_list)
    RecyclerView mRecyclerViewInvited;

    @Bind(R.id.muc_settings_toolbar)
    Toolbar mToolbar;

    @Bind(R.id.muc_settings_room_name_change_et)
    EditText mRoomNameEditText;

    @Bind(R.id.muc_settings_room_name_change_tv)
    TextView mRoomNameTextView;

    @Bind(R.id.muc_settings_accept_decline_ll)
    LinearLayout mAcceptDeclineLinearLayout;

    /**
     * One adapter per list, each created with an empty list in setupViews and refilled by the
     * matching show method.
     */
    private OccupantAdapter participantsAdapter;
    private OccupantAdapter adminsAdapter;
    private OccupantAdapter invitedAdapter;
    /**
     * Package-private so NonSelfOccupantListener can compare a tapped jid with this account's
     * login; set in onCreate.
     */
    UserAccount account;

    /**
     * Package-private so the occupant listeners can read the self-affiliation and self-occupant
     * flags; created in onCreate from roomJid.
     */
    MucRoomPresenter presenter;
    /**
     * Bare jid of the owner, written only by showOwner and passed to the participants adapter by
     * showParticipants; null until showOwner receives an owner, and unchanged when showOwner is
     * later called with null.
     */
    private String ownerJid;
    private String roomName;
    /**
     * Read once from the room_jid extra; it is also the selection argument of the occupants query
     * and the target room for invitations.
     */
    private String roomJid;

    /**
     * Launches the screen from a fragment with request code 1010, so the result arrives in that
     * fragment's onActivityResult; finishAsLeft is what puts the leave_room flag into that result.
     */
    public static void start(final Fragment launcher, final String roomJid) {
        Intent intent = new Intent(launcher.getActivity(), RoomSettingsActivity.class);
        intent.putExtra("room_jid", roomJid);
        launcher.startActivityForResult(intent, 1010);
    }

    /**
     * The contact lookup uses the jid with its resource removed, while the avatar name uses the
     * full jid string. Self is detected by nickname, not jid, and gets status 201; others get
     * their contact's status, or 205 when no contact matches.
     */
    private void bindAvatar(Occupant occupant, AvatarRoundedView avatar) {
        final String jid = occupant.getJid().toString();
        final Contact contact = SecureChat.getModel().getContactById(JidUtils.removeSmackResource(jid));
        avatar.setName(jid);
        if (presenter.isSelf(occupant.getNick().toString())) {
            avatar.setOnlineStatus(201);
        } else {
            avatar.setOnlineStatus(contact != null ? contact.getOnlineStatus() : 205);
        }
    }

    /**
     * The edit text and the accept/decline row share one visibility and the name text view always
     * has the opposite, so only one form of the name shows at a time.
     */
    final void setRoomNameEditing(final boolean value) {
        mRoomNameEditText.setVisibility(value ? View.VISIBLE : View.GONE);
        mAcceptDeclineLinearLayout.setVisibility(value ? View.VISIBLE : View.GONE);
        mRoomNameTextView.setVisibility(!value ? View.VISIBLE : View.GONE);
    }

    /**
     * Only a RESULT_OK result is acted on; a stringprep failure on a jid is logged and swallowed,
     * so the user sees no error from here.
     */
    private void handleContactsResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            final ArrayList<String> contacts =
                    data.getStringArrayListExtra("selected_contacts_list");
            try {
                SecureChat.getListener().inviteMembers(contacts, roomJid);
            } catch (org.jxmpp.stringprep.XmppStringprepException exception) {
                biz.calnovan.Logger.error(exception);
            }
        }
    }

    /**
     * setSupportActionBar must run first so getSupportActionBar returns the toolbar's bar; the
     * title is blanked, elevation set to zero, and the navigation icon finishes the activity.
     */
    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        final ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle("");
        bar.setElevation(0);
        mToolbar.setNavigationOnClickListener(FinishClickListener.create(this));
    }

    /**
     * Must run after ButterKnife.bind, since every step uses bound views.
     */
    private void setupViews() {
        setupToolbar();
        setupAdminsList();
        setupParticipantsList();
        setupInvitedList();
    }

    /**
     * Admin taps go through NonSelfOccupantListener, so tapping your own entry opens nothing.
     */
    private void setupAdminsList() {
        mRecyclerViewAdmins.setLayoutManager(new LinearLayoutManager(this));
        adminsAdapter = new OccupantAdapter(Collections.<OccupantModel>emptyList());
        mRecyclerViewAdmins.setAdapter(adminsAdapter);
        adminsAdapter.setActionListener(NonSelfOccupantListener.create(this));
    }

    /**
     * Participant taps open the options dialog for any jid, the user's own included.
     */
    private void setupParticipantsList() {
        mRecyclerViewParticipants.setLayoutManager(new LinearLayoutManager(this));
        participantsAdapter = new OccupantAdapter(Collections.<OccupantModel>emptyList());
        mRecyclerViewParticipants.setAdapter(participantsAdapter);
        participantsAdapter.setActionListener(OccupantOptionsListener.create(this));
    }

    /**
     * No action listener is attached, so taps on invited entries are not handled by this activity.
     */
    private void setupInvitedList() {
        mRecyclerViewInvited.setLayoutManager(new LinearLayoutManager(this));
        invitedAdapter = new OccupantAdapter(Collections.<OccupantModel>emptyList());
        mRecyclerViewInvited.setAdapter(invitedAdapter);
    }

    /**
     * A null loader is ignored; only id 736718, the same id used in onStart and onCreateLoader,
     * has its cursor passed to the presenter.
     */
    public void onCursorLoaded(final Loader<Cursor> loader, final Cursor data) {
        if (loader != null) {
            switch (loader.getId()) {
                case 736718:
                    presenter.loadMembersFromCursor(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The owner views are looked up on each call instead of being bound; a null occupant hides the
     * owner label and card but leaves ownerJid as it was.
     */
    @Override
    public void showOwner(final Occupant occupant) {
        AvatarRoundedView ownerAvatar = (AvatarRoundedView) findViewById(R.id.settings_muc_owner_avatar);
        TextView ownerNick = (TextView) findViewById(R.id.settings_muc_owner_name);
        TextView ownerLabel = (TextView) findViewById(R.id.settings_muc_owner_label);
        CardView ownerCardView = (CardView) findViewById(R.id.settings_muc_card_view_owner);

        if (occupant != null) {
            ownerLabel.setVisibility(View.VISIBLE);
            ownerCardView.setVisibility(View.VISIBLE);
            bindAvatar(occupant, ownerAvatar);
            ownerNick.setText(presenter.getDisplayLabel(occupant.getNick().toString()));
            ownerJid = occupant.getJid().asBareJid().toString();
        } else {
            ownerLabel.setVisibility(View.GONE);
            ownerCardView.setVisibility(View.GONE);
        }
    }

    /**
     * The count fills the placeholder of the fragment_muc_subtitle string, for example 4 online
     * users format it with 4.
     */
    @Override
    public void showOnlineCount(final int onlineCount) {
        mOnlineUsersTextView.setText(getString(R.string.fragment_muc_subtitle, onlineCount));
    }

    /**
     * Opens the contact picker with the flag true and the presenter's recent jids;
     * onActivityResult handles request code 1001 by inviting the jids in selected_contacts_list.
     */
    @OnClick(R.id.settings_muc_add_people_rl)
    public void addPeopleToRoom() {
        PickContactsForMucActivity.start(this, true, presenter.getRecentJids());
    }

    /**
     * false removes the listener from the name text, so tapping cannot enter edit mode; true
     * installs one that calls setRoomNameEditing(true).
     */
    @Override
    public void setRoomNameEditable(final boolean value) {
        mRoomNameTextView.setOnClickListener(!value ? null : RoomNameTextClickListener.create(this));
    }

    /**
     * Content and progress views are swapped as a pair; hideProgress is the exact inverse.
     */
    @Override
    public void showProgress() {
        mScrollView.setVisibility(View.GONE);
        mViewProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        mScrollView.setVisibility(View.VISIBLE);
        mViewProgress.setVisibility(View.GONE);
    }

    /**
     * Trims the typed text, so "  Team  " becomes "Team", hands it to presenter.setNickname and
     * shows it at once without waiting for any reply; text of only spaces is passed on as an empty
     * string.
     */
    @OnClick(R.id.muc_settings_accept_room_name)
    public void changeRoomName() {
        final String text = mRoomNameEditText.getText().toString().trim();
        presenter.setNickname(text);
        mRoomNameTextView.setText(text);
        setRoomNameEditing(false);
    }

    /**
     * Stores the name and copies it into both the text view and the edit text, so entering edit
     * mode starts from the current name.
     */
    @Override
    public void showRoomName(final String name) {
        roomName = name;
        mRoomNameEditText.setText(roomName);
        mRoomNameTextView.setText(roomName);
    }

    /**
     * Leaves edit mode without restoring the edit text, so discarded typing stays in the field
     * until showRoomName runs again.
     */
    @OnClick(R.id.muc_settings_cancel_room_name)
    public void declineRoomNameChange() {
        setRoomNameEditing(false);
    }

    /**
     * The presenter is handed to the dialog as its room controller right after show is called.
     */
    @OnClick(R.id.settings_muc_leave_room_cv)
    public void leaveRoom() {
        final LeaveGroupChatDialog dialog = LeaveGroupChatDialog.newInstance();
        dialog.show(getSupportFragmentManager(), "LeaveGroupChatDialog.TAG");
        dialog.setMucRoomController(presenter);
    }

    /**
     * Only request code 1001 is handled here; super runs afterwards for every code.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 1001:
                handleContactsResult(resultCode, data);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order matters: setContentView before bind, roomJid before the presenter that takes it, and
     * setupViews before loadSubject and loadRoomConfig so bound views and adapters exist when the
     * presenter starts loading.
     */
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muc_settings);
        ButterKnife.bind(this);
        roomJid = getIntent().getStringExtra("room_jid");
        presenter = new MucRoomPresenter(this, roomJid);
        account = SecureChat.getModel().getAccount();
        setupViews();
        presenter.loadSubject();
        presenter.loadRoomConfig();
    }

    /**
     * Queries the room occupants URI for all columns of the rows whose room_jid equals this room,
     * unsorted; any other id yields null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        switch (id) {
            case 736718:
                return new CursorLoader(this, SecureChatProvider.roomOccupantsUri,
                        null, "room_jid = ?", new String[]{roomJid}, null);
            default:
                return null;
        }
    }

    /**
     * The presenter is released before the activity's own teardown.
     */
    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    /**
     * The raw LoaderCallbacks type delivers an Object here; the cast to Cursor holds for the
     * CursorLoader built in onCreateLoader.
     */
    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        //noinspection unchecked
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(final Loader loader) {

    }

    /**
     * Runs on every start; initLoader reuses an existing loader with this id instead of building a
     * new query each time.
     */
    @Override
    protected void onStart() {
        getLoaderManager().initLoader(736718, null, this);
        super.onStart();
    }

    /**
     * Returning RESULT_OK with leave_room true marks a departure, unlike finish alone, which
     * leaves the default canceled result.
     */
    @Override
    public void finishAsLeft() {
        final Intent data = new Intent();
        data.putExtra("leave_room", true);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * A kick reaches the caller exactly like leaving, after a toast.
     */
    @Override
    public void onKicked() {
        SecureChat.getInstance().showToast(R.string.muc_kick_reason);
        finishAsLeft();
    }

    /**
     * Finishes without setting a result, so the caller gets the default canceled result and no
     * leave_room flag.
     */
    @Override
    public void onNoMucInfo() {
        SecureChat.getInstance().showToast(R.string.muc_toast_no_muc_info);
        finish();
    }

    /**
     * The owner jid is set after the items on each call; the label and card both hide when the
     * list is empty.
     */
    @Override
    public void showParticipants(final List<OccupantModel> participants) {
        participantsAdapter.setItems(participants);
        participantsAdapter.setOwnerJid(ownerJid);
        mParticipantsLabelTextView.setVisibility(participants.isEmpty() ? View.GONE : View.VISIBLE);
        mParticipantsListCardView.setVisibility(participants.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Same empty-list hiding as participants, but no owner jid is passed to this adapter.
     */
    @Override
    public void showAdmins(final List<OccupantModel> admins) {
        mAdminListLabelTextView.setVisibility(admins.isEmpty() ? View.GONE : View.VISIBLE);
        mAdminListCardView.setVisibility(admins.isEmpty() ? View.GONE : View.VISIBLE);
        adminsAdapter.setItems(admins);
    }

    /**
     * The label carries the count, for example three invited entries format
     * settings_muc_invited_list_label with 3.
     */
    @Override
    public void showInvited(final List<OccupantModel> invited) {
        mInvitedLabelTextView.setText(getString(R.string.settings_muc_invited_list_label, invited.size()));
        mInvitedLabelTextView.setVisibility(invited.isEmpty() ? View.GONE : View.VISIBLE);
        mInvitedListCardView.setVisibility(invited.isEmpty() ? View.GONE : View.VISIBLE);
        invitedAdapter.setItems(invited);
    }
}
