/*
 * Sends a composed message over IMAP as a chain of commands, each queued when the previous one
 * completes. Construction edits the send parameters and gives them a random message id. It then
 * registers three fixed callbacks and queues only the provider auth command. The auth result, the
 * loaded attachments and the built MimeMessage go into fields that later steps read when they
 * create their commands. Steps are attached with chain, which returns a registration keyed on the
 * class of the command that step creates, so the next step waits on that command. Progress steps
 * are summed into a total size, and their progress is forwarded offset by the sizes of steps
 * already finished.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.Flags;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import ru.pelraro.logic.cmd.Cancelable;
import ru.pelraro.logic.cmd.CommandWithCallbacks.CallbackController;
import ru.pelraro.logic.cmd.CommandWithCallbacks.CancelableHandle;
import ru.pelraro.logic.cmd.CommandWithCallbacks.CompletionListener;
import ru.pelraro.logic.cmd.CompletionStatusCommand;
import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand;
import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand.ProgressData;
import ru.pelraro.logic.cmd.sendmessage.SendMailEditableParameters;
import ru.pelraro.logic.cmd.sendmessage.SendMailParameters;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.mailbox.cmd.MailboxObservable;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;
import ru.pelraro.ui.fragments.settings.SentMsgImapSettingsActivity;
import ru.pelraro.utils.RandomStrings;

class ImapSendMessageCommand extends CompletionStatusCommand
        implements Cancelable, ProgressListener<UploadAttachmentsCommand.ProgressData>, MailboxObservable<UploadAttachmentsCommand.ProgressData> {

    private final Context context;
    private final MailboxContext account;
    private final SendMailParameters editableParameters;
    /**
     * Credentials from a successful provider auth. It stays null if that command does not return
     * OK, and is handed as-is to the MIME build and send commands.
     */
    private ImapCredentials serverInfo;
    private final long sendingId;
    private final MailboxObservable<ProgressData> observers = new ObserverList<>();
    /**
     * Every progress step registered through registerCommandCallback; their estimates add up to
     * attachmentsSize.
     */
    private final List<ProgressCommandStep<?, ?, ?, ?>> sizedCommands = new ArrayList<>();
    /**
     * Sum of the estimates of progress steps whose commands have finished. It is added to each
     * live report so the reported value keeps growing across steps.
     */
    private long accumulatedSize;
    private long attachmentsSize;
    /**
     * Set when BuildMimeMessageCommand succeeds. While it is null, size estimates fall back to
     * attachment sizes.
     */
    private MimeMessage mimeMessage;

    ImapSendMessageCommand(Context context, MailboxContext account, SendMailParameters parameters, long sendingId) {
        // Uses the default account manager; the other constructor takes one explicitly.
        this(context, account, parameters, ImapAccountManagerFactory.createDefault(context), sendingId);
    }

    ImapSendMessageCommand(Context context, MailboxContext account, SendMailParameters parameters, ImapAccountManager accountManager, long sendingId) {
        this.context = context;
        this.sendingId = sendingId;
        this.account = account;
        SendMailEditableParameters params = parameters.edit(account);
        // Each instance gets a new 8-character random id for the edited parameters.
        String messageId = RandomStrings.generate(8);
        params.setUniqueMessageId(messageId);
        // The listener from the parameters receives the cumulative values sent by updateProgress.
        ProgressListener progressListener = params.getProgressListener();
        if (progressListener != null) {
            addObserver(progressListener);
        }
        editableParameters = params;

        registerCallback(ImapProviderAuthCommand.class, new SendResultCallback());
        registerCallback(ImapLoadAttachmentsCommand.class, new AttachmentsLoadedCallback());
        registerCallback(BuildMimeMessageCommand.class, new MessageLoadedCallback<>());

        // The auth command is the only one queued up front; each later command is added by a
        // callback when its trigger completes.
        addCommand(new ImapProviderAuthCommand(context, account, accountManager));
    }

    /**
     * Offsets the running step's progress by the finished steps. Example: with a finished step
     * that estimated 5000, a report of 1200 from the next step goes out as 6200.
     */
    @Override
    public void updateProgress(ProgressData data) {
        notifyAttachmentObservers(new ProgressData(accumulatedSize + data.getProgress(), data.getAttachName(), data.isStopProgressAllowed()));
    }

    @Override
    public void addObserver(ProgressListener<ProgressData> listener) {
        observers.addObserver(listener);
    }

    @Override
    public void removeObserver(ProgressListener<ProgressData> listener) {
        observers.removeObserver(listener);
    }

    @Override
    public List<ProgressListener<ProgressData>> getObservers() {
        return observers.getObservers();
    }

    @Override
    public void notifyObservers(ProgressData arg) {
        notifyAttachmentObservers(arg);
    }

    public void notifyAttachmentObservers(ProgressData arg) {
        observers.notifyObservers(arg);
    }

    /**
     * Returns the current attachmentsSize under the same lock calcAttachmentsSize uses; it is zero
     * until a progress step is registered.
     */
    @Override
    public synchronized long getId() {
        return attachmentsSize;
    }

    // sums the estimated sizes of all registered progress-reporting steps
    private synchronized long calcAttachmentsSize() {
        // Starting from zero makes each call a fresh sum; estimates change once mimeMessage is
        // set.
        attachmentsSize = 0;
        for (ProgressCommandStep<?, ?, ?, ?> c : sizedCommands) {
            attachmentsSize += c.estimateSize();
        }
        return attachmentsSize;
    }

    /**
     * Progress steps are recorded and the total recomputed before the step is registered on
     * firstCommand. The returned registration points at the step's own command class, so the next
     * chain call waits on that command.
     */
    protected synchronized <C1 extends Command<?, R1>, R1, C2 extends Command<?, R2>, R2> ImapCallbackRegistration<C2, R2> registerCommandCallback(Class<? extends C1> firstCommand, ChainedCommandStep<C1, R1, C2, R2> step) {
        if (step instanceof ProgressCommandStep) {
            sizedCommands.add((ProgressCommandStep<?, ?, ?, ?>) step);
            calcAttachmentsSize();
        }
        CancelableHandle handle = super.registerCallback(firstCommand, step);
        return new ImapCallbackRegistration<>(handle, step.getCommandClass());
    }

    /**
     * Registers the step directly on the auth command.
     */
    protected <C extends Command<?, R>, R> ImapCallbackRegistration<C, R> registerSendCallback(ChainedCommandStep<ImapProviderAuthCommand, Object, C, R> step) {
        return registerCommandCallback(ImapProviderAuthCommand.class, step);
    }

    /**
     * The first step of a chain: runs after the server credentials are known.
     */
    protected <C extends Command<?, R>, R> ImapCallbackRegistration<C, R> chain(ChainedCommandStep<ImapProviderAuthCommand, Object, C, R> step) {
        return registerSendCallback(step);
    }

    /**
     * Completion callback that ends the send (see SendCompleteCallback); the two factories differ
     * only in type arguments.
     */
    @NonNull
    protected SendCompleteCallback<Command<?, Object>, Object> newCommandCallback() {
        return new SendCompleteCallback<>();
    }

    @NonNull
    protected SendCompleteCallback<ImapSendCommand, CommandStatus<MailCommandResult>> newStatusCallback() {
        return new SendCompleteCallback<>();
    }

    /**
     * Step that queues an ImapAppendMessageIfMissingGroup for the folder id with the built message
     * and these flags.
     */
    @NonNull
    protected FlagsCommandStep<ImapSendCommand, CommandStatus<MailCommandResult>> newFlagsCommand(long id, Flags.Flag... flags) {
        return new FlagsCommandStep<>(id, flags);
    }

    /**
     * Step that queues an ImapAppendMessageGroup for the folder id with the built message and
     * flags.
     */
    @NonNull
    protected AttachmentsFetchCommandStep<BuildMimeMessageCommand, CommandStatus<? extends MimeMessage>> newAttachmentsCommand(long folderId, Flags.Flag... flags) {
        return new AttachmentsFetchCommandStep<>(folderId, flags);
    }

    /**
     * Step that queues the ImapSendCommand itself.
     */
    @NonNull
    protected SizeCommandStep<BuildMimeMessageCommand, CommandStatus<? extends MimeMessage>> newMessageCommand() {
        return new SizeCommandStep<>();
    }

    /**
     * Step triggered by the attachment load that queues BuildMimeMessageCommand; the next factory
     * does the same but is triggered by the auth command.
     */
    @NonNull
    protected MessageCommandStep<ImapLoadAttachmentsCommand, Object> newAttachmentsCallback() {
        return new MessageCommandStep<>();
    }

    @NonNull
    protected MessageCommandStep<ImapProviderAuthCommand, Object> newMessageCallback() {
        return new MessageCommandStep<>();
    }

    /**
     * Step triggered by the auth command that queues ImapLoadAttachmentsCommand.
     */
    @NonNull
    protected AttachmentsCommandStep<ImapProviderAuthCommand, Object> newAttachmentsStep() {
        return new AttachmentsCommandStep<>();
    }

    /**
     * Steps that queue ImapValuesCommand after the append-if-missing group or after the send
     * command.
     */
    @NonNull
    protected ImapValuesCommandStep<ImapAppendMessageIfMissingGroup, Object> newImapValuesStep() {
        return new ImapValuesCommandStep<>();
    }

    @NonNull
    protected ImapValuesCommandStep<ImapSendCommand, CommandStatus<MailCommandResult>> newSendStep() {
        return new ImapValuesCommandStep<>();
    }

    /**
     * Reads the per-login setting for saving sent messages.
     */
    protected boolean isSentMsgImapEnabled(Context context, MailboxContext account) {
        return SentMsgImapSettingsActivity.isSaveSentEnabled(context, account.getProfile().getLogin());
    }

    /**
     * Pairs a callback handle with the class of the command a step will create, so chaining from
     * it waits for that command rather than the original trigger.
     */
    public class ImapCallbackRegistration<C extends Command<?, R>, R> implements CancelableHandle {

        private final CancelableHandle registration;
        private final Class<C> commandClass;

        public ImapCallbackRegistration(CancelableHandle registration, Class<C> commandClass) {
            this.registration = registration;
            this.commandClass = commandClass;
        }

        protected <C2 extends Command<?, R2>, R2> ImapCallbackRegistration<C2, R2> chain(ChainedCommandStep<C, R, C2, R2> step) {
            // Goes through the outer registerCommandCallback, so a progress step chained here also
            // joins the size total.
            return registerCommandCallback(commandClass, step);
        }

        protected CancelableHandle registerListener(CompletionListener<? super C, R> listener) {
            return registerCallback(commandClass, listener);
        }

        /**
         * Ends the chain with a callback that gets the last step's command and result.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        protected CancelableHandle chain(CompletionListener<?, ?> listener) {
            // The raw cast lets a listener with any type arguments register on commandClass; its
            // types are not checked against the command it will receive.
            return registerListener((CompletionListener) listener);
        }
    }

    /**
     * Fixed callback on the auth command that keeps the credentials from an OK result; other
     * results leave serverInfo unchanged.
     */
    protected class SendResultCallback implements CompletionListener<ImapProviderAuthCommand, Object> {

        @Override
        public void onCommandComplete(CallbackController callbackController, ImapProviderAuthCommand command, Object result) {
            if (result instanceof CommandStatus.OK) {
                serverInfo = (ImapCredentials) ((CommandStatus.OK) result).getData();
            }
        }

    }

    protected class SendCompleteCallback<C extends Command<?, ? extends R>, R> implements CompletionListener<C, R> {

        @Override
        public void onCommandComplete(CallbackController callbackController, C command, R result) {
            // An empty or null sending-mode id means there is no earlier message to remove, so the
            // send finishes with OK here. Otherwise a delete group for that id is queued and this
            // callback sets no result itself.
            String messageId = editableParameters.getSendingModeMessageId();
            if (TextUtils.isEmpty(messageId)) {
                setResult(new CommandStatus.OK<>());
            } else {
                callbackController.addCommand(new ImapDeleteMessagesGroup(context, account, new String[]{messageId}));
            }
        }
    }

    protected class AttachmentsFetchCommandStep<C extends Command<?, R>, R> extends FlaggedCommandStep {

        public AttachmentsFetchCommandStep(long id, Flags.Flag... flags) {
            super(ImapAppendMessageGroup.class, flags, id);
        }

        /**
         * Reads mimeMessage when the step fires, so the step must be chained after
         * BuildMimeMessageCommand has succeeded. The command also gets the account's login and
         * server API.
         */
        @Override
        protected ImapAppendMessageGroup createCommand() {
            String folderName = getFolderName();
            if (folderName == null) {
                return new ImapAppendMessageGroup(context, getFolderId(), mimeMessage, getFlags(),
                        MailboxUtils.getLogin(account), MailboxUtils.toServerApi(account));
            }
            return new ImapAppendMessageGroup(context, folderName, mimeMessage, getFlags(),
                    MailboxUtils.getLogin(account), MailboxUtils.toServerApi(account));
        }
    }

    protected class FlagsCommandStep<C extends Command<?, R>, R> extends FlaggedCommandStep {

        public FlagsCommandStep(long id, Flags.Flag... flags) {
            super(ImapAppendMessageIfMissingGroup.class, flags, id);
        }

        @Override
        protected ImapAppendMessageIfMissingGroup createCommand() {
            // Gets a fresh copy of the flags; mimeMessage must already be set, as for
            // AttachmentsFetchCommandStep.
            return new ImapAppendMessageIfMissingGroup(context, account, getFolderId(), mimeMessage, getFlags());
        }
    }

    protected class MessageLoadedCallback<T extends MimeMessage> extends CommandCompletionCallback<T> {

        @Override
        protected void onSuccess(CallbackController callbackController, T data) {
            // Stores the message for later steps, then recomputes the total so estimates use its
            // real size. It reports that total alongside accumulatedSize, with no attachment name.
            mimeMessage = data;
            notifyAttachmentObservers(new ProgressData(accumulatedSize, null, calcAttachmentsSize()));
        }
    }

    protected class SizeCommandStep<C extends Command<?, R>, R> extends ProgressCommandStep {

        protected SizeCommandStep() {
            super(ImapSendCommand.class);
        }

        @Override
        protected ImapSendCommand createCommand() {
            // Uses the message and credentials stored by earlier callbacks; each is null if the
            // command that produces it did not succeed.
            return new ImapSendCommand(mimeMessage, serverInfo, sendingId);
        }

        @Override
        public long estimateSize() {
            long size;
            if (mimeMessage == null) {
                // estimate until the message is built: attachments plus a fixed amount per attachment
                AttachmentsEditor attachmentsEditor = editableParameters.getAttachmentsEditor();
                // Example: local attachments of 10000 bytes and one remote attachment of 2000
                // bytes give 12000 plus 2 × 4096, so 20192.
                int attachmentsCount = attachmentsEditor.getLocalAttachments().size() + attachmentsEditor.getRemoteAttachments().size();
                size = attachmentsEditor.getTotalSize(attachmentsEditor.getLocalAttachments()) + attachmentsEditor.getTotalSize(attachmentsEditor.getRemoteAttachments())
                        + (attachmentsCount * 1024 * 4);
            } else {
                try {
                    size = mimeMessage.getSize();
                } catch (MessagingException e) {
                    // A size error gives 0, so this step adds nothing to the total.
                    return 0;
                }
            }
            return size;
        }
    }

    protected class AttachmentsLoadedCallback extends AttachmentsResultCallback {

        @Override
        protected void onResult(CommandStatus.OK ok) {
            AttachmentsEditor attachmentsEditor = editableParameters.getAttachmentsEditor();
            // The OK data, a list, becomes the local attachments while the remote and message
            // lists are emptied. Estimates that sum local and remote sizes then count each file
            // once.
            attachmentsEditor.setRemoteAttachments(new ArrayList<>());
            attachmentsEditor.setMessageAttachments(new ArrayList<>());
            attachmentsEditor.addLocalAttachments((List) ok.getData());
        }
    }

    protected class AttachmentsCommandStep<C extends Command<?, R>, R> extends ProgressCommandStep {

        protected AttachmentsCommandStep() {
            super(ImapLoadAttachmentsCommand.class);
        }

        @Override
        public long estimateSize() {
            AttachmentsEditor attachmentsEditor = editableParameters.getAttachmentsEditor();
            return attachmentsEditor.getTotalSize(attachmentsEditor.getRemoteAttachments());
        }

        @Override
        protected ImapLoadAttachmentsCommand createCommand() {
            // Downloads remote and message attachments together, passing the sending-mode message
            // id along.
            List attaches = new ArrayList<>();
            attaches.addAll(editableParameters.getAttachmentsEditor().getRemoteAttachments());
            attaches.addAll(editableParameters.getAttachmentsEditor().getMessageAttachments());
            String messageId = editableParameters.getSendingModeMessageId();
            return new ImapLoadAttachmentsCommand(context, account, attaches, messageId);
        }
    }

    protected class MessageCommandStep<C extends Command<?, R>, R> extends ChainedCommandStep {

        protected MessageCommandStep() {
            super(BuildMimeMessageCommand.class);
        }

        @Override
        protected BuildMimeMessageCommand createCommand() {
            // Needs serverInfo from the auth callback and the edited parameters, whose attachment
            // lists may already have been replaced by AttachmentsLoadedCallback.
            return new BuildMimeMessageCommand(serverInfo, editableParameters, context);
        }
    }

    protected class ImapValuesCommandStep<C extends Command<?, R>, R> extends ChainedCommandStep {

        protected ImapValuesCommandStep() {
            super(ImapValuesCommand.class);
        }

        @Override
        protected ImapValuesCommand createCommand() {
            String sendingModeMessageId = editableParameters.getSendingModeMessageId();
            // The sending-mode id is parsed into ImapValues when the step fires, not when the step
            // is created.
            ImapValues values = new ImapValuesConverter().parse(sendingModeMessageId);
            return new ImapValuesCommand(context, account, values);
        }
    }

    /**
     * Base for append steps: holds a copied flag array and the target folder id, and estimates
     * progress from the message size.
     */
    public abstract class FlaggedCommandStep<C extends Command<?, R>, R, C2 extends ImapAppendMessageGroup> extends ProgressCommandStep<C, R, C2, Object> {

        private final Flags.Flag[] flags;
        private final long folderId;
        private final String folderName;

        public FlaggedCommandStep(Class<C2> commandClass, Flags.Flag[] flags, long folderId) {
            super(commandClass);
            // Copying here and in getFlags keeps callers from changing the stored flags through a
            // shared array.
            this.flags = Arrays.copyOf(flags, flags.length);
            this.folderId = folderId;
            folderName = null;
        }

        @Override
        public long estimateSize() {
            long size;
            // Before the message exists the estimate is local plus remote attachment sizes,
            // without the per-attachment allowance SizeCommandStep adds.
            if (mimeMessage == null) {
                AttachmentsEditor attachmentsEditor = editableParameters.getAttachmentsEditor();
                size = attachmentsEditor.getTotalSize(attachmentsEditor.getLocalAttachments()) + attachmentsEditor.getTotalSize(attachmentsEditor.getRemoteAttachments());
            } else {
                try {
                    size = mimeMessage.getSize();
                } catch (MessagingException e) {
                    return 0;
                }
            }
            return size;
        }

        protected long getFolderId() {
            return folderId;
        }

        public String getFolderName() {
            return folderName;
        }

        protected Flags.Flag[] getFlags() {
            return Arrays.copyOf(flags, flags.length);
        }
    }

    /**
     * Adapts a raw listener to typed success handling. The result is cast to CommandStatus of S
     * without a check, and only OK statuses reach onSuccess.
     */
    private abstract class CommandCompletionCallback<S> implements CompletionListener {

        @Override
        public void onCommandComplete(CallbackController callbackController, Command command, Object result) {
            handleCommandResult(callbackController, command, (CommandStatus<S>) result);
        }

        public void handleCommandResult(CallbackController callbackController, Command<?, CommandStatus<S>> command, CommandStatus<S> result) {
            if (result instanceof CommandStatus.OK) {
                onSuccess(callbackController, result.getData());
            }
        }

        protected abstract void onSuccess(CallbackController callbackController, S data);
    }


    /**
     * Handles the attachment load the same way; handleResult is final so subclasses only ever see
     * OK statuses.
     */
    private abstract class AttachmentsResultCallback implements CompletionListener<ImapCommandGroup, Object> {

        @Override
        public void onCommandComplete(CallbackController callbackController, ImapCommandGroup command, Object result) {
            handleResult(callbackController, command, result);
        }

        public final void handleResult(CallbackController callbackController, ImapCommandGroup command, Object result) {
            if (result instanceof CommandStatus.OK) {
                onResult((CommandStatus.OK) result);
            }
        }

        protected abstract void onResult(CommandStatus.OK ok);
    }


    /**
     * Completion listener on a trigger command that queues the command from createCommand. The
     * trigger's result is not inspected, so the next command is queued whatever the trigger
     * returned.
     */
    public abstract class ChainedCommandStep<C1 extends Command<?, R1>, R1, C2 extends Command<?, R2>, R2> implements CompletionListener<C1, R1> {

        /**
         * Class of the command this step creates; the registration returned for the step is keyed
         * on it.
         */
        private final Class<C2> commandClass;

        protected ChainedCommandStep(Class<C2> commandClass) {
            this.commandClass = commandClass;
        }

        @Override
        public void onCommandComplete(CallbackController callbackController, C1 command, R1 result) {
            callbackController.addCommand(createCommand());
        }

        protected Class<C2> getCommandClass() {
            return commandClass;
        }

        protected abstract C2 createCommand();
    }

    public abstract class ProgressCommandStep<C1 extends Command<?, R1>, R1,
            C2 extends Command<?, R2> & MailboxObservable<ProgressData>, R2> extends ChainedCommandStep<C1, R1, C2, R2> {

        protected ProgressCommandStep(Class<C2> commandClass) {
            super(commandClass);
        }

        /**
         * Subscribes this outer command to the new command's progress and queues it with its own
         * listener. On completion that listener unsubscribes and adds the step's estimate, read at
         * that moment, to accumulatedSize.
         */
        @Override
        public void onCommandComplete(CallbackController callbackController, C1 command, R1 result) {
            CompletionListener<C2, R2> listener = new CompletionListener<C2, R2>() {
                @Override
                public void onCommandComplete(CallbackController callbackController, C2 command, R2 result) {
                    command.removeObserver(ImapSendMessageCommand.this);
                    accumulatedSize += estimateSize();
                }
            };
            C2 step = createCommand();
            step.addObserver(ImapSendMessageCommand.this);
            callbackController.addCommand(step, listener);
        }

        /**
         * Expected size in the same units as the progress the command reports. It feeds
         * attachmentsSize when recomputed and accumulatedSize when the command finishes.
         */
        public abstract long estimateSize();
    }
}
