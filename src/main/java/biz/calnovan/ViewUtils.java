/*
 * View helpers: hiding several views, aligning an alert dialog button's text, disabling a view for
 * a set time, and showing a value as read-only text or hiding its field when the value is empty.
 */
package biz.calnovan;

import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public final class ViewUtils {
    private static void setVisibility(int visibility, View... views)
    {
        for(View view : views)
        {
            view.setVisibility(visibility);
        }
    }

    public static void setButtonGravity(AlertDialog alertDialog, int buttonType){
        setButtonGravity(alertDialog, buttonType, Gravity.RIGHT);
    }

    public static void setButtonGravity(AlertDialog alertDialog, int buttonType, int gravity){
        // getButton returns null before the dialog is shown, and in that case nothing happens, so
        // call this after show.
        Button button = alertDialog.getButton(buttonType);
        if (button != null) {
            button.setGravity(gravity);
        }
    }

    public static void disableTemporarily(View view, long duration){
        if(view != null) {
            view.setEnabled(false);
            // The posted ViewEnabler turns the view back on after duration milliseconds, whether
            // or not something else disabled it in the meantime.
            view.postDelayed(ViewEnabler.create(view), duration);
        }
    }

    public static void disableBriefly(View view){
        // Half a second.
        disableTemporarily(view, 500);
    }

    /**
     * When errorsFound is true this only clears the layout's error text; otherwise the runnable
     * runs.
     */
    public static void setErrorOrRun(boolean errorsFound, TextInputLayout textInput, Runnable runnable){
        if(errorsFound){
            textInput.setError(null);
        }else{
            runnable.run();
        }
    }

    public static void hide(View... views){
        setVisibility(View.GONE, views);
    }

    /**
     * Returns true when the value was shown. An empty value hides the field and the related views;
     * otherwise the field becomes read-only black text with no background.
     */
    public static boolean setTextOrHide(String value, EditText editText, View... views){
        boolean status = false;
        if(TextUtils.isEmpty(value)){
            editText.setVisibility(View.GONE);
            hide(views);
        }
        else {
            // setBackground exists from API 16; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                editText.setBackground(null);
            } else {
                editText.setBackgroundDrawable(null);
            }
            editText.setEnabled(false);
            editText.setFocusable(false);
            editText.setTextColor(Color.BLACK);
            editText.setText(value);
            status = true;
        }
        return status;
    }
}
