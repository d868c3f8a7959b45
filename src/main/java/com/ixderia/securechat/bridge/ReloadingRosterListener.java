package com.ixderia.securechat.bridge;

import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.roster.RosterLoadedListener;

/**
 * A roster listener that is also told when the whole roster has been (re)loaded from the server: register it
 * with both Roster.addRosterListener and Roster.addRosterLoadedListener.
 */
public interface ReloadingRosterListener extends RosterListener, RosterLoadedListener {

    void reloaded();

    @Override
    default void onRosterLoaded(Roster roster) {
        reloaded();
    }

    @Override
    default void onRosterLoadingFailed(Exception exception) {
    }
}
