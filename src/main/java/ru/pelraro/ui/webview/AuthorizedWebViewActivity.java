/*
 * Generic web screen whose presenter loads the page named by the intent's "extra_url" extra; a
 * missing extra passes null to the presenter.
 */
package ru.pelraro.ui.webview;

import android.content.Context;

public class AuthorizedWebViewActivity extends AbstractAuthorizedWebViewActivity<WebViewPresenter> {
    @Override
    protected WebViewPresenter createPresenter(Context context, WebViewInteractor interactor, String accountLogin) {
        String extraUrl = getIntent().getStringExtra("extra_url");
        return new WebViewPresenterImpl(context, interactor, this, accountLogin, extraUrl);
    }
}
