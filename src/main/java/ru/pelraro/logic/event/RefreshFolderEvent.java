/*
 * Refreshes one folder's messages in the background through the message repository. When the
 * refresh ends, whether it succeeded or failed, the event tells the hosting AccessActivity which
 * folder was refreshed. access starts the request with this event as the last argument, and
 * getCallHandler supplies the callback that reports back to the activity.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.HeaderEventError;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.ui.AccessActivity;
import ru.pelraro.ui.AccessActivityFragment;

public class RefreshFolderEvent extends FragmentAccessEvent<AccessActivityFragment, MailContentApi.HeaderEventCallback> {
    private static final long serialVersionUID = 5620501164534738590L;
    private final MailBoxFolder mFolder;

    public RefreshFolderEvent(AccessActivityFragment fragment, MailBoxFolder folder) {
        super(fragment);
        // mFolder must be non-null by the time access runs, since its id is read there.
        mFolder = folder;
    }

    @Override
    public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
        getDataManagerOrThrow().getRepositoryFactory().messageRepository()
                .refresh(accessCallBackHolder, mFolder.getId(), RequestInitiator.BACKGROUND, 0, this);
    }

    @Override
    @NonNull
    protected MailContentApi.HeaderEventCallback getCallHandler(@NonNull AccessActivityFragment fragment) {
        return new MailContentApi.HeaderEventCallback() {
            @Override
            public void onSuccess(long refreshTimestamp) {
                // Success and error end in the same notification, so the activity hears about the
                // refresh whichever way it finished.
                notifyRefreshed();
            }

            @Override
            public void onError(HeaderEventError error, boolean batchExists) {
                notifyRefreshed();
            }

            private void notifyRefreshed() {
                // getActivity() is null once the fragment is detached, and then nothing is
                // notified; a host that is not an AccessActivity makes this cast fail.
                AccessActivity activity = (AccessActivity) fragment.getActivity();
                if (activity != null) {
                    activity.notifyFolderRefreshed(mFolder);
                }
            }
        };
    }
}
