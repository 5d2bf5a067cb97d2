/*
 * Handles internal success URLs. It parses the JSON in their "data" query parameter into an
 * AttachMoney and passes it to the listener, and a missing parameter or malformed JSON calls
 * onError instead.
 */
package ru.pelraro.ui.webview.api;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.parser.AttachMoneyParser;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SuccessHandler")
public class SuccessHandler extends InternalApiHandler<SuccessHandler.SuccessListener> {

    private static final Log log = Log.getLog(SuccessHandler.class);

    public SuccessHandler(SuccessListener listener) {
        super(listener);
    }

    @Override
    public void handle(String url) {
        AttachMoneyParser.CardMoneyParser parser = new AttachMoneyParser.CardMoneyParser();
        String queryParameter = Uri.parse(url).getQueryParameter("data");
        // With no data parameter, the listener hears of the error before the log line is written,
        // and parsing is not tried.
        if (queryParameter == null) {
            getListener().onError();
            log.e("error parsing money attach: no data parameter");
            return;
        }
        // Only JSONException is caught here; onSuccess is called only after parsing returns a
        // result.
        try {
            getListener().onSuccess(parser.parseCardMoney(new JSONObject(queryParameter)));
        } catch (JSONException e) {
            getListener().onError();
            log.e("error parsing money attach", e);
        }
    }

    @Override
    protected String getUrlPrefix() {
        return "internal-api://success";
    }

    public interface SuccessListener {
        void onSuccess(AttachMoney attachMoney);
        void onError();
    }
}
