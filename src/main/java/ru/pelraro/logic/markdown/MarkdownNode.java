/*
 * The contract of a node that the parser builds and the renderer walks. A node is opened, gets its
 * children by index, and is then closed. Its children are read back by index up to childCount.
 */
package ru.pelraro.logic.markdown;

/**
 * A node of the parsed markdown tree.
 */
public interface MarkdownNode {

    /** Called when the node becomes the current group. */
    void open();

    /** Called when all of the node's children have been added. */
    void close();

    void setParent(MarkdownNode node);

    /** Sets the child at index i, growing the children as needed. */
    void setChild(MarkdownNode node, int i);

    MarkdownNode getChild(int i);

    int childCount();
}
