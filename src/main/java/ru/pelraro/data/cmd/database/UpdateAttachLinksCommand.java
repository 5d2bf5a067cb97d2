/*
 * Applies updated attachment links to the links already stored for a message's content.
 * AttachLinksParams pairs the MailMessageContent with the new links. updateAttachLinks matches
 * each new link against the content's current links using isSameAttach, copies the new data into
 * the matched stored link, updates that row and collects the link. load returns the updated links
 * together with the total of updated rows.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UpdateAttachLinksCommand")
public class UpdateAttachLinksCommand extends DatabaseCommand<UpdateAttachLinksCommand.AttachLinksParams, AttachLink, Integer> {

    private static final Log LOG = Log.getLog(UpdateAttachLinksCommand.class);

    /**
     * Pairs the updated links with the summed row count so that updateAttachLinks can return both.
     */
    private static class AttachLinksResult {

        private final List<AttachLink> links;
        private final int count;

        public AttachLinksResult(List<AttachLink> links, int count) {
            this.links = links;
            this.count = count;
        }
    }

    /**
     * content supplies the stored links that the new ones are matched against; links holds the new
     * data.
     */
    public static class AttachLinksParams {

        private final MailMessageContent content;
        private final List<AttachLink> links;

        public AttachLinksParams(MailMessageContent content, List<AttachLink> links) {
            this.content = content;
            this.links = links;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AttachLinksParams that = (AttachLinksParams) o;
            if (content != null ? !content.equals(that.content) : that.content != null)
                return false;
            return links != null ? links.equals(that.links) : that.links == null;
        }

        @Override
        public int hashCode() {
            int result = content.hashCode();
            result = 31 * result + links.hashCode();
            return result;
        }
    }

    public UpdateAttachLinksCommand(final Context context, final AttachLinksParams linksParams) {
        super(context, AttachLink.class, linksParams);
    }

    @Override
    public AsyncDbHandler.CommonResponse<AttachLink, Integer> load(Dao<AttachLink, Integer> dao) throws SQLException {
        final AttachLinksResult attachLinksResult = updateAttachLinks(dao);
        return new AsyncDbHandler.CommonResponse<>(attachLinksResult.links, attachLinksResult.count, null);
    }

    private int updateLink(final Dao<AttachLink, Integer> dao, final AttachLink link) throws SQLException {
        return dao.update(link);
    }

    /**
     * fails starts as a copy of the stored links and loses each link once it is matched, so a
     * stored link is updated at most once. With stored [A, B] and new links [A', A''] that both
     * match A, A' is applied and A'' finds only B left to compare with.
     */
    private AttachLinksResult updateAttachLinks(final Dao<AttachLink, Integer> dao) throws SQLException {
        List<AttachLink> result = new ArrayList<>();
        int updateCount = 0;
        List<AttachLink> fails = new ArrayList<>(getParams().content.getAttachLinksList());
        for (final AttachLink updatedLink : getParams().links) {
            for (AttachLink attachLink : fails) {
                if (isSameAttach(updatedLink, attachLink)) {
                    attachLink.updateAttachLink(updatedLink);
                    updateCount += updateLink(dao, attachLink);
                    result.add(attachLink);
                    // The break right after the removal ends the loop over fails before its
                    // iterator is used again.
                    fails.remove(attachLink);
                    break;
                }
            }
        }
        return new AttachLinksResult(result, updateCount);
    }

    /**
     * When both links have a file id, the ids alone decide the match. Otherwise the full names
     * must be equal and the sizes must round up to the same whole kilobyte. For example, 1500 and
     * 2048 bytes both give 2 and match, while 2048 and 2049 give 2 and 3 and do not.
     */
    boolean isSameAttach(final AttachLink updatedLink, AttachLink attachLink) {
        if (updatedLink.getFileId() != null && attachLink.getFileId() != null) {
            return updatedLink.getFileId().equals(attachLink.getFileId());
        }
        return updatedLink.getFullName().equals(attachLink.getFullName()) &&
                Math.ceil(updatedLink.getFileSizeInBytes() / 1024f) == Math.ceil(attachLink.getFileSizeInBytes() / 1024f);
    }
}
