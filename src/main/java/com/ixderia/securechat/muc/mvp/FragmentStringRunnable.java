/*
 * Holds a fragment and a text captured at creation and, when run, calls the fragment's onSearch
 * with that text; because the text is fixed, each new search string needs a new Runnable from
 * create.
 */
package com.ixderia.securechat.muc.mvp;

final class FragmentStringRunnable implements Runnable {

    final private MultiUserChatFragment fragment;
    final private String text;

    private FragmentStringRunnable(MultiUserChatFragment fragment,
                                   String text) {
        this.fragment = fragment;
        this.text = text;
    }

    public static Runnable create(MultiUserChatFragment fragment, String text) {
        return new FragmentStringRunnable(fragment, text);
    }

    @Override
    public void run() {
        fragment.onSearch(text);
    }
}
