/*
 * Supplies an HtmlFormatter built from the application context and FormatterParams of the
 * application, registered through the ServiceSetup base. SetUpRegistry returns this step from
 * createSyncCmdSetUp.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.content.HtmlFormatter;

public class SetUpHtmlFormatter extends ServiceSetup {

    @Override
    public void setUp(MailApplication application) {
        super.setUp(application);
    }

    @Override
    public Object createService(MailApplication application) {
        return createHtmlFormatter(application);
    }

    protected SetUpHtmlFormatter() {
        super(HtmlFormatter.class);
    }

    public HtmlFormatter createHtmlFormatter(MailApplication application) {
        return new HtmlFormatter(application.getApplicationContext(), new HtmlFormatter.FormatterParams(application));
    }
}
