/*
 * A file browser activity with custom transition animations that finishes right away when write
 * access to external storage is not granted.
 */
package ru.pelraro.ui;

import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.filemanager.FileBrowserActivity;
import ru.pelraro.logic.content.Permission;

public class MailFileBrowserActivity extends FileBrowserActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_in, R.anim.activity_exit_in);
        if (!Permission.WRITE_EXTERNAL_STORAGE.isGranted(this)) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The closing animation pair is set on every pause, not only when the activity finishes.
        overridePendingTransition(R.anim.activity_open_out, R.anim.activity_exit_out);
    }
}
