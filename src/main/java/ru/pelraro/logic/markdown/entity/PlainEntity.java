/*
 * Renders its text exactly as given, adding no tags around it.
 */
package ru.pelraro.logic.markdown.entity;

public class PlainEntity implements MarkdownEntity {

    private final String text;

    public PlainEntity(String text) {
        this.text = text;
    }

    @Override
    public String render() {
        return text;
    }
}
