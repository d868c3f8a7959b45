/*
 * Combines the current room's UserAccount, the AccountManager2 singleton and cached policy values
 * into video settings. isVideoEnabled reads the account flag while setVideoEnabled writes to
 * AccountManager2; applyVideoEnabled changes the account flag with side effects.
 */
package com.ixderia.securechat.profile.impl;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.profile.VideoSettingsContract;
import com.ixderia.securevoice.AccountManager2;
import com.ixderia.securevoice.CallUtils;
import com.ixderia.securevoice.policy.SettingsCache;

public class VideoSettingsModelImpl implements VideoSettingsContract.VideoSettingsModel
{
    private ChatService appModel;
    private UserAccount account;
    private AccountManager2 voiceSettings;

    public VideoSettingsModelImpl()
    {
        appModel = SecureChat.getModel();
        // The room is captured once here, so later room changes are not seen by this instance.
        account = appModel.getCurrentRoom();
        voiceSettings = AccountManager2.getInstance();
    }

    @Override
    public boolean applyVideoEnabled(boolean heavyLifting)
    {
        // Unchanged flag returns false with no side effects; otherwise, e.g. false to true, it
        // saves the flag, marks all read, refreshes the roster, sets auto login to the same value
        // and returns true.
        if (account.isVideoEnabled() == heavyLifting)
            return false;

        account.setVideoEnabled(heavyLifting);

        appModel.markAllRead();
        appModel.refreshRoster();
        appModel.setAutoLogin(heavyLifting);
        return true;
    }
    
    @Override
	public void setHardwareAcceleration(boolean enabled) 
	{
		voiceSettings.setHardwareAcceleration(enabled);
	}

    @Override
    public boolean isVideoEnabled()
    {
        return account.isVideoEnabled();
    }

    @Override
    public boolean isVideoSupported()
    {
        return voiceSettings.isVideoSupported(SecureChat.getAppContext());
    }

    @Override
    public boolean isCameraAvailable()
    {
        return CallUtils.isVideoAllowed();
    }

    @Override
    public boolean isVideoAllowed()
    {
        return SettingsCache.getBoolean("video_allowed", true);
    }

    @Override
    public boolean isRecordingAllowed()
    {
        return voiceSettings.isRecordingAllowed();
    }

    @Override
    public void setVideoEnabled(boolean enabled)
    {
        voiceSettings.setVideoEnabled(enabled);
    }
}
