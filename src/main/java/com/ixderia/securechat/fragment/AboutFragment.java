/*
 * Shows one string resource in the about layout. The resource id comes from the fragment's
 * arguments, and it is rendered as HTML when the arguments' HTML flag is set, or as plain text
 * otherwise.
 */
package com.ixderia.securechat.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixderia.securechat.R;

public class AboutFragment extends BaseMaterialFragment {

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
    View localView = paramLayoutInflater.inflate(R.layout.fragment_about, paramViewGroup, false);
    setAboutText(localView);
    return localView;
  }

  private void setAboutText(View paramView) {
    TextView localTextView = (TextView) paramView.findViewById(R.id.text_view_about);
    int i = getArguments().getInt("AboutFragment.BUNDLE_TEXT_ID");
    // A missing flag reads as false, so the resource is set as plain text.
    if (getArguments().getBoolean("AboutFragment.BUNDLE_FROM_HTML"))
      localTextView.setText(Html.fromHtml(getResources().getString(i)));
    else localTextView.setText(i);

  }

}
