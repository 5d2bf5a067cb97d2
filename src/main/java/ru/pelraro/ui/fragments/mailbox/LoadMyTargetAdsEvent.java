/*
 * Loads ad sections for one native ad slot and hands them to the owning fragment, which must also
 * be an ItemsLoadedListener. access asks the AppwallManager controller for the slot and passes
 * this event as the callback, and getCallHandler builds the handler that forwards the results.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.logic.appwall.AppwallController;
import ru.pelraro.logic.appwall.AppwallManager;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.ui.fragments.adapter.AdSection;

public class LoadMyTargetAdsEvent<T extends MailboxBaseFragment & ItemsLoadedListener> extends FragmentAccessEvent<T, AppwallController.SectionsCallback> {

    private static final long serialVersionUID = -7340115045165951584L;
    /**
     * Slot id passed unchanged to loadSection; it is the only request parameter.
     */
    private final int mSlot;

    public LoadMyTargetAdsEvent(T fragment, int nativeAdSlot) {
        super(fragment);
        mSlot = nativeAdSlot;
    }

    @Override
    public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
        AppwallController manager = AppwallManager.getManager(getAppContextOrThrow());
        manager.loadSection(mSlot, this);
    }

    @NonNull
    @Override
    protected AppwallController.SectionsCallback getCallHandler(@NonNull final T fragment) {
        return new AppwallController.SectionsCallback() {
            @Override
            public void onSectionsLoaded(@Nullable List<AdSection> sections) {
                // A null result is dropped, so the fragment is not notified when loading yields no
                // list; an empty list is still forwarded.
                if (sections != null) {
                    fragment.onItemsLoaded(sections);
                }
            }
        };
    }
}
