/*
 * AsyncTask base that holds a MailboxBaseFragment, which can be swapped or dropped while the work
 * runs. It registers with the fragment's access provider before starting and deregisters on
 * completion or cancellation. Results reach onComplete only while a fragment is attached.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import java.io.Serializable;

import ru.pelraro.logic.content.Detachable;
import ru.pelraro.ui.fragments.mailbox.MailboxBaseFragment;

public abstract class AsyncTaskDetachable<Params, Progress, Result, T extends MailboxBaseFragment> extends AsyncTask<Params, Progress, Result> implements Serializable, Detachable<T>{

	private static final long serialVersionUID = 1230020622746984536L;
    /**
     * Transient, so a deserialized task has no fragment and isEmpty reports true.
     */
    private transient T fragment;
    
    public AsyncTaskDetachable(T fragment) {
        onAttach(fragment);
    }

    @Override
    public void onAttach(T fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDetach() {
        this.fragment = null;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground and needs a fragment to be attached at
        // that moment.
        getFragment().getAccessProvider().attach(this);
    }

    @Override
    protected void onCancelled(Result result) {
        T fragment = getFragment();
        if (fragment != null) {
            fragment.getAccessProvider().detach(this);
        }
    }

    @Override
    final protected void onPostExecute(Result result) {
        T fragment = getFragment();
        // With no attached fragment the result is dropped, and neither onComplete nor the provider
        // detach runs.
        if (fragment == null) {
            return;
        }

        onComplete(fragment, result);
        fragment.getAccessProvider().detach(this);
    }

    protected abstract void onComplete(@NonNull T f, Result result);

    protected T getFragment() {
        return fragment;
    }

    @Override
    public final boolean isEmpty() {
        return fragment == null;
    }

}
