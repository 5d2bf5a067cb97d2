/*
 * Renders its text as HTML underline by wrapping it in u tags, leaving the text unchanged.
 */
package ru.pelraro.logic.markdown.entity;

public class UnderlineEntity implements MarkdownEntity {

    private final String text;

    public UnderlineEntity(String text) {
        this.text = text;
    }

    @Override
    public String render() {
        return "<u>" + text + "</u>";
    }
}
