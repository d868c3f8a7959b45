/*
 * Binds a list of EmailAddress values to the rows of a FieldListForm, converting each address to a
 * FieldEntry for display and rebuilding addresses from the filled rows on read. Callers pass the
 * text and spinner view ids along with the data, and those ids drive all later row lookups.
 * setContact or setContacts must therefore run before getContacts.
 */
package com.ixderia.securechat.forms;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.contacts3.EmailAddress;
import com.ixderia.securechat.contacts3.EmailType;

import java.util.ArrayList;
import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public class ContactEditForm extends FieldListForm {
	private int textFieldId;
	private int spinnerFieldId;
	private boolean emailIconEnabled = true;
	
	public ContactEditForm(LayoutInflater inflater, int firstRowLayoutId, int rowLayoutId) {
		super(inflater, firstRowLayoutId, rowLayoutId);
	}
	
	/**
	 * Builds addresses from filled rows; the type comes from EmailType.fromString applied to the
	 * spinner's label text.
	 */
	private List<EmailAddress> toContacts(List<FieldEntry> entries) {
		List<EmailAddress> contacts = new ArrayList<>();
		for(FieldEntry entry : entries) {
			EmailAddress contact = new EmailAddress(EmailType.Home, "");
			contact.setEmail(entry.value);
			contact.setType(EmailType.fromString(entry.typeLabel));
			contacts.add(contact);
		}
		return contacts;
	}
	
	
	
	private List<FieldEntry> toFieldEntries(List<EmailAddress> entries) {
		// Maps each address through ContactEntryMapper, which calls back into toFieldEntry on this
		// form.
		return (List) StreamSupport.stream(entries).map(ContactEntryMapper.of(this)).collect(Collectors.toList());
	}
	
	/**
	 * The label is the enum name, while the spinner index comes from matching the type's display
	 * string.
	 */
	FieldEntry toFieldEntry(EmailAddress contact) {
		FieldEntry entry = new FieldEntry();
		entry.setValue(contact.getEmail());                          
		entry.setTypeIndex(emailTypeIndex(contact));
		entry.setTypeLabel(contact.getType().name());
		return entry;
	}
	
	/**
	 * Finds the type's display string in the contact_edit_email_type array; an unmatched type
	 * falls back to the first option, index 0.
	 */
	private int emailTypeIndex(EmailAddress contact) {
		String[] options = SecureChat.getInstance().getResources().getStringArray(R.array.contact_edit_email_type);
		for(int i=0; i<options.length; i++) if(options[i].equals(contact.getType().getString())) return i;
		return 0;
	}
	
	/**
	 * Shows one address as the first row, without the extra blank row that setRows adds. The
	 * container is stored so getContacts can read it.
	 */
	public void setContact(ViewGroup container, EmailAddress contact, int textFieldId, int spinnerFieldId) {
		this.textFieldId = textFieldId;
		this.spinnerFieldId = spinnerFieldId;
		FieldEntry entry = this.toFieldEntry(contact);
		this.setContainer(container);
		this.addRow(container, 0, entry.value, entry.typeIndex);
	}
	
	public void setContacts(ViewGroup container, List<EmailAddress> contacts, int textFieldId, int spinnerFieldId) {
		this.textFieldId = textFieldId;
		this.spinnerFieldId = spinnerFieldId;
		super.setRows(container, toFieldEntries(contacts));
	}
	
	public List<EmailAddress> getContacts() {
		return toContacts(super.getEntries());
	}

	/**
	 * Whether the first row shows the e-mail icon (its own first-row layout); off, every row uses
	 * the plain row layout. Takes effect for rows added afterwards.
	 */
	public void setEmailIconEnabled(boolean enabled) {
		this.emailIconEnabled = enabled;
	}

	@Override
	protected int getFirstRowLayoutId() {
		// With the icon off, the first row inflates the plain row layout.
		return emailIconEnabled ? super.getFirstRowLayoutId() : getRowLayoutId();
	}

	@Override
	protected int getTextFieldId() {
		return textFieldId;
	}

	@Override
	protected int getSpinnerFieldId() {
		return spinnerFieldId;
	}
}
