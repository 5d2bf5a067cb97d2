/*
 * Maps an HTTP status code to its hundreds group and gives that group's message by delegating to
 * the group mappers in StatusMessageResolver; codes with no group fall to OTHER.
 */
package ru.pelraro.network;

import ru.pelraro.mailbox.cmd.CommandStatus;

enum StatusCodeToMessage {
    OK_GROUP(2, new OkStatusCodeGroupMapper()),
    REDIRECT_GROUP(3, new StatusMessageResolver.RedirectStatusCodeMapper()),
    BAD_REQUEST_GROUP(4, new StatusMessageResolver.ClientErrorStatusCodeMapper()),
    INTERNAL_SERVER_ERROR(5, new StatusMessageResolver.ServerErrorStatusCodeMapper()),
    OTHER(-100, null);

    private final int mCode;
    private final transient StatusMessageResolver.StatusCodeGroupMapper mGenerator;

    StatusCodeToMessage(int code, StatusMessageResolver.StatusCodeGroupMapper generator) {
        this.mCode = code;
        this.mGenerator = generator;
    }

    public static StatusCodeToMessage from(int code) {
        // Integer division picks the group: 404 gives 4 and BAD_REQUEST_GROUP, and 302 gives 3.
        // 150 gives 1, which no constant has, so OTHER is returned.
        int groupCode = code / 100;
        for (StatusCodeToMessage statusCodeToMessage : StatusCodeToMessage.values()){
            if (statusCodeToMessage.mCode == groupCode){
                return statusCodeToMessage;
            }
        }
        return OTHER;
    }

    public String getValue() {
        // Only OTHER has no mapper, so it returns its own name; the OK group returns the simple
        // name of CommandStatus.OK.
        return mGenerator == null ? name() : mGenerator.getGroupMessage();
    }

    private static class OkStatusCodeGroupMapper extends StatusMessageResolver.StatusCodeGroupMapper {

        @Override
        protected String getGroupMessage() {
            return new StatusMessageResolver.MatchingStatusMapper.StatusMatchRule(CommandStatus.OK.class).getMessage();
        }

        @Override
        protected int getCode() {
            return 2;
        }
    }

}
