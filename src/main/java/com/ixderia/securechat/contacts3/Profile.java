/*
 * Holds one app profile linked to a contact: its kind, the id of the Data row it was read from,
 * and a summary string. equals and hashCode both use kind, summary, displayName and upn but leave
 * out id. So Contact's contains check treats two rows of the same kind and summary as one profile
 * even when their row ids differ.
 */
package com.ixderia.securechat.contacts3;

import java.io.Serializable;

public class Profile implements Serializable {

    public ProfileKind kind;
    public long id;
    public String summary;
    private String displayName;
    private String upn;

    public Profile(ProfileKind kind, long id, String summary) {
        this.kind = kind;
        this.id = id;
        this.summary = summary;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Profile profile = (Profile) o;

        return (displayName != null ? displayName.equals(profile.displayName) : profile.displayName == null) &&
                (summary != null ? summary.equals(profile.summary) : profile.summary == null) &&
                kind == profile.kind &&
                (upn != null ? upn.equals(profile.upn) : profile.upn == null);
    }

    @Override
    public int hashCode() {
        int result = upn != null ? upn.hashCode() : 0;
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (kind != null ? kind.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        return result;
    }
}
