/*
 * The key is VariableProvider and the value a CompositeProvider built from the application at the
 * first lookup, not at setup.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.markdown.providers.CompositeProvider;
import ru.pelraro.logic.markdown.providers.VariableProvider;

/**
 * Lazily registers the variable provider that markdown conditions read.
 */
class MarkdownSetup extends LazyServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return new CompositeProvider(application);
    }

    protected MarkdownSetup() {
        super(VariableProvider.class);
    }
}
