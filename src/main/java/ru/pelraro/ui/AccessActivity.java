/*
 * Hosts a headless fragment tagged "accessor_fragment" whose access provider executes access
 * events for this activity and its subclasses. Subclasses change the fragment type by overriding
 * createAccessorFragment.
 */
package ru.pelraro.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.pelraro.logic.content.BaseAccessEvent;

public class AccessActivity extends BaseMailActivity {

    private AccessActivityFragment accessorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the fragment is added and the transaction is run at once, so the field
        // and tag lookups are ready before onCreate returns. After recreation the restored
        // fragment is found by the same tag instead of adding a duplicate.
        if (savedInstanceState == null) {
            accessorFragment = createAccessorFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(accessorFragment, "accessor_fragment")
                    .commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        } else {
            accessorFragment = (AccessActivityFragment) getSupportFragmentManager().findFragmentByTag("accessor_fragment");
        }
    }

    @NonNull
    protected AccessActivityFragment createAccessorFragment() {
        return new AccessActivityFragment();
    }

    public AccessActivityFragment getAccessorFragment() {
        return accessorFragment;
    }

    public void sendAccessEvent(BaseAccessEvent<?, ?> event) {
        accessorFragment.getAccessProvider().execute(event);
    }
}
