package ru.pelraro.logic.content;

/**
 * Wraps an existing callback holder so it can be used as an access executor; the holder's error
 * listener is passed to the superclass.
 */
public class AccessHolderAdapter extends SimpleAccessor implements AccessExecutor {
    private final AccessCallBackHolder holder;

    public AccessHolderAdapter(AccessCallBackHolder holder, MailContentApi dataManager) {
        super(holder.getErrorListener(), dataManager);
        this.holder = holder;
    }

    // Always hands out the holder given at construction, whatever the callback.
    @Override
    AccessCallBackHolder createAccess(AccessCallBack callBack) {
        return holder;
    }
}
