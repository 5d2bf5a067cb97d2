/*
 * Compose screen for content shared from other apps. The incoming intent is parsed into
 * NewMailParameters, a parse error is sent to the app reporter, and a prefilled fragment is
 * created along with an analytics view event.
 */
package ru.pelraro.ui.writemail;

import com.my.mail.R;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.logic.share.NewMailParametersParser;
import ru.pelraro.logic.share.impl.ShareParametersParser;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.PrefilledNewMailFragment;
import ru.pelraro.util.reporter.DefaultAppReporter;

public class SharingActivity extends FilledMailActivity {
    @Override
    protected NewMailParameters getDomain() {
        // The intent is parsed again on every call. A parse exception does not stop the flow, and
        // the parameters are still returned and used.
        NewMailParameters domain = createParametersParser().parse(getIntent());
        if (domain.getParsingException() != null) {
            DefaultAppReporter.from(this).createBuilder()
                    .setMessage(R.string.error_adding_attach)
                    .report();
        }
        return domain;
    }

    /**
     * Subclasses swap the parser here; getDomain calls parse on the result directly, so it must
     * not be null.
     */
    protected NewMailParametersParser createParametersParser() {
        return ShareParametersParser.create(getApplicationContext());
    }

    @Override
    @Analytics
    protected NewMailFragment createFragment(NewMailParameters domain) {
        NewMailFragment fragment = PrefilledNewMailFragment.createPrefilledFragment(domain);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!((android.content.Context) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(this).logEvent("EditMessage_ShareExtension_View", params);
        }
        return fragment;
    }
}
