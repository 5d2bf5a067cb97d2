/*
 * Two lifecycle hooks with empty bodies, so calling them in any order has no effect.
 */
package ru.pelraro.ui.fragments.mailbox;

/**
 * The ad adapters of a letter's screen, held by MailViewFragment: prepared when the screen
 * resumes and resumed before it saves its state. Nothing hands it adapters yet, so both steps
 * find nothing to do.
 */
public class ReadEmailAdManager {

    public void prepare() {
    }

    public void resumeAdapters() {
    }
}
