package ru.pelraro.logic.navigation;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.logic.navigation.handler.ApplicationLinkHandler;
import ru.pelraro.logic.navigation.handler.BrowserLinkHandler;
import ru.pelraro.logic.navigation.resolvers.DeepLinkSegue;
import ru.pelraro.logic.navigation.handler.ExternalAppLinkHandler;
import ru.pelraro.logic.navigation.handler.IntentLinkHandler;
import ru.pelraro.logic.navigation.handler.MailtoLinkHandler;
import ru.pelraro.logic.navigation.handler.MarketLinkHandler;
import ru.pelraro.logic.navigation.handler.SchemeLinkHandler;
import ru.pelraro.logic.navigation.resolvers.SegueHandler;
import ru.pelraro.logic.navigation.handler.TrustedLinkHandler;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.ObservableResult;

public class SegueFinderImpl implements SegueFinder {

    @NonNull
    private final Context context;
    @NonNull
    private final List<SegueHandler> handlers;
    @NonNull
    private final CommandContext executor;

    public SegueFinderImpl(@NonNull Context context, @NonNull CommandContext executor) {
        this.context = context;
        this.executor = executor;
        this.handlers = createHandlers(context);
    }

    /**
     * Order sets priority; the browser handler comes last as the fallback, and the list is
     * read-only.
     */
    private List<SegueHandler> createHandlers(@NonNull Context context) {
        List<SegueHandler> handlers = new ArrayList<>();
        handlers.add(new DeepLinkSegue(context));
        handlers.add(new TrustedLinkHandler(context));
        handlers.add(new MailtoLinkHandler(context));
        handlers.add(new ApplicationLinkHandler(context));
        handlers.add(new MarketLinkHandler(context));
        handlers.add(new SchemeLinkHandler(context, "ftp"));
        handlers.add(new SchemeLinkHandler(context, "ftps"));
        handlers.add(new SchemeLinkHandler(context, "sftp"));
        handlers.add(new ExternalAppLinkHandler(context));
        handlers.add(new IntentLinkHandler(context));
        handlers.add(new BrowserLinkHandler(context));
        return Collections.unmodifiableList(handlers);
    }

    @Override
    public ObservableResult<Segue> findSegue(@NonNull String url) {
        return findSegue(url, handlers);
    }

    @Override
    public ObservableResult<Segue> findSegue(@NonNull String url, List<SegueHandler> handlers) {
        // A new command is built for each lookup, so the configuration is read again each time.
        return new FindSegueCommand(context, new FindSegueCommand.SegueParams(url, handlers)).execute(executor);
    }
}
