/*
 * Collects rows from loadMembersFromCursor into the member, admin or invited list by affiliation
 * string, and records whether the user's own JID appeared among them. The caller owns the three
 * lists and the ValueHolder, and AffiliationUpdateAction reads them once the cursor stream
 * completes.
 */
package com.ixderia.securechat.muc.mvc;

import com.ixderia.securechat.muc.model.OccupantModel;

import java.util.List;

import biz.calnovan.ValueHolder;

import rx.functions.Action1;

final class AffiliateSorter implements Action1<OccupantModel> {

    private final String selfJid;
    private final ValueHolder selfFound;
    private final List memberList;
    private final List adminList;
    private final List invitedList;

    private AffiliateSorter(String selfJid, ValueHolder selfFound, List members, List admins, List invited) {
        this.selfJid = selfJid;
        this.selfFound = selfFound;
        memberList = members;
        adminList = admins;
        invitedList = invited;
    }

    public static Action1<OccupantModel> create(String selfJid, ValueHolder selfFound, List members, List admins, List invited) {
        return new AffiliateSorter(selfJid, selfFound, members, admins, invited);
    }

    @Override
    public void call(OccupantModel occupant) {
        String occJid = occupant.getUserJid();
        String affiliation = occupant.getAffiliation();
        // Sticky OR: once a row matches selfJid, later rows can't reset the flag, e.g. rows [self,
        // other] give true and then stay true.
        selfFound.set(occJid.equals(selfJid) || (Boolean) selfFound.get());
        // Any other affiliation, such as owner, goes into none of the lists.
        if ("member".equals(affiliation)) {
            memberList.add(occupant);
        } else if ("admin".equals(affiliation)) {
            adminList.add(occupant);
        } else if ("invited".equals(affiliation)) {
            invitedList.add(occupant);
        }
    }
}
