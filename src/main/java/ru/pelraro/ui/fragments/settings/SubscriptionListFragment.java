/*
 * Lists the subscription options that can be bought and starts a purchase for the one tapped.
 * onCreate creates a SubscriptionListPresenterImpl with this fragment as its view. onCreateView
 * attaches the adapter and click listener before calling loadSubscriptions, which hands rows back
 * through showSubscriptions. When no rows come back, a toast is shown and the host activity is
 * closed.
 */
package ru.pelraro.ui.fragments.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.ui.fragments.adapter.SubscriptionAdapter;
import ru.pelraro.ui.fragments.mailbox.MailboxBaseFragment;

public class SubscriptionListFragment extends MailboxBaseFragment implements SubscriptionListPresenter.SubscriptionListView {

    /**
     * Created with the fragment, so it survives view recreation. Its content comes only from
     * showSubscriptions.
     */
    private final SubscriptionAdapter adapter = new SubscriptionAdapter();
    private SubscriptionListPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SubscriptionListPresenterImpl(getContext(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.subscription_list_fragment, null);
        ListView listView = (ListView) root.findViewById(R.id.subscription_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the presenter's stored option list, which matches the row
                // order because the presenter builds one item per option in sequence.
                presenter.onSubscriptionClick(getActivity(), position);
            }
        });

        presenter.loadSubscriptions();

        return root;
    }

    @Override
    public void showSubscriptions(List<SubscriptionListPresenter.SubscriptionItem> subscriptions) {
        // An empty list does not leave a blank screen: the user gets a short toast and the
        // activity finishes.
        if (!subscriptions.isEmpty()) {
            adapter.setSubscriptions(subscriptions);
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getContext(), R.string.no_active_subscriptions, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }
}
