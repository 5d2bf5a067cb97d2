/*
 * Once access is granted, this event hands itself to the owner's mailbox controller to execute,
 * and it removes itself from that controller when complete. Both steps are skipped while no owner
 * is attached. Actions passed to handleAction are stored and run at once if an owner is present. A
 * stored action also runs on the next attach and is then cleared. Subclasses expose a fragment
 * through a typed interface.
 */
package ru.pelraro.logic.content;

import android.support.v4.app.Fragment;

import java.io.Serializable;

import ru.pelraro.access.PresenterOwner;
import ru.pelraro.ui.fragments.mailbox.MailboxController;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "TransitionAccessEvent")
public abstract class TransitionAccessEvent<T extends Fragment & PresenterOwner & AccessProvider, I, C> extends FragmentAccessEventBase<T, C> {

    private static final long serialVersionUID = -1851907204883937061L;

    private static final transient Log LOG5 = Log.getLog(TransitionAccessEvent.class);

    /**
     * Typed as SerializableRunnable so a stored action can be serialized along with the event.
     */
    private SerializableRunnable mPendingAction;

    public TransitionAccessEvent(T owner) {
        super(owner);
    }

    @Override
    public void onAccessed() {
        super.onAccessed();
        T owner = getOwner();
        if (owner != null) {
            // The owner's access provider is the mailbox controller that both runs this event and
            // tracks it until completion.
            MailboxController mailboxFragment = getMailboxHolder(owner);
            LOG5.d("onAccessed this " + this + " fragment is " + mailboxFragment);
            mailboxFragment.execute(this);
        }
    }

    @Override
    public void onEventComplete() {
        T owner = getOwner();
        if (owner != null) {
            MailboxController mailboxFragment = getMailboxHolder(owner);
            // Undoes the registration that execute made in onAccessed.
            mailboxFragment.removeDetachable(this);
        }
    }

    private MailboxController getMailboxHolder(T owner) {
        return ((PresenterOwner) owner).getAccessProvider();
    }

    @Override
    public void onAttach(T owner) {
        super.onAttach(owner);
        // The owner is read after super.onAttach, so the pending action runs only if an owner is
        // available at that point.
        if (getOwner() != null) {
            if (mPendingAction != null) {
                mPendingAction.run();
                mPendingAction = null;
            }
        }
    }

    protected void handleAction(SerializableRunnable runnable) {
        mPendingAction = runnable;
        if (getOwner() != null) {
            mPendingAction.run();
        }
    }

    public abstract I getFragmentAsInterface(Fragment fragment);

    /**
     * A Runnable that can be stored in this serializable event's state.
     */
    public interface SerializableRunnable extends Serializable, Runnable {
    }
}
