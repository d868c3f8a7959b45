/*
 * Numeric PIN keypad that inflates its layout and labels its ten digit keys with a shuffled
 * arrangement of 0–9. Key presses go two ways: to an optional KeyboardListener, and, once
 * bindEditText has run, straight into that edit text through an InputConnection. The small handler
 * classes do the click handling and read this view's package-private listener and connection
 * fields at click time. The confirm button gets its click handler only when
 * setConfirmButtonVisibility is called.
 */
package com.ixderia.securechat.widget;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PinKeyboardView extends RelativeLayout {

    /**
     * Digit order behind the key labels; entry i is the label of the i-th key view.
     */
    private final List<Integer> digits = new ArrayList<>();
    KeyboardListener keyboardListener;
    ConfirmListener confirmListener;
    private ImageButton confirmButton;
    View contentView;
    /**
     * The ten digit keys in id order 0–9; fillKeys pairs them with digits by position.
     */
    private List<TextView> keyViews = new ArrayList<>();
    InputConnection inputConnection;

    public PinKeyboardView(Context context) {
        super(context);
        init(context);
    }

    public PinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Appends 0 through 9, shuffles them when asked, then writes entry i onto key i. With
     * shuffling, the key with id textview_key_pin_0 might for example show 7.
     */
    private void fillKeys(final boolean shuffle) {
        for (int i = 0; i <= 9; i++) {
            digits.add(i);
        }
        if (shuffle) {
            Collections.shuffle(digits);
        }
        for (int i = 0; i < keyViews.size(); i++) {
            final String digitName = String.valueOf(digits.get(i));
            keyViews.get(i).setText(digitName);
        }
    }

    private void bindListeners() {
        for (TextView keyView: keyViews) {
            keyView.setOnClickListener(KeyClickHandler.create(this));
        }
        final ImageButton delButton = (ImageButton) contentView.findViewById(R.id.view_key_pin_del);
        delButton.setOnClickListener(DeleteClickHandler.create(this));

        // Only looked up here; its click handler is attached in setConfirmButtonVisibility, which
        // needs this assignment to have run.
        confirmButton = (ImageButton) contentView.findViewById(R.id.view_confirm_button);
    }

    private void init(final Context context) {
        // Inflating with this view as root makes the layout's children children of this
        // RelativeLayout.
        contentView = inflate(context, R.layout.include_pin_keyboard, this);

        // center keypad
        final GridLayout keypad = (GridLayout) contentView.findViewById(R.id.keyboard_main_contain);
        // The keypad's params are RelativeLayout params because its parent is this view, so
        // CENTER_IN_PARENT can be added to center it.
        final LayoutParams lp = (LayoutParams) keypad.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        keypad.setLayoutParams(lp);

        // Order matters: the keys must exist before listeners are bound and labels are filled.
        findKeyViews();
        bindListeners();
        fillKeys(true);
    }

    private void findKeyViews() {
        keyViews.add((TextView) contentView.findViewById(R.id.textview_key_pin_0));
        keyViews.add((TextView) contentView.findViewById(R.id.textview_key_pin_1));
        keyViews.add((TextView) contentView.findViewById(R.id.textview_key_pin_2));
        keyViews.add((TextView) contentView.findViewById(R.id.textview_key_pin_3));
        keyViews.add((TextView) contentView.findViewById(R.id.textview_key_pin_4));
        keyViews.add((TextView) contentView.findViewById(R.id.textview_key_pin_5));
        keyViews.add((TextView) contentView.findViewById(R.id.textview_key_pin_6));
        keyViews.add((TextView) contentView.findViewById(R.id.textview_key_pin_7));
        keyViews.add((TextView) contentView.findViewById(R.id.textview_key_pin_8));
        keyViews.add((TextView) contentView.findViewById(R.id.textview_key_pin_9));
    }

    void onKeyClick(View view) {
        // The digit is taken from the label, not the id, so a shuffled key yields the digit it
        // shows. Labels are set only by fillKeys and always hold 0–9, so parseInt succeeds.
        final String pressed = ((TextView) view).getText().toString();
        final int pressedNumeral = Integer.parseInt(pressed);

        if (keyboardListener != null) {
            keyboardListener.onDigit(pressedNumeral);
        }
        if (inputConnection != null) {
            // Inserts the digit at the cursor and leaves the cursor just after it.
            inputConnection.commitText(pressed, 1);
        }
    }

    public interface KeyboardListener {
        void onDigit(int digit);
        void onDelete();
        void onConfirm();
    }

    public void setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }

    public void bindEditText(EditText editText) {
        // setRawInputType reports a numeric password type to input methods without replacing the
        // field's key listener or transformation method.
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Keeps the system soft keyboard from opening on focus so that this keypad is used
        // instead; before Lollipop the field is made selectable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setShowSoftInputOnFocus(false);
        } else {
            editText.setTextIsSelectable(true);
        }
        // The key and delete handlers use this connection to edit the field directly; a later call
        // replaces it.
        inputConnection = editText.onCreateInputConnection(new EditorInfo());
    }

    protected ChatService getModel() {
        return SecureChat.getModel();
    }

    public void setConfirmButtonVisibility(boolean visible) {
        // Calling this also wires the confirm click handler, and each call replaces the previous
        // handler.
        confirmButton.setVisibility(visible? View.VISIBLE: View.GONE);
        confirmButton.setOnClickListener(ConfirmClickHandler.create(this));
    }

    public void setOnKeyboardInteractionListener(KeyboardListener listener) {
        keyboardListener = listener;
    }
}
