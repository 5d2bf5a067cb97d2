/*
 * Shows an EditFilterFragment built from the intent's filter_id and account_name extras, adding it
 * only on first creation so a restored container is not filled twice.
 */
package ru.pelraro.ui;

import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.ui.fragments.mailbox.EditFilterFragment;

public class FilterActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        if (savedInstanceState == null) {
            addFragment(R.id.fragment_container, EditFilterFragment.newInstance(getIntent().getStringExtra("filter_id"), getIntent().getStringExtra("account_name")));
        }
    }
}
