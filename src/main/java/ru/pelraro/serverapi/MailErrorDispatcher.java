/*
 * Status mapper that tags every public member class of MailCommandStatus, plus
 * FOLDER_ACCESS_DENIED, with the single label MAIL_SPECIFIC_ERROR.
 */
package ru.pelraro.serverapi;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.StatusMessageResolver;
import ru.pelraro.utils.ArrayUtils;

public class MailErrorDispatcher extends StatusMessageResolver.MatchingStatusMapper {
    public MailErrorDispatcher() {
        super(toErrorTypes(getErrorClasses()));
    }

    private static Class<?>[] getErrorClasses() {
        return ArrayUtils.concat(MailCommandStatus.class.getClasses(), new Class[]{NetworkCommandStatus.FOLDER_ACCESS_DENIED.class});
    }

    /**
     * One rule per class, in input order. Example: three public member classes plus the extra one
     * give four rules, all with the same label.
     */
    private static StatusMatchRule[] toErrorTypes(Class<?>[] classes) {
        List<StatusMatchRule> errorTypes = new ArrayList<>();
        for (Class<?> cls : classes) {
            errorTypes.add(new StatusMatchRule(cls, "MAIL_SPECIFIC_ERROR"));
        }
        return errorTypes.toArray(new StatusMatchRule[errorTypes.size()]);
    }
}
