/*
 * Focus listener that removes a row once its text field loses focus while empty.
 */
package com.ixderia.securechat.forms;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

final class FieldFocusListener implements View.OnFocusChangeListener {
	private final EditText editText;
	private final ViewGroup container;
	private final FieldListForm form;
	private FieldFocusListener(FieldListForm form, EditText editText, ViewGroup container) {
		this.form = form;
		this.editText = editText;
		this.container = container;
	}
	
	public static View.OnFocusChangeListener create(FieldListForm form, EditText editText, ViewGroup container) {
		return new FieldFocusListener(form, editText, container);
	}


	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The row tagged 1 is kept, since the tag must exceed 1; removeRowByTag also refuses when
		// the form is read-only.
		if( !hasFocus 
			&& form.getRowIndex(editText) > 1
			&& editText.getText().length() < 1 ) form.removeRowByTag(container, form.getRowIndex(editText));
	}

}
