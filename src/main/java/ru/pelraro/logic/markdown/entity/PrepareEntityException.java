/*
 * A checked exception that carries only a message. MarkdownParser.parse passes it on to its
 * caller.
 */
package ru.pelraro.logic.markdown.entity;

/**
 * A markdown node that cannot be turned into an entity, or an entity that cannot be rendered.
 */
public class PrepareEntityException extends Exception {
    private static final long serialVersionUID = 1L;

    public PrepareEntityException(String message) {
        super(message);
    }
}
