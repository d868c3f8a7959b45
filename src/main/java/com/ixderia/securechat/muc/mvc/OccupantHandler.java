/*
 * Handles each element of the merged stream in loadRoomMembers by its runtime type. An Occupant
 * goes to presenter.handleOccupant. An Affiliate may mark the user as affiliated and is saved to
 * the model as a room event. Elements of any other type are ignored.
 */
package com.ixderia.securechat.muc.mvc;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.muc.model.OccupantModel;

import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.Occupant;

import rx.functions.Action1;

final class OccupantHandler implements Action1<Object> {

    private final MucRoomPresenter presenter;
    private final String selfJid;

    private OccupantHandler(MucRoomPresenter presenter, String selfJid) {
        this.presenter = presenter;
        this.selfJid = selfJid;
    }

    public static Action1<Object> create(MucRoomPresenter presenter, String selfJid) {
        return new OccupantHandler(presenter, selfJid);
    }

    @Override
    public void call(Object object) {
        if (object instanceof Occupant) {
            Occupant occupant = (Occupant) object;
            presenter.handleOccupant(occupant, selfJid);
        } else if (object instanceof Affiliate) {
            Affiliate affiliate = (Affiliate) object;
            // selfJid carries the /Smack resource added in loadRoomMembers, so the resource is
            // removed before comparing.
            if (affiliate.getJid().equals(JidUtils.removeSmackResource(selfJid))) {
                presenter.selfAffiliated = true;
            }
            // Every affiliate reaching this point has passed AdminFilter, which is why the
            // affiliation string is fixed as admin.
            SecureChat.getModel().onRoomEvent(OccupantModel.fromAffiliate(affiliate, MucRoomPresenter.roomJid, "admin"));
        }
    }
}
