package ru.pelraro.logic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import ru.pelraro.MailApplication;
import ru.pelraro.MainLooper;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.ContextConfigLoader;
import ru.pelraro.ui.configuration.SettingsApplier;
import ru.pelraro.ui.writemail.SharingActivity;
import ru.pelraro.util.link.NavigationLinkSpan;
import ru.pelraro.utils.Locator;

/**
 * The links the app opens: a link resolves through the navigation's resolvers to the screen that
 * handles it.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();

    @Test
    public void opensAMailtoLinkInTheComposeScreen() throws Exception {
        Intent compose = open("mailto:bob@example.com");
        assertEquals(SharingActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(Intent.ACTION_SENDTO, compose.getAction());
        assertEquals("mailto:bob@example.com", compose.getDataString());
    }

    /**
     * A checked redirect of the mail's web host opens its target; any other web link opens as it is.
     */
    @Test
    public void opensWebLinksInTheBrowser() throws Exception {
        Intent redirect = open("https://" + app.getString(com.my.mail.R.string.webview_base_host)
                + "/cgi-bin/link?check=1&url=https%3A%2F%2Fexample.org%2Fnews");
        assertEquals(Intent.ACTION_VIEW, redirect.getAction());
        assertEquals("https://example.org/news", redirect.getDataString());
        assertEquals("https://example.org/plain", open("https://example.org/plain").getDataString());
    }

    /**
     * With the clicker on in the configuration editor, a link of its pattern that carries no url to unwrap opens as
     * it is.
     */
    @Test
    public void opensAClickerLinkWithoutItsUrlAsItIs() throws Exception {
        new SettingsApplier(app).applySettings("{\"config\": {\"clicker\": {\"enabled\": true}}}").get(10, TimeUnit.SECONDS);
        // Robolectric keeps the process: the saved settings are taken up as a new process takes them up.
        Locator.from(app).register(ConfigurationProvider.class, new ConfigurationRepository(app, new ContextConfigLoader(app)));
        assertEquals("https://click.example/redir?id=1", open("https://click.example/redir?id=1").getDataString());
    }

    /**
     * Clicks a link as the app's text links do, and gives the screen the click started.
     */
    private Intent open(String url) throws Exception {
        ShadowApplication application = shadowOf(app);
        application.clearNextStartedActivities();
        new NavigationLinkSpan(app, url, null).onClick(null);
        final Intent[] started = new Intent[1];
        MainLooper.waitFor(10_000, () -> (started[0] = application.getNextStartedActivity()) != null);
        return started[0];
    }
}
