/*
 * Stateless shared predicate for the affiliate stream in MucRoomPresenter.loadRoomMembers; it
 * keeps only affiliates whose MUC affiliation equals admin.
 */
package com.ixderia.securechat.muc.mvc;

import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MUCAffiliation;

import rx.functions.Func1;

final class AdminFilter implements Func1<Affiliate, Boolean> {

    static private final AdminFilter instance = new AdminFilter();

    private AdminFilter() { }

    public static Func1<Affiliate, Boolean> getInstance() {
        return instance;
    }

    @Override
    public Boolean call(Affiliate affiliate) {
        // A null affiliation would throw here because equals is called on it.
        return affiliate.getAffiliation().equals(MUCAffiliation.admin);
    }
}
