/*
 * Callers locate it by the PromoFeatureRules interface; the PromoFeatureStore behind it is built
 * from the application at that first lookup.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.promo.PromoFeatureRules;
import ru.pelraro.logic.promo.PromoFeatureStore;

/**
 * Lazily registers the promo feature rules that decide which content is highlighted.
 */
class ContentSetup extends LazyServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return new PromoFeatureStore(application);
    }

    protected ContentSetup() {
        super(PromoFeatureRules.class);
    }
}
