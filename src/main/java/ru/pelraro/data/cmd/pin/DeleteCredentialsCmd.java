/*
 * Command that first saves a new PIN, then deletes a credential for each mailbox profile through
 * the Google Play services Credentials API. Each credential is built from the profile's login and
 * the password stored for its "com.my.mail" account. The GoogleApiClient is built in the
 * constructor with this object as its connection callback. runDelete connects the client and waits
 * up to five seconds on a one-count latch, which onConnected or onConnectionSuspended releases. It
 * then issues each delete and disconnects in finally.
 */
package ru.pelraro.data.cmd.pin;

import android.accounts.Account;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.pelraro.MailApplication;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.ui.fragments.settings.pin.PinCallback;
import ru.pelraro.ui.fragments.settings.pin.PinCode;

public class DeleteCredentialsCmd extends Command implements GoogleApiClient.ConnectionCallbacks{
    private PinCallback pinManager;
    private MailApplication app;
    private CountDownLatch latch;
    private GoogleApiClient client;


    public DeleteCredentialsCmd(MailApplication app, PinCallback pinManager, PinCode pinCode){
        super(pinCode);
        this.pinManager = pinManager;
        this.app = app;
        latch = new CountDownLatch(1);
        client = new GoogleApiClient.Builder(app)
                .addConnectionCallbacks(this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
    }

    @Override
    protected Object onExecute(CommandContext commandContext) {
        return runDelete(commandContext);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor("IPC");
    }

    protected Void runDelete(CommandContext commandContext) {
        // The PIN is saved before any credential work, so it stays stored even when connecting
        // times out or deletion fails.
        pinManager.savePin((PinCode) getParams());
        deleteCredentials();
        return null;
    }

    private void deleteCredentials() {
        try {
            client.connect();
            // If neither callback fires within five seconds, done is false and no delete requests
            // are sent.
            boolean done = latch.await(5, TimeUnit.SECONDS);
            if(done) {
                for (MailboxProfile profile : app.getDataManager().getMailboxProfiles()) {
                    Credential mCredential = buildCredential(profile.getLogin());
                    // Each delete is awaited, so disconnecting in finally happens only after every
                    // request has completed.
                    Auth.CredentialsApi.delete(client, mCredential).await();
                }
            }
        } catch (InterruptedException e) {
            // An interrupt is only printed. The finally block still disconnects the client, and
            // the command returns null.
            e.printStackTrace();
        } finally {
            client.disconnect();
        }
    }

    private Credential buildCredential(String login){
        Account acc = new Account(login, "com.my.mail");
        // The credential pairs the login, used as its id, with the password from the
        // account-manager entry for that login.
        String password = app.getAccountManagerWrapper().getPassword(acc);
        return new Credential.Builder(login)
                .setPassword(password)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        latch.countDown();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspension also counts the latch down, so it ends the wait in deleteCredentials the
        // same way a successful connection does.
        latch.countDown();
    }
}
