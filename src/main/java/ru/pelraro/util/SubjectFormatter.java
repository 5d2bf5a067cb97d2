/*
 * Keeps a trimmed working subject that each step rewrites in place before returning this, so steps
 * chain and build returns the result. Call withEmptySubject before normalize, since an added "Re:
 * " makes the subject non-empty.
 */
package ru.pelraro.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Builds the subject of a reply or a forward from the original subject: an empty subject gets a
 * placeholder, a reply gets one "Re: " in place of any stacked reply prefixes ("Re: RE: Re[2]:"),
 * a forward gets "Fwd: " unless it has it already.
 */
public class SubjectFormatter {

    private static final String REPLY_PREFIX = "Re: ";
    private static final String FORWARD_PREFIX = "Fwd: ";
    /**
     * Matches any run of leading "re:" or "re[n]:" prefixes with their spaces, ignoring case. For
     * example, "RE: re[2]:  Hi" loses everything before "Hi", while "Resume:" does not match.
     */
    private static final Pattern REPLY_PREFIXES = Pattern.compile("^(\\s*re(\\[\\d+\\])?\\s*:\\s*)+", Pattern.CASE_INSENSITIVE);
    /**
     * Also accepts "Fw:", so "FW: Notes" is left as it is.
     */
    private static final Pattern FORWARD_PREFIX_PATTERN = Pattern.compile("^\\s*fwd?\\s*:", Pattern.CASE_INSENSITIVE);

    private String subject;

    public SubjectFormatter(String subject) {
        this.subject = subject == null ? "" : subject.trim();
    }

    public SubjectFormatter withEmptySubject(String placeholder) {
        if (TextUtils.isEmpty(subject)) {
            subject = placeholder;
        }
        return this;
    }

    /**
     * The subject of a reply: "Re: " followed by the subject without its reply prefixes.
     */
    public SubjectFormatter normalize() {
        // An empty subject becomes "Re: ". A leading forward prefix is kept, so "Fwd: Re: x" gives
        // "Re: Fwd: Re: x".
        subject = REPLY_PREFIX + REPLY_PREFIXES.matcher(subject).replaceFirst("");
        return this;
    }

    public SubjectFormatter addForwardPrefix() {
        if (!FORWARD_PREFIX_PATTERN.matcher(subject).find()) {
            subject = FORWARD_PREFIX + subject;
        }
        return this;
    }

    public String build() {
        return subject;
    }
}
