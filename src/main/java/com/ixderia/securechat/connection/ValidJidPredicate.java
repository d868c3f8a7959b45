package com.ixderia.securechat.connection;

import com.ixderia.securechat.crypto.JidUtils;

import java8.util.function.Predicate;

/**
 * Stateless, so one shared instance serves all callers. The test result is the negation of JidUtils.isBlank.
 */
final class ValidJidPredicate implements Predicate<String> {

	private static final ValidJidPredicate instance = new ValidJidPredicate();

	private ValidJidPredicate() {}

	public static Predicate<String> getInstance() {
		return instance;
	}

	@Override
	public boolean test(String jid) {
		return !JidUtils.isBlank(jid);
	}
}
