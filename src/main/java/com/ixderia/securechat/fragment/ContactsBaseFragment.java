package com.ixderia.securechat.fragment;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.session.UserAccount;

/**
 * Base of the pages of the contacts host (recent chats, all contacts). mSearchView is the host's
 * toolbar search, taken from the menu once it is prepared; it stays null where there is none.
 */
public abstract class ContactsBaseFragment extends BaseMaterialFragment {

    protected SearchView mSearchView;

    protected ChatService getModel() {
        return SecureChat.getModel();
    }

    /** The account that is logged in, or null. */
    protected UserAccount getCurrentAccount() {
        ChatService model = getModel();
        return model == null ? null : model.getCurrentRoom();
    }

    protected UserAccount getUserAccount() {
        return getCurrentAccount();
    }

    protected void hideKeyboard() {
        View view = getView();
        Context context = getContext();
        if (view != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /** Runs before a row opens its chat. */
    protected void beforeContactSelected() {
        hideKeyboard();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_search);
        if (item != null && item.getActionView() instanceof SearchView) {
            mSearchView = (SearchView) item.getActionView();
        }
        super.onPrepareOptionsMenu(menu);
    }
}
