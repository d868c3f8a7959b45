/*
 * Holds one room occupant record: user JID, room JID, affiliation string and a numeric id. Three
 * static factories fill it: one from a Smack Affiliate, one from plain strings and one from a
 * database cursor row. Only the cursor path sets the id, so other instances keep id 0 until setId
 * is called.
 */
package com.ixderia.securechat.muc.model;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.ixderia.securechat.crypto.JidUtils;

import org.jivesoftware.smackx.muc.Affiliate;

public class OccupantModel {
    private int mId;
    private String mUserJid, mRoomJid, mAffiliation;

    /**
     * Strips the service suffix from the affiliate's JID via JidUtils before storing it. The
     * affiliation comes from the caller, not from the Affiliate.
     */
    public static OccupantModel fromAffiliate(Affiliate affiliate, String roomJid, String affiliation) {
        return create(JidUtils.removeServiceSuffix(affiliate.getJid().toString()), roomJid, affiliation);
    }

    public static OccupantModel create(String userJid, String roomJid, String affiliation) {
        OccupantModel occupant = new OccupantModel();
        occupant.setAffiliation(affiliation);
        occupant.setUserJid(userJid);
        occupant.setRoomJid(roomJid);
        return occupant;
    }

    /**
     * Reads the row the cursor is already positioned on, so the caller must move it first. Column
     * contact_jid feeds the user JID, and a null cursor yields null rather than an empty model.
     */
    public static OccupantModel fromCursor(Cursor cursor) {
        if (cursor == null) return null;

        int id = cursor.getColumnIndex(BaseColumns._ID);
        int user_jid = cursor.getColumnIndex("contact_jid");
        int room_jid = cursor.getColumnIndex("room_jid");
        int contact_affiliation = cursor.getColumnIndex("contact_affiliation");

        OccupantModel affiliate = new OccupantModel();
        affiliate.setUserJid(cursor.getString(user_jid));
        affiliate.setRoomJid(cursor.getString(room_jid));
        affiliate.setAffiliation(cursor.getString(contact_affiliation));
        affiliate.setId(cursor.getInt(id));
        return affiliate;
    }

    public void setUserJid(String userJid) {
        this.mUserJid = userJid;
    }

    public void setRoomJid(String roomJid) {
        this.mRoomJid = roomJid;
    }

    public void setAffiliation(String affiliation) {
        this.mAffiliation = affiliation;
    }

    public String getUserJid() {
        return mUserJid;
    }

    public String getRoomJid() {
        return mRoomJid;
    }

    public String getAffiliation() {
        return mAffiliation;
    }

    public void setId(int id) {
        this.mId = id;
    }

    @Override
    public String toString() {
        return "OccupantModel { mId: " + mId + ", mUserJid: " + mUserJid + ", mRoomJid: " + mRoomJid + ", mAffiliation: " + mAffiliation + " }";
    }
}
