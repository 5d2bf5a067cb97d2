/*
 * Shows mail services in a RecyclerView as one centred TextView per row, built in code rather than
 * inflated. Binding gives a row either a top drawable or a text title, and always sets the title
 * as the content description; LoginScreen.pickService matches rows by that description. A tap
 * hands the service and its list index to the ServiceResultListener. titleOf() turns the enum
 * constant's name into that title.
 */
package ru.pelraro.widget;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import ru.pelraro.auth.EmailServiceResources;
import ru.pelraro.auth.ServiceResultListener;

/**
 * One row per mail service: its logo where it has one, else its name. A tap reports the service
 * and its position to the listener.
 */
public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceHolder> {

    private final List<EmailServiceResources.MailServiceResources> services;
    private final ServiceResultListener listener;

    public ServiceAdapter(List<EmailServiceResources.MailServiceResources> services, ServiceResultListener listener) {
        this.services = services;
        this.listener = listener;
    }

    @Override
    public ServiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // Sixteen density-independent pixels in pixels: at density 2.0 this is 32, and at 1.5 it
        // is 24.
        int padding = Math.round(16 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ServiceHolder(view);
    }

    @Override
    public void onBindViewHolder(ServiceHolder holder, int position) {
        final EmailServiceResources.MailServiceResources service = services.get(position);
        TextView view = (TextView) holder.itemView;
        // Each branch resets what the other sets, because a recycled view still carries the
        // previous row's text or drawable.
        if (service.showLogo()) {
            view.setText(null);
            view.setCompoundDrawablesWithIntrinsicBounds(0, service.getLogoResourceId(), 0, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            view.setText(titleOf(service));
        }
        view.setContentDescription(titleOf(service));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf finds the first equal entry, so a service listed twice reports its first
                // position.
                listener.onServiceResult(service, services.indexOf(service));
            }
        });
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    // "OUTLOOK_DIRECT" gives "Outlook"
    private static String titleOf(EmailServiceResources.MailServiceResources service) {
        // Only the first letter is raised afterwards: a name SOME_MAIL_DIRECT gives "some mail"
        // and then "Some mail".
        String name = service.name().replace("_DIRECT", "").replace('_', ' ').toLowerCase(Locale.US);
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    static class ServiceHolder extends RecyclerView.ViewHolder {
        ServiceHolder(View itemView) {
            super(itemView);
        }
    }
}
