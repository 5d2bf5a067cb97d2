/*
 * Clickable text span that, on click, asks the located SegueFinder for the segue registered under
 * its key and performs it against the stored context once found, on the main-thread executor. The
 * optional listener is told of the click with the same key, without waiting for that lookup.
 */
package ru.pelraro.util.link;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import ru.pelraro.arbiter.FailOnErrorObserver;
import ru.pelraro.logic.navigation.ContextNavigation;
import ru.pelraro.logic.navigation.Segue;
import ru.pelraro.logic.navigation.SegueFinder;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.utils.Locator;

public class NavigationLinkSpan extends ClickableSpan {

    private final String key;
    private final Context context;
    @Nullable
    private LinkClickListener listener;

    public NavigationLinkSpan(@NonNull Context context, @NonNull String key, @Nullable LinkClickListener clickListener) {
        this.key = key;
        this.context = context;
        listener = clickListener;
    }

    @Override
    public void onClick(View view) {
        Locator.from(context).locate(SegueFinder.class)
                .findSegue(key)
                .observe(Dispatchers.mainThreadExecutor(), new FailOnErrorObserver<Segue>() {
                    @Override
                    public void onDone(Segue value) {
                        performSegue(value);
                    }

                    public void performSegue(Segue segue) {
                        segue.perform(new ContextNavigation(context));
                    }
                });
        dispatchClick();
    }

    private void dispatchClick() {
        // With a null listener, a click only navigates.
        if (listener != null) {
            listener.onLinkClick(key);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Colors the text with the paint's link color and skips the base implementation, so the
        // link is drawn without ClickableSpan's default underline.
        ds.setColor(ds.linkColor);
    }

    public interface  LinkClickListener {
        void onLinkClick(@NonNull String navigationKey);
    }
}
