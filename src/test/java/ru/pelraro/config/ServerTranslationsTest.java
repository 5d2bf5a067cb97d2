package ru.pelraro.config;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.my.mail.R;

import ru.pelraro.LoginScreen;
import ru.pelraro.Screens;
import ru.pelraro.ui.SlideStackActivity;

/**
 * The server's translations: with the configuration's resources overridden, the start-up step
 * (ConfigChangeCacheSetup) loads them from the config host and the app's strings follow them, here in Russian.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class ServerTranslationsTest extends LoginScreen {

    public ServerTranslationsTest() {
        // The login, the mail list and the translations all need the hosts named here to answer.
        super("auth", "mail_api", "new_mail_api", "config_content", "rb", "avatar");
    }

    @Test
    public void theSidebarNamesTheFoldersAsTheServerTranslatesThem() throws Exception {
        // The override is stored before logging in, so the start-up step loads the translations on
        // this start.
        configure("resources", new JSONObject().put("overridden", true));
        SlideStackActivity mailList = Screens.logIn("alice@example.com", "alice-pass");

        ((DrawerLayout) ((ViewGroup) mailList.findViewById(android.R.id.content)).getChildAt(0)).openDrawer(GravityCompat.START);
        // Idling runs the drawer's opening so the folder list is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        // The inbox's name as the translated strings give it must appear in the folder list.
        assertNotNull(Screens.waitFor(() -> Screens.findText(mailList.findViewById(R.id.folder_list), "Входящие")));
    }
}
