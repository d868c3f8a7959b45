/*
 * Manages a growing list of input rows inside a ViewGroup, each row holding an EditText and a
 * Spinner whose view ids subclasses supply. Rows are inflated from layouts, tagged with their
 * 1-based position, and capped at a maximum count. Typing into a row adds an empty row after it,
 * and clearing it drops later empty rows. Losing focus on an empty row beyond the first removes it
 * through FieldFocusListener. getEntries reads back the non-empty rows as FieldEntry values for
 * subclasses to map to their own types.
 */
package com.ixderia.securechat.forms;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixderia.widget.text.TextWatcherAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class FieldListForm {
	/**
	 * Row cap used while maxFields is below 1.
	 */
	private final int defaultRowCount = 3;
		
	private int maxFields; 			// row limit; the default applies while below 1
	private ViewGroup container;
	private boolean editable = true;
	private LayoutInflater inflater;
	private int firstRowLayoutId;
	private int rowLayoutId;
	
	public FieldListForm(LayoutInflater inflater, int firstRowLayoutId, int rowLayoutId) {
		this.inflater = inflater;
		this.firstRowLayoutId = firstRowLayoutId;
		this.rowLayoutId = rowLayoutId;
	}
	
	/**
	 * One row's content: the typed text, the spinner position and the spinner's label text.
	 */
	public class FieldEntry {
		public String value;
		public int typeIndex;
		public String typeLabel;
		
		public void setTypeIndex(int typeIndex) { this.typeIndex = typeIndex; }
		public void setValue(String value) { this.value = value; }
		public void setTypeLabel(String typeLabel) { this.typeLabel = typeLabel; }
	}
	
	/**
	 * Reads the 1-based position tag set in addRow; it is null if the field was never tagged.
	 */
	final Integer getRowIndex(EditText field) { 		
		Integer iTag = (Integer)field.getTag();
		return iTag;
	}
	
	
	/**
	 * The remove button is looked up as the third child of the row's first child group; rows whose
	 * layout has no third child get no remove button.
	 */
	private void bindRemoveButton(ViewGroup container, ViewGroup row) {
		ViewGroup group = (ViewGroup)row.getChildAt(0);
		if(group.getChildCount() > 2) 
			group.getChildAt(2).setOnClickListener(RowRemoveListener.create(container, row));
	}
	
	private void bindRowListeners(final ViewGroup container, final EditText editText) {
		editText.addTextChangedListener(new TextWatcherAdapter() {
			 // Non-empty text asks for a row tagged one past this one, and empty text removes
			 // empty rows with higher tags. Example: typing in row 2 adds row 3 if the cap allows.
			 @Override public void onTextChanged(CharSequence s, int count)  { 
				  if(editText.getText().length() > 0) 
					     addEmptyRow(container, getRowIndex(editText));
				  else removeEmptyRowsAfter(container, getRowIndex(editText));
			 }
		});
		editText.setOnFocusChangeListener(FieldFocusListener.create(this, editText, container));
	}

	private void removeEmptyRowsAfter(ViewGroup container, Integer index) {
		// Starts at 1 so the first row is never removed here.
		for(int i=1; i< container.getChildCount(); i++) {           
			EditText editText = (EditText)container.getChildAt(i).findViewById(getTextFieldId());
			if(editText.getText().length() < 1 && getRowIndex(editText) > index) 
				container.removeView(container.getChildAt(i));
		};
	}
	
	final void removeRowByTag(ViewGroup container, Integer tag) {
		for(int i=0; i< container.getChildCount(); i++) {           
			ViewGroup group = (ViewGroup)container.getChildAt(i);
			// Removes only while editable, and never the child at position 0.
			if(null!=group.findViewWithTag(tag) && editable && 0 < i ) container.removeView(group);
		};
	};
	
	
	
	/**
	 * The first child of an empty container uses the first-row layout; every later row uses the
	 * plain row layout.
	 */
	private View inflateRow(ViewGroup container) {
		return container.getChildCount() < 1 
				? inflater.inflate(getFirstRowLayoutId(), null) 
				: inflater.inflate(rowLayoutId, null);
	}

	/** Layout of the first row; subclasses may give the first row the plain row layout. */
	protected int getFirstRowLayoutId() {
		return firstRowLayoutId;
	}

	protected int getRowLayoutId() {
		return rowLayoutId;
	}
	
	private boolean hasRow(ViewGroup container, Integer tag) {
		return (null != container.findViewWithTag(tag));
	}
	
	private void addEmptyRow(ViewGroup container, int index) {
		addRow(container, index, null, 0);
	}
	
	private int getMaxRows() {
		if(maxFields < 1) return defaultRowCount;
		return maxFields;
	}
	
	/**
	 * Adds a row for a zero-based index. It is skipped when the container already holds the
	 * maximum number of rows or already has a row with that tag. With the default cap of 3, a
	 * fourth row is never added.
	 */
	void addRow(ViewGroup container, int index, String value, int typeIndex) {
		// rows are tagged with their 1-based position
		int tag = index + 1;
		if(container.getChildCount() == getMaxRows()) return;
		if(hasRow(container, tag)) return;
		ViewGroup rowContainer = (ViewGroup)inflateRow(container);
		EditText editText = (EditText)rowContainer.findViewById(getTextFieldId());
		Spinner spinner = (Spinner)rowContainer.findViewById(getSpinnerFieldId());
		editText.setTag(tag);
		if(null != value) {
			editText.setText(value);
			spinner.setSelection(typeIndex);
		}
		// Prevent users from modifying primary
		if(null != value && tag == 1 ) {
			// The editable flag is read when the row is added, so setReadOnly must be called
			// before rows are added to affect a filled first row.
			editText.setEnabled(editable);
			spinner.setEnabled(editable);
		}
		
		bindRowListeners(container, editText);
		bindRemoveButton(container, rowContainer);
		container.addView(rowContainer);
	}
	
	/**
	 * Sets the container that getEntries reads. An empty list still yields one blank row. A single
	 * entry gets a blank second row when editable, so there is somewhere to type another value.
	 */
	public void setRows(ViewGroup container, List<FieldEntry> entries) {
		this.container = container;
		if(entries.isEmpty()) addRow(container, 0, null, 0);
		for(int i=0; i<entries.size(); i++) {
			FieldEntry entry = entries.get(i);
			this.addRow(container, i, entry.value, entry.typeIndex);
		}
		
		if(entries.size() == 1 && editable) addRow(container, 1, null, 0);
	}
	
	public void setContainer(ViewGroup container) {
		this.container = container;
	}
	
	public void setReadOnly(boolean readOnly) {
		this.editable = !readOnly;
	}
		
	protected abstract int getTextFieldId();
	protected abstract int getSpinnerFieldId();
	
	/**
	 * Requires a container set by setRows or setContainer. Rows with empty text are skipped, so
	 * the result may be shorter than the row count.
	 */
	public List<FieldEntry> getEntries() {
		List<FieldEntry> entries = new ArrayList<>();
		for(int i=0; i<container.getChildCount(); i++) {
			EditText et = (EditText)container.getChildAt(i).findViewById(getTextFieldId());
			Spinner sp = (Spinner)container.getChildAt(i).findViewById(getSpinnerFieldId());
			if(et.length() > 0) {
				FieldEntry entry = new FieldEntry();
				entry.setValue(et.getText().toString());
				entry.setTypeIndex(sp.getSelectedItemPosition());
				entry.setTypeLabel(sp.getSelectedItem().toString());
				entries.add(entry);
			}
		}
		return entries;
	}
	
}
