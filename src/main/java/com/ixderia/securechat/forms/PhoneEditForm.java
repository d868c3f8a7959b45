/*
 * Binds a map from PhoneType to number onto FieldListForm rows, one row per map entry, and
 * rebuilds the map from the filled rows on read.
 */
package com.ixderia.securechat.forms;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.contacts3.PhoneType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneEditForm extends FieldListForm {
	private int textFieldId;
	private int spinnerFieldId;
	
	public PhoneEditForm(LayoutInflater inflater, int firstRowLayoutId, int rowLayoutId) {
		super(inflater, firstRowLayoutId, rowLayoutId);
	}

	private HashMap<PhoneType, String> toPhoneMap(List<FieldEntry> entries) {
		HashMap<PhoneType, String> phones = new HashMap<>();
		// When two rows have the same type, only the later row's number is kept.
		for(FieldEntry entry : entries) phones.put(PhoneType.fromString(entry.typeLabel), entry.value);
		return phones;
	}
	
	
	
	/**
	 * Finds the type's display string in the contact_phone_type array; unmatched types fall back
	 * to index 0.
	 */
	private int phoneTypeIndex(PhoneType type) {
		String[] options = SecureChat.getInstance().getResources().getStringArray(R.array.contact_phone_type);
		for(int i=0; i<options.length; i++) if(options[i].equals(type.getString())) return i;
		return 0;
	}
	
	private List<FieldEntry> toFieldEntries(Map<PhoneType, String> phones) {
		List<FieldEntry> entries = new ArrayList<>();
		
		// Row order follows the map's entry-set iteration order, and labels use the type's display
		// string.
		for(Map.Entry<PhoneType, String> entry : phones.entrySet()) {
			FieldEntry fieldEntry = new FieldEntry();
			fieldEntry.setValue(entry.getValue());
			fieldEntry.setTypeLabel(entry.getKey().getString());
			fieldEntry.setTypeIndex(phoneTypeIndex(entry.getKey()));
			entries.add(fieldEntry);
		}
		return entries;
	}

	/**
	 * The view ids must be stored before setRows, since row creation looks them up through the
	 * getters.
	 */
	public void setPhones(ViewGroup container, Map<PhoneType, String> phones, int textFieldId, int spinnerFieldId) {
		this.textFieldId = textFieldId;
		this.spinnerFieldId = spinnerFieldId;
		super.setRows(container, toFieldEntries(phones));
	}
	
	@Override protected int getTextFieldId() { return textFieldId;}

	@Override protected int getSpinnerFieldId() {return spinnerFieldId;}
	
	
	public HashMap<PhoneType, String> getPhones() {
		return toPhoneMap(super.getEntries());
	}
	
}
