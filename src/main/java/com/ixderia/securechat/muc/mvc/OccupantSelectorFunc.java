/*
 * Evaluates MucRoomPresenter.isOwner for each Occupant passed in, through one shared stateless
 * instance; an argument that is not an Occupant fails the cast with ClassCastException.
 */
package com.ixderia.securechat.muc.mvc;

import org.jivesoftware.smackx.muc.Occupant;

import rx.functions.Func1;

final class OccupantSelectorFunc implements Func1 {
    private static final OccupantSelectorFunc instance = new OccupantSelectorFunc();

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object occupant) {
        return MucRoomPresenter.isOwner((Occupant) occupant);
    }

    private OccupantSelectorFunc() {
    }
}
