/*
 * URL provider for rb requests that defaults to the rb scheme and host resources. It adds current
 * and first source parameters to the platform parameters. It also leaves out whatever the base
 * class would append in appendIdfa.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import com.my.mail.R;

import ru.pelraro.network.DefaultRequestOptions;
import ru.pelraro.network.PreferenceHostProvider;
import ru.pelraro.util.analytics.Distributors;

public class RbRequestCommand extends PreferenceHostProvider {

    public RbRequestCommand(Context context, String host) {
        super(context, host, R.string.rb_default_scheme, R.string.rb_default_host);
    }

    public RbRequestCommand(Context context, String host, DefaultRequestOptions options) {
        // Uses the same defaults as the other constructor, passes null for the base's extra
        // argument and passes the given request options.
        super(context, host, R.string.rb_default_scheme, R.string.rb_default_host, null, options);
    }

    @Override
    protected void appendPlatformParams(Uri.Builder builder) {
        super.appendPlatformParams(builder);
        // The first source is the name of the first recorded distributor, looked up each time the
        // parameters are built.
        builder.appendQueryParameter("current", "google")
                .appendQueryParameter("first", Distributors.getFirstDistributor(getContext()).getName());
    }

    @Override
    protected void appendIdfa(Uri.Builder builder) {
        // intentionally appends nothing
    }
}
