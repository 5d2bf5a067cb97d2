/*
 * Default SegueFinder that owns a fixed, ordered resolver list built once per instance. Each
 * findSegue call creates a new FindSegueCommand with the URL and a resolver list and runs it on
 * the given CommandContext, returning its observable result. Because the command stops at the
 * first resolver that returns a Segue, the list order here decides which handler wins for a URL.
 */
package ru.pelraro.logic.navigation;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.logic.navigation.resolvers.AuthorizedUrlResolver;
import ru.pelraro.logic.navigation.resolvers.ChooserResolver;
import ru.pelraro.logic.navigation.resolvers.DefaultResolver;
import ru.pelraro.logic.navigation.resolvers.DialResolver;
import ru.pelraro.logic.navigation.resolvers.MailtoResolver;
import ru.pelraro.logic.navigation.resolvers.RedirectLinkResolver;
import ru.pelraro.logic.navigation.resolvers.Resolver;
import ru.pelraro.logic.navigation.resolvers.SchemeResolver;
import ru.pelraro.logic.navigation.resolvers.TrustedUrlResolver;
import ru.pelraro.logic.navigation.resolvers.DeepLinkSegue;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.ObservableResult;

public class SegueFinderImpl implements SegueFinder {

    @NonNull
    private final Context context;
    @NonNull
    private final List<Resolver> handlers;
    @NonNull
    private final CommandContext executor;

    public SegueFinderImpl(@NonNull Context context, @NonNull CommandContext executor) {
        this.context = context;
        this.executor = executor;
        this.handlers = createHandlers(context);
    }

    private List<Resolver> createHandlers(@NonNull Context context) {
        // Order is priority: deep links are tried first, then trusted, mailto, authorized and
        // redirect URLs, the three file-transfer schemes, the chooser and dialing, with
        // DefaultResolver last. Moving TrustedUrlResolver also changes the trusted flag logged by
        // FindSegueCommand.
        List<Resolver> handlers = new ArrayList<>();
        handlers.add(new DeepLinkSegue(context));
        handlers.add(new TrustedUrlResolver(context));
        handlers.add(new MailtoResolver(context));
        handlers.add(new AuthorizedUrlResolver(context));
        handlers.add(new RedirectLinkResolver(context));
        handlers.add(new SchemeResolver(context, "ftp"));
        handlers.add(new SchemeResolver(context, "ftps"));
        handlers.add(new SchemeResolver(context, "sftp"));
        handlers.add(new ChooserResolver(context));
        handlers.add(new DialResolver(context));
        handlers.add(new DefaultResolver(context));
        // The list is shared by every call, so it is wrapped to reject changes.
        return Collections.unmodifiableList(handlers);
    }

    @Override
    public ObservableResult<Segue> findSegue(@NonNull String url) {
        return findSegue(url, handlers);
    }

    @Override
    public ObservableResult<Segue> findSegue(@NonNull String url, List<Resolver> handlers) {
        // A new command is created per call, so separate lookups share only the resolver list and
        // context.
        return new FindSegueCommand(context, new FindSegueCommand.SegueParams(url, handlers)).execute(executor);
    }
}
