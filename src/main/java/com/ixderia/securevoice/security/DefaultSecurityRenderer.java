/*
 * Turns a call's media encryption into a SecurityLevel and draws it on an EncryptionStatusDisplay.
 * The path is updateSecurity, then getSecurityLevel, then applyState. The activity and view are
 * held only weakly, and each path returns quietly once either has been collected. For ZRTP calls
 * whose token is not yet verified, the view becomes clickable and opens a dialog. In that dialog,
 * OK marks the token verified and Cancel marks it unverified, and the view is redrawn either way.
 */
package com.ixderia.securevoice.security;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixderia.securechat.R;
import com.ixderia.securevoice.dialog.OkCancelDialog;
import com.ixderia.securevoice.widget.EncryptionStatusDisplay;

import java.lang.ref.WeakReference;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public class DefaultSecurityRenderer implements SecurityRenderer {
    public enum SecurityLevel {
        SECURE,
        NOT_SECURE,
        PENDING,
        SECURE_VERIFIED,
    }

    private WeakReference<FragmentActivity> activityRef;

    public DefaultSecurityRenderer(FragmentActivity parent) {
        activityRef = new WeakReference<>(parent);
    }

    private void applyState(SecurityLevel level, final LinphoneCall call, WeakReference<View> viewRef, boolean silent) {
        if (getActivity() == null || viewRef == null) {
            return;
        }
        // The bound view must be an EncryptionStatusDisplay, or this cast throws
        // ClassCastException.
        EncryptionStatusDisplay view = (EncryptionStatusDisplay) viewRef.get();
        if (view == null) {
            return;
        }

        switch (level) {
            case PENDING:
                view.setPending();
                break;
            case SECURE:
                view.setSecure(silent);
                break;
            case SECURE_VERIFIED:
                view.setVerified(call.getAuthenticationToken());
                break;
            case NOT_SECURE:
                view.setNotSecure(silent);
                break;
        }

        // Examples: a ZRTP call that is unverified is SECURE and gets the help listener; a
        // verified ZRTP call is SECURE_VERIFIED and gets none; an SRTP call is SECURE but is not
        // ZRTP, so it gets none. Passing null clears any earlier listener.
        boolean shouldShowHelp = call.getCurrentParamsCopy().getMediaEncryption() == LinphoneCore.MediaEncryption.ZRTP &&
                level != SecurityLevel.SECURE_VERIFIED;

        ((View) view).setOnClickListener(shouldShowHelp ? ZrtpHelpClickListener.of(this, call, viewRef) : null);

    }

    /**
     * The dialog title is the call's authentication token, so the user can read it before choosing
     * OK or Cancel.
     */
    final void showZrtpDialog(final LinphoneCall call, final WeakReference<View> viewRef) {
        if (getActivity() == null) {
            return;
        }
        OkCancelDialog d = new OkCancelDialog()
                .setLayout(R.layout.dialog_material_zrtp)
                .setTitle(call.getAuthenticationToken())
                .setMessage(getActivity().getString(R.string.zrtp_help_material))
                .setListener(new OkCancelDialog.OnDialogClickListener() {
                    @Override
                    public void onCancelClick() {
                        if (call != null) {
                            call.setAuthenticationTokenVerified(false);
                            // Drawing PENDING instead of NOT_SECURE keeps a ZRTP call clickable,
                            // so the dialog can be opened again later.
                            applyState(
                                    SecurityLevel.PENDING,
                                    call,
                                    viewRef,
                                    false
                            );
                        }
                    }

                    @Override
                    public void onOkClick() {
                        if (call != null) {
                            // Drawing SECURE_VERIFIED makes applyState remove the click listener,
                            // so the dialog no longer opens for this view.
                            call.setAuthenticationTokenVerified(true);
                            applyState(
                                    SecurityLevel.SECURE_VERIFIED,
                                    call,
                                    viewRef,
                                    false
                            );
                        }
                    }
                });
        // The fixed tag, together with OkCancelDialog.show, keeps repeated taps from stacking
        // several verification dialogs.
        d.show(getActivity().getSupportFragmentManager(), "ZRTP_TAG");
    }

    private FragmentActivity getActivity() {
        return activityRef.get();
    }

    @NonNull
    public static SecurityLevel getSecurityLevel(LinphoneCall call) {
        SecurityLevel securityLevel;
        // The mapping is: None gives NOT_SECURE, SRTP gives SECURE, and ZRTP gives SECURE_VERIFIED
        // only once the token has been marked verified, otherwise SECURE. PENDING is never
        // returned here; only the dialog's Cancel path draws it.
        LinphoneCore.MediaEncryption encryption = call.getCurrentParamsCopy().getMediaEncryption();

        if (encryption == LinphoneCore.MediaEncryption.None){
            securityLevel = SecurityLevel.NOT_SECURE;
        } else if (encryption == LinphoneCore.MediaEncryption.SRTP) {
            securityLevel = SecurityLevel.SECURE;
        } else if (encryption == LinphoneCore.MediaEncryption.ZRTP) {
            securityLevel = call.isAuthenticationTokenVerified() ?
                    SecurityLevel.SECURE_VERIFIED :
                    SecurityLevel.SECURE;
        } else {
            // Any encryption value not matched above throws, and the exception propagates out of
            // updateSecurity to the caller.
            throw new IllegalStateException("unknown encryption: " + encryption);
        }
        return securityLevel;
    }

    @Override
    public void updateSecurity(LinphoneCall call, WeakReference<View> viewRef, boolean silentRequested, boolean silent) {
        // A null call draws nothing. The state is drawn with the fourth argument, silent, and
        // silentRequested is not read.
        if (call == null) return;

        applyState(
                getSecurityLevel(call),
                call,
                viewRef,
                silent
        );
    }
}
