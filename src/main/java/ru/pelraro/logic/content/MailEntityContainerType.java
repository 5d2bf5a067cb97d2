/*
 * Where mail entities are listed from: a folder or a search.
 */
package ru.pelraro.logic.content;

public enum MailEntityContainerType {
    FOLDER,
    SEARCH
}
