/*
 * Debug screen that shows the text passed in "extra_info" with each line break doubled for
 * spacing. A long press copies the text under the advertising label, and the share button sends it
 * as plain text to another app through ACTION_SEND.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.ui.fragments.mailbox.CopyToClipboardListener;

public class BannerDebugActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.banner_debug_activity);
        // Each newline becomes two, so "a\nb" displays as "a\n\nb"; this spaced text is also what
        // gets copied and shared.
        final String text = getIntent().getStringExtra("extra_info").replace("\n", "\n\n");
        TextView dataView = (TextView) findViewById(R.id.text);
        dataView.setText(text);
        dataView.setOnLongClickListener(new CopyToClipboardListener(R.string.advertising, text));
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareText(text);
            }
        });
    }

    public static boolean isAlphaOrDebugBuild() {
        return "alpha".equals("release") || "branchAlpha".equals("release") || "debug".equals("release");
    }

    private void shareText(String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

}
