/*
 * Shows one tutorial page whose text and image come from string and drawable resource ids in the
 * fragment arguments.
 */
package ru.pelraro.ui.fragments.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.ui.fragments.mailbox.DeferredOptionsMenuFragment;

public class TutorialPageFragment extends DeferredOptionsMenuFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the layout's root are not applied from a
        // container.
        View view = inflater.inflate(R.layout.tutorial_page, null);

        final TextView textView = (TextView) view.findViewById(R.id.text);
        // Arguments must be set before the view is created, and both values are resource ids.
        textView.setText(getArguments().getInt("param_string"));

        final ImageView image = (ImageView) view.findViewById(R.id.image);
        image.setImageResource(getArguments().getInt("param_drawable"));
        return view;
    }

}
