/*
 * Forwards its launch intent to a service in this package with the same action and the account and
 * mails extras, then finishes at once with no transition, so no screen is shown.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.os.Bundle;

public class PushRouterActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] mails = getIntent().getStringArrayExtra("mails");
        startService(new Intent(getIntent().getAction())
                .putExtra("account", getIntent().getStringExtra("account"))
                .putExtra("mails", mails)
                .setPackage(getPackageName()));
        finish();
        overridePendingTransition(0, 0);
    }
}
