/*
 * Builds the HelperManager as a HelpersRepository over the request arbiter, file storage and a
 * server command factory. Before returning it, the step attaches a listener for the thread helper.
 * When that helper is shown, its state is saved as the mailbox's local thread setting. When it is
 * closed, the save and a clear of the login's cached mail items happen only if the state differs
 * from the stored thread setting.
 */
package ru.pelraro.setup;

import android.content.Context;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.fs.ThreadsSettingsSaveLocalCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.helpers.FileHelpersStorage;
import ru.pelraro.logic.helpers.HelperManager;
import ru.pelraro.logic.helpers.HelperState;
import ru.pelraro.logic.helpers.HelperType;
import ru.pelraro.logic.helpers.HelpersRepository;
import ru.pelraro.logic.helpers.ServerHelperCommandFactory;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

public class SetUpHelperRegistry extends ServiceSetup {

    @Override
    public void setUp(MailApplication application) {
        super.setUp(application);
    }

    @Override
    public Object createService(MailApplication application) {
        return createHelperManager(application);
    }

    SetUpHelperRegistry() {
        super(HelperManager.class);
    }

    public HelperManager createHelperManager(final MailApplication application) {
        RequestArbiter arbiter = RequestArbiter.getInstance(application);
        HelpersRepository helpersRepository = new HelpersRepository(
                arbiter,
                new FileHelpersStorage(application),
                new ServerHelperCommandFactory(application));
        registerHelperListeners(application, arbiter, helpersRepository);
        return helpersRepository;
    }

    /**
     * Only the THREAD_HELPER index gets a listener here.
     */
    private void registerHelperListeners(final Context context, final RequestArbiter arbiter, HelperManager repo) {
        repo.addListener(HelperType.THREAD_HELPER.getIndex(), new HelperManager.HelperListener() {

            @Override
            public void onHelperShown(MailboxContext mailboxContext, HelperState state) {
                ThreadsSettingsSaveLocalCommand threadsSaveCommand = new ThreadsSettingsSaveLocalCommand(context, new ThreadsSettingsSaveLocalCommand.ThreadSettingsParams(mailboxContext, state.getState()));
                // The save command runs through the same arbiter that the repository was built
                // with.
                threadsSaveCommand.execute(arbiter);
            }

            @Override
            public void onHelperClosed(MailboxContext mailboxContext, HelperState state) {
                final String login = mailboxContext.getProfile().getLogin();
                // Compares with the thread setting stored for this login. If they match, nothing
                // is saved or cleared.
                final boolean prevState = ThreadPreferenceActivity.getThreadSettingsState(context, login);
                if (prevState != state.getState()) {
                    // Reuses the shown path to store the new state, then clears the login's mail
                    // items. For example, stored true and closed with false saves false and
                    // clears.
                    onHelperShown(mailboxContext, state);
                    CommonDataManager.getInstance(context).clearMailItems(login);
                }
            }
        });
    }
}
