/*
 * Adds to the refresh listener a completion step that shows the offline-search message.
 */
package ru.pelraro.ui.fragments.mailbox;

import com.my.mail.R;

import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.folders.BaseMailItemsController;
import ru.pelraro.util.reporter.AppReporter;

/**
 * Result listener of a search list: as for a folder, except that a search that could not reach
 * the server reports that the results shown are the local ones.
 */
public class SearchEventListener<T extends VisitableEntity<?>, V> extends RefreshResultListener<T, V> {

	private final BaseMailItemsController<T, V, ?> source;

	public SearchEventListener(BaseMailItemsController<T, V, ?> source) {
		super(source);
		this.source = source;
	}

	/**
	 * Every completion builds a report from the source's context, sets it against the source's
	 * filter with the offline-search connection text, and shows it.
	 */
	@Override
	public void onCompleted() {
		AppReporter.from(source.getContext()).createBuilder()
				.setFragment(source.getFilter())
				.setMessage(source.getContext().getString(R.string.offline_search_connection_error))
				.show();
	}
}
