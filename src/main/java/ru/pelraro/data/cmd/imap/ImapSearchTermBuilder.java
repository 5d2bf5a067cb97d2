/*
 * Visits a MailboxSearch and turns each criterion into a JavaMail SearchTerm, AND-ing every new
 * term onto the ones gathered before. The folder is recorded separately rather than as a term. The
 * attachment, transaction-category and completion callbacks add nothing, so a search made only of
 * those leaves the term null. Example: text "abc" followed by unread yields
 * AndTerm(OrTerm(BodyTerm, SubjectTerm), FlagTerm(SEEN, false)).
 */
package ru.pelraro.data.cmd.imap;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.search.AndTerm;
import javax.mail.search.BodyTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.FromStringTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.ReceivedDateTerm;
import javax.mail.search.RecipientStringTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.MailItemTransactionCategory;

class ImapSearchTermBuilder implements MailboxSearch.Visitor {

    private SearchTerm term;
    private MailBoxFolder folder;

    @Override
    public void onSearchText(String text) {
        // Text matches if it appears in either the body or the subject.
        addTerm(new OrTerm(
                new SearchTerm[] {new BodyTerm(text), new SubjectTerm(text)}));
    }

    @Override
    public void onSearchFrom(String from) {
        addTerm(new FromStringTerm(from));
    }

    @Override
    public void onSearchTo(String to) {
        // An address matches if it is found among the To, Cc or Bcc recipients.
        addTerm(new OrTerm(
                new SearchTerm[] {
                        new RecipientStringTerm(Message.RecipientType.TO , to),
                        new RecipientStringTerm(Message.RecipientType.CC , to),
                        new RecipientStringTerm(Message.RecipientType.BCC, to)
                }));
    }

    @Override
    public void onSearchSubject(String subj) {
        addTerm(new SubjectTerm(subj));
    }

    @Override
    public void onSearchWithAttachments() {

    }

    @Override
    public void onSearchFlagged() {
        addTerm(new FlagTerm(new Flags(Flags.Flag.FLAGGED), true));
    }

    @Override
    public void onSearchUnread() {
        // Unread is expressed as the SEEN flag being unset.
        addTerm(new FlagTerm(new Flags(Flags.Flag.SEEN), false));
    }

    @Override
    public void onSearchTransactionCategory(MailItemTransactionCategory category) {

    }

    @Override
    public void onSearchFolder(MailBoxFolder folder) {
        // Only the last folder visited is kept.
        this.folder = folder;
    }

    @Override
    public void onSearchBetweenDates(MailboxSearch.SearchBeginDate begin, MailboxSearch.SearchEndDate end) {
        // The range is half-open: received on or after the begin date and strictly before the end
        // date.
        addTerm(new ReceivedDateTerm(ReceivedDateTerm.GE, begin.getDate()));
        addTerm(new ReceivedDateTerm(ReceivedDateTerm.LT, end.getDate()));
    }

    @Override
    public void onVisitComplete() {

    }

    /**
     * Null when no criterion produced a term.
     */
    public SearchTerm getTerm() {
        return term;
    }

    public MailBoxFolder getFolder() {
        return folder;
    }

    /**
     * The first term is stored as it is; each later one wraps the existing term in an AndTerm, so
     * every criterion must hold.
     */
    private void addTerm(SearchTerm term) {
        if (this.term == null) {
            this.term = term;
        } else {
            this.term = new AndTerm(this.term, term);
        }
    }

    public boolean hasFolder() {
        return folder != null;
    }
}
