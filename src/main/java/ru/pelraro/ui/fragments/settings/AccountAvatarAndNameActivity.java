/*
 * Hosts AccountAvatarAndNameFragment in the fragment_container of its layout. Every request made
 * through startRequestPermissions goes out with the external-storage request code, whichever
 * permissions the list holds.
 */
package ru.pelraro.ui.fragments.settings;

import android.os.Bundle;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.RequestCode;

public class AccountAvatarAndNameActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_avatar_name);
        addFragment(R.id.fragment_container, new AccountAvatarAndNameFragment());
    }

    @Override
    public void startRequestPermissions(List<Permission> permissions) {
        requestPermissionsFor(permissions, RequestCode.GET_EXTERNAL_STORAGE_PERMISSION);
    }
}
