/*
 * Contract for one markup piece that renders to a string or throws PrepareEntityException.
 */
package ru.pelraro.logic.markdown.entity;

public interface MarkdownEntity {

    String render() throws PrepareEntityException;
}
