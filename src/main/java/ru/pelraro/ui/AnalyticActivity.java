/*
 * Base activity that logs creation, reports start and stop to AnalyticsManager, and guards against
 * intents whose extras cannot be unpacked. Activity results are translated to RequestCode values:
 * startActivityForRequest sends the code's id, and the final onActivityResult maps it back before
 * calling onRequestResult, which subclasses override instead.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.io.InvalidClassException;

import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.util.analytics.AnalyticsManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "AnalyticActivity", logLevel = Level.V)
public abstract class AnalyticActivity extends AppCompatActivity {
    private final static Log LOG = Log.getLog(AnalyticActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.d("onCreate()");
        ensureReadableExtras(getIntent());
    }


    protected void ensureReadableExtras(Intent intent) {

        try {
            // Calling keySet forces the extras bundle to unpack, so an unreadable extra fails here
            // rather than later in a subclass.
            if (intent.getExtras() != null) {
                intent.getExtras().keySet();
            }
        } catch (RuntimeException e) {
            // Only a failure caused by InvalidClassException is absorbed, by replacing the intent
            // with a copy that keeps the action, flags and categories but drops all extras; any
            // other runtime error is rethrown.
            if (e.getCause() instanceof InvalidClassException) {
                setIntent(copyIntentWithoutExtras(intent));
            } else {
                throw e;
            }
        }
    }

    private Intent copyIntentWithoutExtras(Intent source) {
        Intent newIntent = new Intent();
        newIntent.setAction(source.getAction());
        newIntent.setFlags(source.getFlags());
        if (source.getCategories() != null) {
            for (String category : source.getCategories()) {
                newIntent.addCategory(category);
            }
        }
        return newIntent;
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsManager.onActivityStart(this);
    }

    @Override
    protected void onStop() {
        // Analytics stop is reported before the superclass call, mirroring start, which is
        // reported after it.
        AnalyticsManager.onActivityStop(this);
        super.onStop();
    }

    public void applyRequestedOrientation() {
        setRequestedOrientation(BaseSettingsActivity.getScreenOrientation(this));
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onRequestResult(RequestCode.from(requestCode), resultCode, data);
    }

    public void startActivityForRequest(Intent intent, RequestCode requestCode) {
        startActivityForResult(intent, requestCode.id());
    }

    protected void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
    }
}
