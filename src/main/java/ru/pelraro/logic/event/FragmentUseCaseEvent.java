/*
 * Runs a use case for a fragment and sends its results to a listener built from the fragment.
 * access() replaces any earlier use case. Attaching passes a new listener to the registry and
 * re-subscribes the kept use case, and detaching unsubscribes it. handle() calls back only while
 * an owner is set. On access, the event registers itself with the fragment's access provider.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.io.IOException;
import java.io.ObjectInputStream;

import ru.pelraro.access.PresenterOwner;
import ru.pelraro.logic.changes.PassThroughObserver;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessProvider;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.observer.Observer;
import ru.pelraro.util.log.Log;

public abstract class FragmentUseCaseEvent<F extends Fragment & AccessProvider & PresenterOwner, L, U extends Observer<L>> extends FragmentAccessEvent<F, L> {

	private static final long serialVersionUID = -424094483113466822L;

	private transient Log log = Log.getLog(this);

	@Nullable
	private transient U useCase;

	private transient ru.pelraro.logic.changes.Observer<L> listenerRegistry;

	public FragmentUseCaseEvent(F target, ru.pelraro.logic.changes.Observer<L> listenerRegistry) {
		super(target);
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

	@Nullable
	protected U getUseCase() {
		return useCase;
	}

	@Override
	public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
		// The earlier use case is unsubscribed and the registry cleared before replacement, so
		// only the new use case delivers.
		if (useCase != null) {
			useCase.unsubscribe();
			listenerRegistry.clear(log);
		}
		// Throws when no data manager is available, leaving the earlier use case unsubscribed.
		useCase = createUseCase(accessCallBackHolder, getDataManagerOrThrow());
		useCase.subscribe(this);
	}

	@NonNull
	@Override
	protected L getCallHandler(@NonNull F owner) {
		return listenerRegistry.wrap(log, createListener(owner));
	}

	@Override
	public void onAttach(F owner) {
		// The base attach runs first, so the owner is set before the listener is built and the use
		// case re-subscribed.
		super.onAttach(owner);
		listenerRegistry.notify(log, createListener(owner));
		if (useCase != null) {
			useCase.subscribe(this);
		}
	}

	@Override
	public void onDetach() {
		if (useCase != null) {
			// The use case object is kept after unsubscribing, so the next attach can subscribe it
			// again.
			useCase.unsubscribe();
		}
		super.onDetach();
	}

	@Override
	public void handle(MailContentApi.ValueConsumer<L> callback) {
		if (getOwner() != null) {
			// When there is no owner, the callback is dropped rather than queued.
			callback.call(getCallHandler(getOwner()));
		}
	}

	@Override
	protected void onAccess(@NonNull F owner) {
		owner.getAccessProvider().attach(this);
	}

	protected abstract U createUseCase(AccessCallBackHolder access, MailContentApi api);

	protected abstract L createListener(@NonNull F owner);
}
