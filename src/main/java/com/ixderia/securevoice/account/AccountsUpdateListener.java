package com.ixderia.securevoice.account;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;
import android.support.annotation.NonNull;

import com.ixderia.securevoice.AccountManager2;
import com.ixderia.securevoice.CoreManager;

import java.util.HashSet;
import java.util.Set;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;

/**
 * Ends calls to endpoints whose app account no longer has a matching Android account.
 */
public class AccountsUpdateListener implements OnAccountsUpdateListener{

    /** Create a set of current accounts that correspond to the app's authenticator.
     *
     * @param accounts List of Android accounts
     * @return Set of accounts that are of the right type
     */
    @NonNull
    private Set<String> collectSipAccountNames(Account[] accounts) {
        // A set, so duplicate names collapse and lookups stay cheap.
        Set<String> secureSIPAccounts = new HashSet<>();
        for (Account account : accounts) {
            // Accounts of other authenticator types are ignored even if their names match.
            if ("com.ixderia.securevoice.authenticator".equals(account.type)) {
                secureSIPAccounts.add(account.name);
            }
        }
        return secureSIPAccounts;
    }

    /** Find all calls with the given endpoint and terminate them.
     *
     * @param address Linphone address of the endpoint
     */
    private void terminateCallsTo(LinphoneAddress address) {
        // With no core available, nothing is terminated.
        LinphoneCore linphoneCore = CoreManager.getCoreIfAvailable();
        if (linphoneCore != null) {
            for (LinphoneCall call : linphoneCore.getCalls()) {
                LinphoneCallLog callLog = call.getCallLog();
                // Terminate only if the call involves the given address
                if (address.equalsWeak(callLog.getFrom()) || address.equalsWeak(callLog.getTo())) {
                    // Both directions are checked, so incoming and outgoing calls to the address
                    // are ended.
                    linphoneCore.terminateCall(call);
                }
            }
        }
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        AccountManager2 accountManager = AccountManager2.getInstance();

        Set<String> currentAccountNames = collectSipAccountNames(accounts);
        Set<String> handledAccountNames = new HashSet<>();

        for (int i = 0; i < accountManager.getAccountCount(); i++) {
            // The app account's address text must equal the Android account name exactly for the
            // account to count as present.
            String accountName = accountManager.getAccountAddress(i).toString();
            if (!currentAccountNames.contains(accountName) && handledAccountNames.add(accountName)) {
                try {
                    // The "sip:" scheme is prepended because the Android account name is compared
                    // without it.
                    terminateCallsTo(
                            LinphoneCoreFactory
                                    .instance()
                                    .createLinphoneAddress("sip:" + accountName));
                } catch (LinphoneCoreException e) {
                    // A parse failure is only logged, and the scan still restarts below.
                    e.printStackTrace();
                }
                // Restart the scan from the first account
                i = -1;
            }
        }
    }
}
