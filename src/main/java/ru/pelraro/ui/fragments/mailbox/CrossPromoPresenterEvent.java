/*
 * A presenter event that loads appwall ad sections for the mailbox and hands them to the
 * presenter. access makes the presenter's mail counters loadAll with this event, and
 * getCallHandler supplies the SectionsCallback that forwards non-null section lists to
 * onItemsLoaded. onCancelled treats the event as cancelled while the mailbox view has a search
 * active.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.access.AccessOwner;
import ru.pelraro.logic.appwall.AppwallController;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.event.BasePresenterEvent;
import ru.pelraro.ui.fragments.adapter.AdSection;

public class CrossPromoPresenterEvent extends BasePresenterEvent<MailboxPresenter, AppwallController.SectionsCallback> {

    private static final long serialVersionUID = -1574579306403906448L;

    public CrossPromoPresenterEvent(MailboxPresenter owner) {
        super(owner);
    }

    @Override
    public boolean onCancelled() {
        AccessOwner<MailboxPresenter> owner = getOwner();
        // With no owner left, the event reports itself as not cancelled.
        if (owner == null) {
            return false;
        }
        MailboxView mailboxView = owner.getPresenter();
        return mailboxView != null && mailboxView.isSearchActive();
    }

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        // getOwnerOrThrow is used here instead of a null check, so a missing owner leaves this
        // method by an exception.
        getOwnerOrThrow().getPresenter().getDataSourceProvider().getMailCounters().loadAll(this);
    }

    @NonNull
    @Override
    protected AppwallController.SectionsCallback getCallHandler(@NonNull final AccessOwner<MailboxPresenter> owner) {
        return new AppwallController.SectionsCallback() {

            @Override
            public void onSectionsLoaded(@Nullable List<AdSection> appwallSections) {
                // A null section list is ignored, and the presenter keeps its current items.
                if (appwallSections != null) {
                    owner.getPresenter().onItemsLoaded(appwallSections);
                }
            }
        };
    }
}
