/*
 * Renders its text as HTML bold by wrapping it in b tags, leaving the text unchanged.
 */
package ru.pelraro.logic.markdown.entity;

public class BoldEntity implements MarkdownEntity {

    private final String text;

    public BoldEntity(String text) {
        this.text = text;
    }

    @Override
    public String render() {
        return "<b>" + text + "</b>";
    }
}
