/*
 * Runs one of three registration-confirmation commands off the main thread and reports the outcome
 * to a weakly held ConfirmResultReceiver on the main thread. Each onStart method builds its
 * command with the application context, executes it on the default executor and observes it
 * through Dispatchers.mainThreadExecutor(). A successful AuthorizeResult is dispatched through
 * RegistrationResultVisitor, while errors and cancellation become onRegistrationFail. The anketa
 * path has its own inline callback, and the token and verify paths share SignupConfirmObserver for
 * error and cancel handling.
 */
package ru.pelraro.registration.ui;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.auth.request.AuthorizeResult;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.registration.request.GetMpopTokenByLibverifyTokenCommandGroup;
import ru.pelraro.registration.request.SecretRegistrationCmd;
import ru.pelraro.registration.request.SignUpWithCookie;

public class SignupConfirmDelegateImpl implements SignupConfirmDelegate {
    /**
     * Held weakly so a pending command does not keep the receiver alive; each callback re-reads it
     * and drops the result once it has been collected.
     */
    private WeakReference<ConfirmResultReceiver> mResultReceiver;
    private Context mAppContext;

    public SignupConfirmDelegateImpl(ConfirmResultReceiver receiver, Context context) {
        mResultReceiver = new WeakReference<>(receiver);
        // Keeps only the application context, which is what every command below receives.
        mAppContext = context.getApplicationContext();
    }

    @Override
    public void onStartRegAnketaConfirm(AccountData account) {
        new SecretRegistrationCmd(account, mAppContext)
                .execute(CommandExecutors.defaultExecutor())
                .observe(Dispatchers.mainThreadExecutor(), new CommandResultFuture.CommandCallback<Object>() {
                    @Override
                    public void onDone(Object status) {
                        ConfirmResultReceiver receiver = mResultReceiver.get();
                        // If the receiver was collected while the command ran, the outcome is
                        // dropped without any report.
                        if (receiver != null) {
                            // A status that is neither OK nor ERROR reports nothing on this path.
                            if (status instanceof CommandStatus.OK) {
                                AuthorizeResult result = (AuthorizeResult) ((CommandStatus.OK) status).getData();
                                result.accept(new RegistrationResultVisitor(receiver));
                            } else if (status instanceof CommandStatus.ERROR) {
                                Object errorDetails = ((CommandStatus.ERROR) status).getData();
                                // Error data that is not a List, including null, is reported as a
                                // failure with no details.
                                if (errorDetails instanceof List) {
                                    receiver.onRegistrationFail((List) errorDetails);
                                } else {
                                    receiver.onRegistrationFail(null);
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled() {
                        ConfirmResultReceiver receiver = mResultReceiver.get();
                        if (receiver != null) {
                            receiver.onRegistrationFail(null);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Exceptions take the same path as cancellation, a failure with null
                        // details.
                        onCancelled();
                    }
                });
    }

    @Override
    public void onStartRegTokenConfirm(AccountData account, String smsKey) {
        // Same flow as the anketa path, but error and cancel handling come from
        // SignupConfirmObserver, so only the OK case is written here.
        new SignUpWithCookie(mAppContext, account, smsKey)
                .execute(CommandExecutors.defaultExecutor())
                .observe(Dispatchers.mainThreadExecutor(), new SignupConfirmObserver(mResultReceiver) {
                    @Override
                    protected void handleOkResult(ConfirmResultReceiver receiver, CommandStatus.OK status) {
                        AuthorizeResult result = (AuthorizeResult) status.getData();
                        result.accept(new RegistrationResultVisitor(receiver));
                    }
                });
    }

    @Override
    public void onStartRegVerifyConfirm(AccountData account, String token, String PIN) {
        // The OK status of this command group must carry an AuthorizeResult for the cast below to
        // succeed.
        new GetMpopTokenByLibverifyTokenCommandGroup(mAppContext, account, token, PIN)
                .execute(CommandExecutors.defaultExecutor())
                .observe(Dispatchers.mainThreadExecutor(), new SignupConfirmObserver(mResultReceiver) {
                    @Override
                    protected void handleOkResult(ConfirmResultReceiver receiver, CommandStatus.OK status) {
                        AuthorizeResult result = (AuthorizeResult) status.getData();
                        result.accept(new RegistrationResultVisitor(receiver));
                    }
                });
    }

    /**
     * Maps both kinds of AuthorizeResult to the same success callback, wrapping each in
     * RegistrationResultImpl; visits return null because no value is needed.
     */
    private static class RegistrationResultVisitor implements AuthorizeResult.Visitor<Void> {
        private final ConfirmResultReceiver mReceiver;

        RegistrationResultVisitor(ConfirmResultReceiver receiver) {
            mReceiver = receiver;
        }

        @Override
        public Void visit(AuthorizeRequestCommand.TokenResult result) {
            mReceiver.onAccountRegistered(new RegistrationResultImpl(result));
            return null;
        }

        @Override
        public Void visit(AuthorizeRequestCommand.CookieResult result) {
            mReceiver.onAccountRegistered(new RegistrationResultImpl(result));
            return null;
        }
    }

    /**
     * Shared error and cancel handling for the token and verify paths; subclasses supply only
     * handleOkResult.
     */
    private static abstract class SignupConfirmObserver extends AuthResponseObserver<ConfirmResultReceiver, Object> {
        SignupConfirmObserver(WeakReference<ConfirmResultReceiver> receiver) {
            super(receiver);
        }

        @Override
        protected void handleErrorResponse(ConfirmResultReceiver receiver, Object result) {
            // Tested before the plain ERROR case, so a status-code error reports the generic
            // server-error message instead of its data.
            if (result instanceof CommandStatus.ERROR_WITH_STATUS_CODE) {
                receiver.onRegistrationFail(ErrorStatus.SERVERERROR.getErrorMsg());
            } else if (result instanceof CommandStatus.ERROR) {
                Object errorDetails = ((CommandStatus.ERROR) result).getData();
                // Unlike the anketa path, the data is cast to List without a type check; null
                // passes through as null.
                receiver.onRegistrationFail((List) errorDetails);
            } else { //Unexpected result type, fail
                receiver.onRegistrationFail(ErrorStatus.SERVERERROR.getErrorMsg());
            }
        }

        @Override
        protected void handleCancelled(ConfirmResultReceiver receiver) {
            // Cancellation reports failure with null details, matching the anketa path.
            receiver.onRegistrationFail(null);
        }
    }

}
