/*
 * Completion action of the cursor stream in loadMembersFromCursor. After every row is sorted, it
 * reports the user as kicked if no row matched their JID, or else sends the three filled lists to
 * the view.
 */
package com.ixderia.securechat.muc.mvc;

import java.util.List;

import biz.calnovan.ValueHolder;

import rx.functions.Action0;

final class AffiliationUpdateAction implements Action0 {

    private final MucRoomPresenter presenter;
    private final ValueHolder selfFound;
    private final List adminList;
    private final List memberList;
    private final List invitedList;

    /**
     * The order here is admins before members, which reverses AffiliateSorter.create, so callers
     * must pass the same list objects in the matching slots.
     */
    private AffiliationUpdateAction(MucRoomPresenter presenter, ValueHolder selfFound, List admins, List members, List invited) {
        this.presenter = presenter;
        this.selfFound = selfFound;
        adminList = admins;
        memberList = members;
        invitedList = invited;
    }

    public static Action0 create(MucRoomPresenter presenter, ValueHolder selfFound, List admins, List members, List invited) {
        return new AffiliationUpdateAction(presenter, selfFound, admins, members, invited);
    }

    @Override
    public void call() {
        if (!(Boolean) selfFound.get()) {
            presenter.view.onKicked();
        } else {
            presenter.view.showAdmins(adminList);
            presenter.view.showParticipants(memberList);
            presenter.view.showInvited(invitedList);
        }
    }
}
