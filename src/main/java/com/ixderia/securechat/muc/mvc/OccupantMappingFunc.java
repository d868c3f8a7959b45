/*
 * Maps each Occupant passed in to MucRoomPresenter.hasRole for it, through one shared stateless
 * instance; an argument that is not an Occupant fails the cast.
 */
package com.ixderia.securechat.muc.mvc;

import org.jivesoftware.smackx.muc.Occupant;

import rx.functions.Func1;

final class OccupantMappingFunc implements Func1 {
    private static final OccupantMappingFunc instance = new OccupantMappingFunc();

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object occupant) {
        return MucRoomPresenter.hasRole((Occupant) occupant);
    }

    private OccupantMappingFunc() {
    }
}
