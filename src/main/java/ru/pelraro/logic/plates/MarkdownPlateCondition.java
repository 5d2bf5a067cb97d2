/*
 * Condition that renders a custom plate's text as markdown and passes only when that succeeds.
 * Each check builds a new parser from the located VariableProvider and stores the result in the
 * plate's TextInfo, so checking also updates the text to be shown.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import ru.pelraro.logic.markdown.MarkdownParser;
import ru.pelraro.logic.markdown.ParseException;
import ru.pelraro.logic.markdown.entity.PrepareEntityException;
import ru.pelraro.logic.markdown.providers.VariableProvider;
import ru.pelraro.ui.presentation.EventsAcceptor;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.Locator;

public class MarkdownPlateCondition implements PlateCondition {

	public static final Log LOG = Log.getLog(MarkdownPlateCondition.class);

	private final CustomPlateInfo info;

	public MarkdownPlateCondition(CustomPlateInfo info) {
		this.info = info;
	}

	@Override
	public boolean isSatisfied(Context context) {
		return applyMarkdown(context, info);
	}

	private boolean applyMarkdown(Context context, CustomPlateInfo customInfo) {
		MarkdownParser parser = new MarkdownParser(Locator.from(context).locate(VariableProvider.class));
		CustomPlateInfo.TextInfo textInfo = customInfo.getText();
		// Without a text section there is nothing to render, so the check fails.
		if (textInfo == null) {
			return false;
		}
		try {
			textInfo.setFormattedText(parser.parse(textInfo.getText()));
		} catch (ParseException | PrepareEntityException e) {
			LOG.e("Unable to parse text of plate", e);
			return false;
		}
		return true;
	}

	@Override
	public void onEvent(EventsAcceptor.Event event) {
		//do nothing
	}
}
