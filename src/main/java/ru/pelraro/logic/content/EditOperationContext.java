/*
 * Describes edited items by folder ids and a newsletter mark; being Serializable, implementations
 * must keep their fields serializable.
 */
package ru.pelraro.logic.content;

import java.io.Serializable;

/**
 * What an edit of list items knows of them beyond their ids: the folders they lie in and whether
 * newsletters are among them.
 */
public interface EditOperationContext extends Serializable {

    long[] getFolders();

    boolean hasNewsletters();
}
