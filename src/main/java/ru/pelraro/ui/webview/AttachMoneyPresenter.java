/*
 * Drives the money transfer web form: on top of the base presenter's handlers it adds handlers for
 * internal links, phone setting and contact picking, and answers their delegate calls by telling
 * the view to open a URL, pick a contact or return a result. A parsed money object is kept in
 * moneyResult, saved for the account through CommonDataManager and passed to the view as the
 * activity result; a parse failure reports a result code and closes the view. Each step sends an
 * analytics event tagged with the message type.
 */
package ru.pelraro.ui.webview;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.contact.Phone;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.webview.handler.InternalLinkOpenHandler;
import ru.pelraro.ui.webview.handler.OpenContactsHandler;
import ru.pelraro.ui.webview.handler.SetPhoneHandler;
import ru.pelraro.utils.RandomStrings;

public class AttachMoneyPresenter extends WebViewPresenterImpl implements AttachMoneyContract,
        InternalLinkOpenHandler.Delegate, OpenContactsHandler.Delegate, SetPhoneHandler.Delegate {

    private final AttachMoneyContract.AttachMoneyView view;
    private final String messageType;
    @Nullable
    private AttachMoney moneyResult;

    public AttachMoneyPresenter(Context context,
                                WebViewInteractor interactor,
                                AttachMoneyContract.AttachMoneyView view,
                                String accountName,
                                String messageType,
                                String sendLinkText) {
        super(context, interactor, view, accountName, sendLinkText);
        this.view = view;
        this.messageType = messageType;
    }

    @Override
    protected List<WebViewHandler> createHandlers() {
        // The added handlers come after the base ones, and UrlInterceptingClient runs only the
        // first handler that accepts a URL, so a URL a base handler accepts never reaches these.
        List<WebViewHandler> handlers = super.createHandlers();
        handlers.add(new InternalLinkOpenHandler(this));
        handlers.add(new SetPhoneHandler(this));
        handlers.add(new OpenContactsHandler(this));
        return handlers;
    }

    @Override
    protected Uri buildUrl(Uri uri) {
        // Each built URL gets a fresh 32-character random messageid parameter before the base
        // class finishes building it.
        uri = uri.buildUpon().appendQueryParameter("messageid", RandomStrings.generate(32)).build();
        return super.buildUrl(uri);
    }

    @Override
    @Analytics
    public void close() {
        // Only reports to analytics; the activity calls this from finish(), and WithResponse is
        // "true" once moneyResult has been set.
        Context context = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Action", String.valueOf("Closed"));
        map.put("WithResponse", String.valueOf(hasResult()));
        map.put("Mail", String.valueOf(getMessageType()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(context).sendEventAnalytics("MoneyTransfer_WebForm_Action", map);
        }
    }

    @Override
    public void setMoney(AttachMoney money) {
        // Unlike onMoneyParsed, a restored result is neither saved again nor reported to
        // analytics.
        moneyResult = money;
        view.setMoneyResult(money);
    }

    @Override
    public void fillState(AttachMoneyContract.MoneyResultHolder state) {
        state.money = moneyResult;
    }

    @Override
    @Analytics
    public void onMoneyParsed(AttachMoney money) {
        moneyResult = money;
        // The result is saved under this presenter's account name before it is handed to the view.
        saveMoney(money);
        view.setMoneyResult(money);
        Context context = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Action", String.valueOf("Parsing"));
        map.put("Success", String.valueOf("yes"));
        map.put("Mail", String.valueOf(getMessageType()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(context).sendEventAnalytics("MoneyTransfer_Compose_Action", map);
        }
    }

    @Override
    @Analytics
    public void onParsingFailed() {
        // result code reported to the caller when the money form could not be parsed
        view.setResultCode(-2);
        // The result code is set before closing so it is in place when the activity finishes.
        view.closeView();
        Context context = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Action", String.valueOf("Parsing"));
        map.put("Success", String.valueOf("no"));
        map.put("Mail", String.valueOf(getMessageType()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(context).sendEventAnalytics("MoneyTransfer_Compose_Action", map);
        }
    }

    private void saveMoney(AttachMoney money) {
        CommonDataManager.getInstance(getContext()).putAttachMoney(money, getAccountName());
    }

    @Override
    @Analytics
    public void openExternalUrl(String url) {
        // The activity resolves the URL to an in-app destination rather than loading it in the
        // page.
        view.openUrl(url);
        Context context = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Action", String.valueOf("ExternalURLOpened"));
        map.put("Mail", String.valueOf(getMessageType()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(context).sendEventAnalytics("MoneyTransfer_WebForm_Action", map);
        }
    }

    @Override
    @Analytics
    public void onContactsRequested() {
        view.pickContact();
        Context context = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Action", String.valueOf("ContactsOpened"));
        map.put("Mail", String.valueOf(getMessageType()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(context).sendEventAnalytics("MoneyTransfer_WebForm_Action", map);
        }
    }

    @Analytics
    @Override
    public void onPhoneSelected(Phone phone) {
        // Runs a script that calls the page's window.setPhone with the normalized number as a
        // single-quoted string.
        getInteractor().loadUrl(String.format("window.setPhone('%s')", phone.getNormalizedPhone()));
        Context context = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Action", String.valueOf("ContactChosen"));
        map.put("Mail", String.valueOf(getMessageType()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(context).sendEventAnalytics("MoneyTransfer_WebForm_Action", map);
        }
    }

    @Keep
    private boolean hasResult() {
        return moneyResult != null;
    }

    @Keep
    public String getMessageType() {
        return messageType;
    }
}
