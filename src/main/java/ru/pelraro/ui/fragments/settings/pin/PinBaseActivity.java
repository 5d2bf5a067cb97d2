/*
 * The base activity that hosts PIN fragments in R.id.fragment_container. It keeps portrait
 * orientation unless a resource flag allows rotation. For a forgotten PIN, it shows a logout
 * confirmation whose OK result finishes the activity with a fixed result code. PIN errors flow
 * through setPinError into updatePinState and setForgotPinVisible, which subclasses override.
 * Progress and forgot-PIN visibility do nothing here.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentTransaction;

import com.my.mail.R;

import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.ConfirmDialog2;
import ru.pelraro.ui.dialogs.ResultReceiverDialog;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;

public abstract class PinBaseActivity extends BaseMailActivity implements ResultReceiverDialog.DialogResultReceiver, FolderLoginListener, PinNavigator, ForgotPinListener, ProgressListener,
        PinStorage, LockTimeProvider {

    /**
     * Holds the last value given to setPinError; updatePinState derives the forgot-PIN visibility
     * from it.
     */
    private boolean pinError;

    @Override
    public void applyRequestedOrientation() {
        // A bool resource decides this, so it can differ by device configuration.
        if (isPinRotationEnabled()) {
            super.applyRequestedOrientation();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private boolean isPinRotationEnabled() {
        return getResources().getBoolean(R.bool.enable_pin_settings_rotation);
    }

    @Override
    public void navigateTo(PinFragmentBase pinFragmentBase) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.fragment_container, pinFragmentBase, pinFragmentBase.getFragmentTag());
        fragmentTransaction.commit();
    }

    /**
     * Adds a fragment without removing any other, so it is meant for the first fragment of a fresh
     * screen.
     */
    protected void addFragment(int container, PinFragmentBase pinFragmentBase) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(container, pinFragmentBase, pinFragmentBase.getFragmentTag());
        fragmentTransaction.commit();
    }

    @Override
    public void onForgotPin() {
        ConfirmDialog2 dialog = ConfirmDialog2.newInstance(R.string.forgot_pin_dialog_title,
                R.string.forgot_pin_dialog_message, R.string.logout, R.string.cancel);
        dialog.setRequestCode(RequestCode.EXIT_ALL);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "exit_all_dialog_tag");
        // Allowing state loss lets the dialog be shown even after onSaveInstanceState. If state is
        // lost, the dialog may not come back after recreation.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDialogResult(RequestCode requestCode, int resultCode, Intent data) {
        // Only an OK answer to the EXIT_ALL dialog exits; a cancel or any other request code is
        // ignored.
        if (requestCode == RequestCode.EXIT_ALL){
            if (resultCode == Activity.RESULT_OK) {
                exitApp();
            }
        }
    }

    private void exitApp() {
        // The result is set before finish, so the calling activity receives it in
        // onActivityResult.
        setResult(7629);
        finish();
    }

    @Override
    public void setProgressVisible(boolean visible) {

    }

    /**
     * A wrong PIN offers the "forgot PIN" way out.
     */
    @Override
    public void setPinError(boolean error) {
        pinError = error;
        updatePinState();
    }

    /**
     * Subclasses may override this to combine more state. The base version shows forgot-PIN only
     * while an error is set.
     */
    protected void updatePinState() {
        setForgotPinVisible(pinError);
    }

    public void setForgotPinVisible(boolean visible) {
    }
}
