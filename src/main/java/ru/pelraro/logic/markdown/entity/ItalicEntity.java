/*
 * Renders its text as HTML italic by wrapping it in i tags, leaving the text unchanged.
 */
package ru.pelraro.logic.markdown.entity;

public class ItalicEntity implements MarkdownEntity {

    private final String text;

    public ItalicEntity(String text) {
        this.text = text;
    }

    @Override
    public String render() {
        return "<i>" + text + "</i>";
    }
}
