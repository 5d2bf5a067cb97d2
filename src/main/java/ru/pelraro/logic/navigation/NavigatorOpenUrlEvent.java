/*
 * Fragment event that opens a URL: access finds a Segue for the URL through the SegueFinder
 * registered with the Locator and delivers the result on the main thread. When the owning fragment
 * is still present and added, the Segue is performed against an ActivityNavigation for its
 * activity; either way the event is then marked complete. Only onDone performs navigation and
 * completes the event.
 */
package ru.pelraro.logic.navigation;

import android.support.annotation.NonNull;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.EmptyHolder;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.navigation.ActivityNavigation;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.mailbox.cmd.ObservableResult;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.utils.Locator;

public class NavigatorOpenUrlEvent<T extends AbstractAccessFragment> extends FragmentAccessEvent<T, EmptyHolder> {

    private static final long serialVersionUID = 2480243390492898931L;

    private class OpenUrlCallback implements ObservableResult.CommandCallback {

        @Override
        public void onDone(Object result) {
            navigate((Segue) result);
        }

        @Override
        public void onError(Exception e) {
        }

        @Override
        public void onCancelled() {
        }

        public void navigate(Segue segue) {
            AbstractAccessFragment owner = getOwner();
            // The fragment may have been detached while the lookup ran, so navigation happens only
            // if it is still added.
            if (owner != null && owner.isAdded()) {
                segue.perform(new ActivityNavigation(owner.getActivity()));
            }
            // Completion runs even when navigation was skipped, so the event does not stay
            // pending.
            onEventComplete();
        }
    }

    @NonNull
    private final String mUrl;

    public NavigatorOpenUrlEvent(@NonNull T target, @NonNull String url) {
        super(target);
        mUrl = url;
    }

    @Override
    public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
        SegueFinder finder = Locator.from(getAppContextOrThrow()).locate(SegueFinder.class);
        // The main thread executor keeps fragment and activity access on the UI thread.
        finder.findSegue(mUrl).observe(Dispatchers.mainThreadExecutor(), new OpenUrlCallback());
    }

    @NonNull
    @Override
    protected EmptyHolder getCallHandler(@NonNull T object) {
        // Returns a new EmptyHolder each time; this event passes nothing to a call handler.
        return new EmptyHolder();
    }
}
