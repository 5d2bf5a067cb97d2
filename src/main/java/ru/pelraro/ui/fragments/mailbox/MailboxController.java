/*
 * Contract for running access events and managing detachables on a mailbox screen. It covers
 * attaching from intents, detaching immediately or later, and releasing everything.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Intent;

import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.Detachable;
import ru.pelraro.logic.content.SingleDetach;

public interface MailboxController {
    
    void release();

    void handleIntent(Intent intent, DetachableSource detachableSource);

    void attach(Detachable detachable);

    void attachWithDetach(Detachable detachable, SingleDetach singleDetach);

    void execute(BaseAccessEvent event);

    @Deprecated
    void removeDetachable(Detachable detachable);

    void executeWithDetach(BaseAccessEvent event);

    void detach(Detachable detach);

}
