/*
 * A java8 Function that passes a captured string and an incoming Bundle to
 * NonSgSheetDialogFragment.applyNonSg.
 */
package com.ixderia.securechat.dialog;

import android.os.Bundle;

import java8.util.function.Function;

final class NonSgSheetApplyFunction implements Function {
	private final String value;

	private NonSgSheetApplyFunction(final String value) {
		this.value = value;
	}

	public static Function create(final String value) {
		return new NonSgSheetApplyFunction(value);
	}

	@Override
	public Object apply(final Object p1) { //Bundle
		// The input is cast to Bundle, and the result is returned as whatever applyNonSg produces.
		return NonSgSheetDialogFragment.applyNonSg(value, (Bundle)p1);
	}
}
