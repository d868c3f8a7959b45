/*
 * Function adapter passed to a stream map that turns each EmailAddress into a FieldEntry through
 * the form's package-private toFieldEntry.
 */
package com.ixderia.securechat.forms;

import com.ixderia.securechat.contacts3.EmailAddress;

import java8.util.function.Function;

final class ContactEntryMapper implements Function {
	private final ContactEditForm form;
	private ContactEntryMapper(ContactEditForm form) {
		this.form = form;
	}
	
	public static Function of(ContactEditForm form) {
		return new ContactEntryMapper(form);
	}

	@Override
	public Object apply(Object t) {
		// Throws ClassCastException for elements that are not EmailAddress.
		return form.toFieldEntry((EmailAddress)t);
	}

}
