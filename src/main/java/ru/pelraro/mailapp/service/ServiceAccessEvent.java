/*
 * Base for access events bound to a MailServiceImpl. The service reference is cleared on detach,
 * isEmpty reports detachment, and onAccessed re-dispatches the event through the service while
 * attached.
 */
package ru.pelraro.mailapp.service;

import ru.pelraro.logic.content.AccessEvent;

public abstract class ServiceAccessEvent implements AccessEvent<MailServiceImpl> {
    private static final long serialVersionUID = 2240454277128901895L;

    /**
     * Transient, so a deserialized event stays detached until onAttach runs again.
     */
    private transient MailServiceImpl service;


    public ServiceAccessEvent(MailServiceImpl mailService) {
        onAttach(mailService);
    }

    @Override
    public void onAttach(MailServiceImpl mailService) {
        service = mailService;
    }

    @Override
    public void onDetach() {
        service = null;
    }

    public MailServiceImpl getService() {
        return service;
    }

    @Override
    public boolean onCancelled() {
        return false;
    }

    @Override
    public void onAccessed() {
        if (service != null) {
            service.dispatchEvent(this);
        }
    }

    @Override
    public void onAccessDenied() {
        /*no implementation*/
    }

    @Override
    public boolean isEmpty() {
        return service == null;
    }
}
