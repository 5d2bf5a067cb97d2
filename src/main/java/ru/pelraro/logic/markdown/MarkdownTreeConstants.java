/*
 * Integer node kinds shared by the parser and the tree. A new kind needs both a constant and a
 * name at the same position.
 */
package ru.pelraro.logic.markdown;

/**
 * Node types of the markdown tree; the values index NODE_NAMES.
 */
public interface MarkdownTreeConstants {
    int VARIABLE = 0;
    int PLAIN_TEXT = 1;
    int BOLD = 2;
    int ITALIC = 3;
    int UNDERLINE = 4;
    int TEXT = 5;

    String[] NODE_NAMES = {
            "Variable",
            "PlainText",
            "Bold",
            "Italic",
            "Underline",
            "Text",
    };
}
