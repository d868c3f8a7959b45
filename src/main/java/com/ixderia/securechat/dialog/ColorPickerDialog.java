/*
 * Shows the LED colors from resources in a list with the given position preselected, and on OK
 * sends the chosen index back to the target fragment through onActivityResult. The argument and
 * the result extra share the "BUNDLE_POSITION" key, so getPositionFromIntent reads what onOkClick
 * writes.
 */
package com.ixderia.securechat.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixderia.securechat.R;
import com.ixderia.securechat.adapter.ColorsAdapter;

import java8.util.Optional;

/**
 * Colorpicker dialog
 */
public class ColorPickerDialog extends BaseDialogFragment {

  @Bind(R.id.colors_list) ListView colorsList;
  @Bind(R.id.textview_title) TextView textviewTitle;
  private int mPosition;
  private ColorsAdapter colorsAdapter;

  public static ColorPickerDialog newInstance(int position) {
    ColorPickerDialog dialog = new ColorPickerDialog();
    Bundle args = new Bundle();
    args.putInt("BUNDLE_POSITION", position);
    dialog.setArguments(args);
    return dialog;
  }

  /**
   * Returns 0 when the intent is null or has no position extra.
   */
  public static int getPositionFromIntent(Intent data) {
    return Optional.ofNullable(data) //
        .map(intent -> intent.getIntExtra("BUNDLE_POSITION", 0))
        .orElse(0);
  }

  //region Lifecycle

  @Override protected int getLayoutResId() {
    return R.layout.dialog_colorpicker;
  }

  @Override protected String getDialogTag() {
    return null;
  }

  @Override protected void init(View view) {
    ButterKnife.bind(this, view);

    mPosition = getArguments().getInt("BUNDLE_POSITION");

    int[] ledColors = getResources().getIntArray(R.array.led_colors);
    String[] ledLabels = getResources().getStringArray(R.array.led_colors_names);
    colorsAdapter = new ColorsAdapter(getActivity(), ledColors, ledLabels, mPosition);
    colorsList.setAdapter(colorsAdapter);

    textviewTitle.setText(R.string.switch_notification_light);
  }

  @Override protected void onOkClick() {
    Intent intent = new Intent();
    // The adapter's current selection replaces the initial position.
    mPosition = colorsAdapter.getSelectedIndex();
    intent.putExtra("BUNDLE_POSITION", mPosition);
    // A target fragment must be set on this dialog before it is shown, and the result code is
    // always RESULT_OK.
    getTargetFragment() //
        .onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    dismiss();
  }
}
