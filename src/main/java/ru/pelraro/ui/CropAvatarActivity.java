/*
 * Screen that hosts the avatar crop fragment from crop_avatar_activity. Pressing back uploads the
 * cropped avatar before leaving. The requested orientation is applied again on every resume, as
 * well as on start.
 */
package ru.pelraro.ui;

import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.ui.fragments.mailbox.CropAvatarFragment;

public class CropAvatarActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_avatar_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyRequestedOrientation();
    }

    @Override
    public void onBackPressed() {
        // Assumes the crop fragment is present in the layout; without it, fragment is null and the
        // call throws.
        CropAvatarFragment fragment = (CropAvatarFragment) getSupportFragmentManager().findFragmentById(R.id.crop_avatar_fragment);
        fragment.uploadAvatar();
        super.onBackPressed();
    }
}
