/*
 * First predicate on the affiliate stream in loadRoomMembers; it keeps affiliates whose role is
 * non-null and not none, and it runs before AdminFilter.
 */
package com.ixderia.securechat.muc.mvc;

import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MUCRole;

import rx.functions.Func1;

final class RoleFilter implements Func1<Affiliate, Boolean> {

    static private final RoleFilter instance = new RoleFilter();

    private RoleFilter() { }

    public static Func1<Affiliate, Boolean> getInstance() {
        return instance;
    }

    @Override
    public Boolean call(Affiliate affiliate) {
        return affiliate.getRole() != null && affiliate.getRole() != MUCRole.none;
    }
}
