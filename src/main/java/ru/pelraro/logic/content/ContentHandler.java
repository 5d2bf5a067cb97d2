package ru.pelraro.logic.content;

/**
 * The handler of a shown letter's content, held by MailViewFragment and cleared before the letter
 * view is rebuilt. Nothing calls into it yet.
 */
public interface ContentHandler {
}
