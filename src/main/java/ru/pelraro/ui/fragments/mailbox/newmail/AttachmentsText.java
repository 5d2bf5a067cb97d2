/*
 * Builds a plain-text block that lists a message's attachments, with one part for link attachments
 * (numbered entries, download URL and expiry) and one for cloud attachments (numbered entries,
 * each followed by its referer). The nested Builder reads from one MailMessageContent, and each
 * with... call fills its own block string. build() passes the builder to the private constructor,
 * which joins the blocks. The separator is read when each block is built, so withSeparator only
 * changes blocks built after it and the join made at build().
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.my.mail.R;

import java.util.Collection;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachInformation;

public class AttachmentsText {
    private String text;

    /**
     * Links come first and cloud second. The separator is written twice between them only when
     * both blocks are non-empty, so a lone block has no extra separator around it; for example,
     * links "A", cloud "B" and the default separator give "A\n\nB".
     */
    private AttachmentsText(Builder builder) {
        StringBuilder sb = new StringBuilder();
        sb.append(builder.linksBlock);
        if (!TextUtils.isEmpty(builder.linksBlock) && !TextUtils.isEmpty(builder.cloudBlock)) {
            sb.append(builder.separator);
            sb.append(builder.separator);
        }
        sb.append(builder.cloudBlock);

        this.text = sb.toString();
    }

    public static Builder builder(Context context, MailMessageContent content) {
        return new Builder(context, content);
    }

    /**
     * With blank content and no with... call, both blocks stay empty, so toString returns an empty
     * text.
     */
    public static AttachmentsText createEmpty(Context context) {
        return new Builder(context, new MailMessageContent()).build();
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Context and content are fixed at construction, and both blocks start empty until their
     * with... method finds attachments.
     */
    static class Builder {
        private Context context;
        private MailMessageContent content;
        private String separator = "\n";
        private String linksBlock = "";
        private String cloudBlock = "";

        public Builder(Context context, MailMessageContent content) {
            this.context = context;
            this.content = content;
        }

        /**
         * Leaves cloudBlock untouched when there are no cloud attachments. Calling it again
         * rebuilds and overwrites the block. With two attachments the result is "--", the header,
         * then for each one a numbered line and its referer on the next line.
         */
        public Builder withCloudAttaches() {
            Collection<AttachCloud> attachesCloud = content.getAttachmentsCloud();
            if (!attachesCloud.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                sb.append("--");
                sb.append(separator);
                sb.append(context.getString(R.string.files_cloud_header));
                int index = 1;
                for (AttachCloud attach : attachesCloud) {
                    appendAttachLine(sb, index++, attach);
                    sb.append(separator);
                    sb.append(attach.getReferer(context));
                }
                cloudBlock = sb.toString();
            }
            return this;
        }

        /**
         * Numbering restarts at 1 for this block. After the list come a download-link line and an
         * expiry line. The expiry keeps only the due-date text before its first comma, so
         * "abc,def" becomes "abc".
         */
        public Builder withLinkAttaches() {
            Collection<AttachLink> attachesLink = content.getAttachLinksList();
            if (!attachesLink.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                sb.append("--");
                sb.append(separator);
                sb.append(context.getString(R.string.files_mail_ru_header));
                int index = 1;
                for (AttachLink attach : attachesLink) {
                    appendAttachLine(sb, index++, attach);
                }
                sb.append(separator)
                  .append(context.getString(R.string.files_mail_ru_download_link))
                  .append(' ')
                  .append(getLinkUrl())
                  .append(separator)
                  .append(context.getString(R.string.files_mail_ru_expires))
                  .append(" ")
                  .append(content.getAttachLinkDueDate().split(",")[0]);
                linksBlock = sb.toString();
            }
            return this;
        }

        /**
         * Blocks already built keep the separator they were built with.
         */
        public Builder withSeparator(String separator) {
            this.separator = separator;
            return this;
        }

        /**
         * Starts with the separator, so each entry begins on a new line. There is no space before
         * the size, giving lines such as "2. report.pdf(<size>)".
         */
        private void appendAttachLine(StringBuilder sb, int index, AttachInformation attach) {
            sb.append(separator);
            sb.append(index);
            sb.append(". ");
            sb.append(attach.getFullName());
            sb.append("(");
            sb.append(Attach.getFormattedSize(attach.getFileSizeInBytes(), context.getApplicationContext()));
            sb.append(")");
        }

        /**
         * Returns "" when the list or the group id is null, so the download line then ends with
         * just its label and a space.
         */
        private String getLinkUrl() {
            Collection<AttachLink> meta = content.getAttachLinksList();
            String id = content.getAttachLinkGroupId();
            if (meta == null || id == null) {
                return "";
            }
            return buildLinkUrl(id);
        }

        private String buildLinkUrl(String id) {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(context.getString(R.string.files_default_scheme));
            builder.authority(context.getString(R.string.files_default_host));
            builder.appendPath(id);
            return builder.toString();
        }

        public AttachmentsText build() {
            return new AttachmentsText(this);
        }
    }

}
