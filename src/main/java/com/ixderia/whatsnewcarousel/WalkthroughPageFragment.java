/*
 * Shows one changelog page. newInstance packs an item and a last-page flag into the fragment
 * arguments. Once the view is inflated, onViewCreated reads them back and fills in the title,
 * description, image and close button.
 */
package com.ixderia.whatsnewcarousel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.whatsnew.carousel.R;

public class WalkthroughPageFragment extends Fragment {

    private WhatsNewItem model;
    private boolean isLastPage;

    /**
     * Values go into arguments rather than fields because arguments are kept when the system
     * recreates the fragment. putSerializable requires the item to be Serializable.
     */
    public static WalkthroughPageFragment newInstance(WhatsNewItem model, boolean isLast) {

        WalkthroughPageFragment printFragment = new WalkthroughPageFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("whats_new_model", model);
        arguments.putBoolean("is_last_page", isLast);
        printFragment.setArguments(arguments);
        return printFragment;
    }

    private void readArguments() {
        model = (WhatsNewItem) getArguments().getSerializable("whats_new_model");
        isLastPage = getArguments().getBoolean("is_last_page");
    }

    private void bindViews() {
        final TextView textViewDescription = (TextView) getView().findViewById(R.id.textview_whats_new_description);
        final TextView textViewTitle = (TextView) getView().findViewById(R.id.textview_whats_new_title);
        final ImageView imageView = (ImageView) getView().findViewById(R.id.image_whats_new);
        final Button closeButton = (Button) getView().findViewById(R.id.button_whats_new_close);

        textViewTitle.setText(model.title);
        textViewDescription.setText(model.description);
        imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), model.image));
        // Only the last page shows the close button, which finishes the hosting activity and so
        // ends the walkthrough.
        closeButton.setVisibility(isLastPage ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adapter_whats_new_walkthrough, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be read before bindViews, which dereferences model. getView() is non-null
        // here because the view has just been created.
        readArguments();
        bindViews();
    }
}
