/*
 * Runs a use case for a presenter-owned event and sends its results to a listener built from the
 * presenter. access() drops any earlier use case and subscribes a new one. Attaching gives the
 * registry a fresh listener and re-subscribes the kept use case, and detaching unsubscribes it.
 * onAccessed puts the event back into the owner's registry. Subclasses supply the use case and the
 * listener.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.ObjectInputStream;

import ru.pelraro.access.AccessOwner;
import ru.pelraro.logic.changes.PassThroughObserver;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManagerProvider;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.observer.Observer;
import ru.pelraro.util.log.Log;

public abstract class BasePresenterUseCaseEvent<T extends DataManagerProvider, L, U extends Observer<L>> extends BasePresenterEvent<T, L> {
	private static final long serialVersionUID = 6782936204837316901L;

	private transient Log log = Log.getLog(this);

	/**
	 * Null until access() first runs. It is kept across detach and attach, so the same use case is
	 * subscribed again.
	 */
	@Nullable
	private transient U useCase;

	private transient ru.pelraro.logic.changes.Observer<L> listenerRegistry;

	protected BasePresenterUseCaseEvent(AccessOwner<T> owner, ru.pelraro.logic.changes.Observer<L> listenerRegistry) {
		super(owner);
		this.listenerRegistry = listenerRegistry;
	}

	/**
	 * The log and the registry are transient: a restored event makes its log again and, as the values the registry
	 * held were not saved, a registry that passes its listeners' calls straight on.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		log = Log.getLog(this);
		listenerRegistry = new PassThroughObserver<>();
	}

	@NonNull
	@Override
	protected L getCallHandler(@NonNull AccessOwner<T> owner) {
		// Each call builds a new listener from the current presenter and passes it, with the log,
		// through the registry.
		return listenerRegistry.wrap(log, createListener(owner.getPresenter()));
	}

	@Override
	public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
		// The earlier use case is unsubscribed and the registry cleared before replacement, so the
		// old use case stops delivering to this event.
		if (useCase != null) {
			useCase.unsubscribe();
			listenerRegistry.clear(log);
		}
		// Throws when the owner or its data manager is null, so no use case is created without a
		// data manager.
		useCase = createUseCase(accessCallBackHolder, getDataManagerOrThrow());
		useCase.subscribe(this);
	}

	@Override
	protected void onAttached(AccessOwner<T> owner) {
		// The new presenter's listener goes to the registry before the use case resumes
		// delivering.
		listenerRegistry.notify(log, createListener(owner.getPresenter()));
		if (useCase != null) {
			useCase.subscribe(this);
		}
	}

	@Override
	public void onDetach() {
		if (useCase != null) {
			useCase.unsubscribe();
		}
		super.onDetach();
	}

	@Override
	public void onAccessed() {
        super.onAccessed();
		// Resets the logical-complete flag so the event stays live, then registers it again with
		// the owner if one is still set.
		setLogicallyComplete(false);
		final AccessOwner owner = getOwner();
		if (owner != null) {
			owner.getEventRegistry().attach(this);
		}
	}

	@Nullable
	protected MailContentApi getDataManager() {
		final AccessOwner<T> owner = getOwner();
		// Null when the event has no owner.
		return owner != null ? owner.getPresenter().getDataManager() : null;
	}

	@NonNull
	protected MailContentApi getDataManagerOrThrow() {
		final MailContentApi dataManager = getDataManager();
		if (dataManager != null) {
			return dataManager;
		}
		// The method name goes into the exception thrown when no data manager is available.
		throw createAccessNullPointerException("getDataManagerOrThrow()");
	}

	protected abstract U createUseCase(AccessCallBackHolder callback, MailContentApi api);

	protected abstract L createListener(@NonNull T owner);


}
