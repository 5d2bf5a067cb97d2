/*
 * Base screen for web pages loaded under an account: it inflates a layout with a toolbar, progress
 * bar and web view, wraps the web view in an interactor, and asks the subclass for a presenter
 * that drives loading and calls back through the view methods here. The presenter is started once
 * in onCreate, stopped in onStop only when finishing, and closed from finish(), so closeView and
 * the unauthorized error path also pass through close. Progress can only be shown when the
 * configuration enables the trusted-URLs loading view.
 */
package ru.pelraro.ui.webview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.my.mail.R;

import ru.pelraro.MailApplication;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.uikit.view.pulltorefresh.IndeterminateProgressBar;

public abstract class AbstractAuthorizedWebViewActivity<P extends WebViewPresenter>
        extends BaseMailActivity
        implements WebViewPresenter.WebViewView {

    private P presenter;
    private IndeterminateProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_view_activity);
        setupToolbar();
        progressBar = (IndeterminateProgressBar) findViewById(R.id.progress);

        WebView webView = (WebView) findViewById(R.id.authorized_web_view);
        WebViewInteractor interactor = new WebViewInteractorImpl(webView);
        // The presenter gets the application context, not the activity, and must exist before
        // start() and before any view callback it triggers.
        presenter = createPresenter(getApplicationContext(), interactor, getAccountLogin());
        presenter.start();

        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    protected abstract P createPresenter(Context context, WebViewInteractor interactor, String accountLogin);

    /**
     * An explicit "account_login" extra wins even if its value is null; otherwise the login of the
     * profile in the application's current mailbox context is used.
     */
    private String getAccountLogin() {
        if (getIntent().hasExtra("account_login")) {
            return getIntent().getStringExtra("account_login");
        }
        return ((MailApplication) getApplication()).getMailboxContext().getProfile().getLogin();
    }

    protected P getPresenter() {
        return presenter;
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up button is drawn as a close icon and, through onOptionsItemSelected, acts like
        // back.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The close animation is applied on every pause, not only when the screen finishes.
        overridePendingTransition(0, R.anim.activity_close_exit);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Checking isFinishing keeps the presenter running across stops caused by backgrounding or
        // a configuration change; only a final stop calls stop().
        if (isFinishing()) {
            getPresenter().stop();
        }
    }

    @Override
    public void showUnauthorizedError(String login) {
        Toast.makeText(getContext(), getContext().getString(R.string.unauthorized_error, login), Toast.LENGTH_LONG).show();
        // finish() runs on a later pass of the current thread's looper, after this call has
        // returned.
        finishDeferred();
    }

    @Override
    public void showTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void closeView() {
        finish();
    }

    @Override
    public void finish() {
        // close() runs before super.finish(), so every way of finishing reports close to the
        // presenter; calling finish twice calls close twice.
        getPresenter().close();
        super.finish();
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // A show request is ignored when the configuration disallows the loading view, but a hide
        // request always hides and stops the bar.
        if (visible && isProgressAllowed()){
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setRunning(true);
        } else if (!visible) {
            progressBar.setVisibility(View.GONE);
            progressBar.setRunning(false);
        }
    }

    private void finishDeferred() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    private boolean isProgressAllowed() {
        return ConfigurationProvider.getProvider(getApplicationContext()).getConfiguration().isTrustedUrlsLoadingViewEnabled();
    }
}
