/*
 * Command that asks the image loader for avatar drawables for everyone on one message: first the
 * sender, then each To address, then each CC address. The params object carries the message
 * content. The command runs on the FILE_IO executor, discards the drawables it gets back and
 * always returns OK, so loader results are never checked here.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.imageloader.ImageLoadApi;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.address.AddressParser;
import ru.pelraro.utils.address.AddressToken;

public class AvatarLoadCommand extends Command {
    private static final Log log = Log.getLog(AvatarLoadCommand.class);

    /**
     * Android context used to locate the image loader repository and passed to each drawable
     * request. It is separate from the CommandContext handed to execution.
     */
    private Context context;

    @Override
    protected Object onExecute(CommandContext context) {
        return loadAvatars(context);
    }

    public AvatarLoadCommand(Context context, AvatarLoadParams params) {
        super(params);
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        // Picks the executor registered under the FILE_IO key for this command.
        return commandContext.getCodeExecutor("FILE_IO");
    }

    protected CommandStatus loadAvatars(CommandContext context) {
        // Content is used without a null check below, and the callers shown only pass non-null
        // content.
        MailMessageContent mailContent = ((AvatarLoadParams) getParams()).getContent();
        ImageLoaderRepository repository = Locator.from(this.context).locate(ImageLoaderRepository.class);
        // The sender's loader is chosen by the From value, while the name requested comes from the
        // first address parsed out of the full From header.
        ImageLoadApi imageLoader = repository.getAccountLoader(mailContent.getFrom());
        log.d("load avatars for message with id = " + mailContent.getId());
        imageLoader.getDrawable(extractFirstName(mailContent.getFromFull()), this.context);
        // To and CC are handled the same way, and a null list is skipped.
        loadAvatarsFor(mailContent.getTo(), repository);
        loadAvatarsFor(mailContent.getCC(), repository);
        return new CommandStatus.OK<>();
    }

    /**
     * Returns the display name of the first parsed address, or an empty string when the header is
     * null or parses to no addresses. For example, a header with two addresses yields only the
     * first one's name.
     */
    private String extractFirstName(String mail) {
        if (mail == null) {
            return "";
        }
        AddressToken[] tokens = AddressParser.parse(mail);
        if (tokens.length > 0) {
            return tokens[0].getName();
        } else {
            return "";
        }
    }

    private void loadAvatarsFor(String mails, ImageLoaderRepository repository) {
        if (mails == null) {
            return;
        }
        AddressToken[] tokens = AddressParser.parse(mails);
        // Makes one loader lookup by e-mail and one request by display name for each address, in
        // header order.
        for (int i = 0; i < tokens.length; i++) {
            String name = tokens[i].getName();
            ImageLoadApi imageLoader = repository.getAccountLoader(tokens[i].getEmail());
            imageLoader.getDrawable(name, context);
        }
    }

    /**
     * equals and hashCode look only at the content: two null contents are equal, and null content
     * hashes to 0.
     */
    public static class AvatarLoadParams {
        private final MailMessageContent content;

        public AvatarLoadParams(@Nullable MailMessageContent content) {
            this.content = content;
        }

        public MailMessageContent getContent() {
            return content;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AvatarLoadParams that = (AvatarLoadParams) o;
            return content != null ? content.equals(that.content) : that.content == null;
        }

        @Override
        public int hashCode() {
            return content != null ? content.hashCode() : 0;
        }
    }
}
