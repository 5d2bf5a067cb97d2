/*
 * Placeholder page that the gallery can show before an attachment is known: a centred spinner in a
 * bare frame, built in code without a layout file. It has no content, so it answers every gallery
 * callback by doing nothing.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import ru.pelraro.ui.Selectable;

/**
 * The page of an attachment that is not known yet: a spinner.
 */
public class LoadingFragment extends Fragment implements Selectable, ImmerseEffectHolder, InteractionNotifier {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The frame fills the page, and the spinner wraps its content and is centred in the frame.
        FrameLayout root = new FrameLayout(inflater.getContext());
        ProgressBar progress = new ProgressBar(inflater.getContext());
        root.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public boolean isEditable() {
        // Nothing on a loading page can be edited.
        return false;
    }

    /**
     * The spinner looks the same with or without the bars.
     */
    @Override
    public void onImmerseChanged(boolean immersed) {
    }

    /**
     * The listener is dropped and never called, so the pager never sees an interaction begin on
     * this page.
     */
    @Override
    public void setInteractionListener(Listener listener) {
    }
}
