/*
 * Supplies a fresh ContentListenerRegistry to the LazyServiceSetup base; the application argument
 * is unused. SetUpDataManager adds its data manager to this registry as a callback.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.content.impl.ContentListenerRegistry;

public class SetUpDataStore extends LazyServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return createContentListenerRegistry(application);
    }

    SetUpDataStore() {
        super(ContentListenerRegistry.class);
    }

    public ContentListenerRegistry createContentListenerRegistry(MailApplication application) {
        return new ContentListenerRegistry();
    }

}
