/*
 * Converts markdown to HTML in two passes. A hand-written recursive scanner builds TreeNode
 * objects on a shared NodeStack, marking each group before its content is parsed and finishing it
 * afterwards. render then walks the tree bottom-up and lets the EntityFactory turn each node, with
 * its rendered children, into text. The input, position and stack are fields, so parse is
 * synchronized and resets all three; an instance can be reused but not run from two threads at
 * once.
 */
package ru.pelraro.logic.markdown;

import ru.pelraro.logic.markdown.entity.MarkdownEntity;
import ru.pelraro.logic.markdown.entity.PrepareEntityException;
import ru.pelraro.logic.markdown.providers.VariableProvider;

/**
 * Turns plate markdown into HTML. Supported markup: **bold**, *italic*, __underline__ and
 * ${/variable/path}, which is replaced by the variable's value; a backslash takes the next
 * character literally. Markup may nest, e.g. "**Hi ${/account/name}**".
 */
public class MarkdownParser implements MarkdownTreeConstants {

    private final EntityFactory entityFactory;
    private final NodeStack stack = new NodeStack();
    private String input;
    private int pos;

    public MarkdownParser(VariableProvider variableProvider) {
        this.entityFactory = new EntityFactory(variableProvider);
    }

    /**
     * @throws ParseException when markup is left open or a variable is malformed
     * @throws PrepareEntityException when a variable cannot be resolved or formatted
     */
    public synchronized String parse(String markdown) throws ParseException, PrepareEntityException {
        // Null input is treated as an empty string, which gives a root with no children.
        input = markdown == null ? "" : markdown;
        pos = 0;
        stack.clear();
        TreeNode root = new TreeNode(TEXT);
        // The root follows the same mark-then-finish pattern as every group, with the whole input
        // as its content.
        stack.setMark(root);
        parseSequence(null);
        stack.finishGroup(root, true);
        return render(stack.pop());
    }

    /**
     * Parses nodes until the closing delimiter (or the end of input when it is null), leaving
     * them on the stack.
     */
    private void parseSequence(String closing) throws ParseException {
        StringBuilder text = new StringBuilder();
        while (pos < input.length()) {
            // The closing delimiter is checked before any other markup. Example: inside an italic
            // group, "*x**" closes at the first star of "**", and the second star then opens a new
            // italic.
            if (closing != null && input.startsWith(closing, pos)) {
                flushText(text);
                pos += closing.length();
                return;
            }
            char c = input.charAt(pos);
            // A backslash at the very end has nothing to escape. It falls through to the last
            // branch and is kept as plain text.
            if (c == '\\' && pos + 1 < input.length()) {
                text.append(input.charAt(pos + 1));
                pos += 2;
            } else if (input.startsWith("${", pos)) {
                flushText(text);
                parseVariable();
            } else if (input.startsWith("**", pos)) {
                flushText(text);
                parseGroup(BOLD, "**");
            } else if (input.startsWith("__", pos)) {
                flushText(text);
                parseGroup(UNDERLINE, "__");
            } else if (c == '*') {
                flushText(text);
                parseGroup(ITALIC, "*");
            } else {
                text.append(c);
                pos++;
            }
        }
        flushText(text);
        if (closing != null) {
            // pos is zero-based, so pos + 1 is the column. At this point pos equals the input
            // length.
            throw new ParseException("Encountered end of input at column " + (pos + 1) + ". Was expecting: \""
                    + closing + "\"");
        }
    }

    private void parseGroup(int type, String delimiter) throws ParseException {
        // start keeps the position of the opening delimiter so that the raw markup can be
        // recovered when the group turns out to be empty.
        int start = pos;
        pos += delimiter.length();
        TreeNode node = new TreeNode(type);
        stack.setMark(node);
        try {
            parseSequence(delimiter);
        } catch (ParseException e) {
            // The partial group is rolled back before the exception is rethrown to the enclosing
            // group.
            stack.rollbackTo(node);
            throw e;
        }
        // pos - start spans from the opening delimiter to just past the closing one. Example:
        // "****" starting at 0 ends at pos 4, which is 2 × 2, so nothing lay between the
        // delimiters.
        if (pos - start == 2 * delimiter.length()) {
            // empty markup such as "****" is kept as text
            stack.finishGroup(node, false);
            pushText(input.substring(start, pos));
            return;
        }
        stack.finishGroup(node, true);
    }

    private void parseVariable() throws ParseException {
        // A variable runs to the first '}' and its content is not parsed further. Example:
        // "${a${b}}" gives the name "a${b", followed by a literal "}".
        int end = input.indexOf('}', pos + 2);
        if (end < 0) {
            throw new ParseException("Encountered end of input at column " + (pos + 1) + ". Was expecting: \"}\"");
        }
        // Surrounding spaces are trimmed, so "${ /a }" and "${/a}" give the same node. A name made
        // only of spaces is rejected below.
        String name = input.substring(pos + 2, end).trim();
        if (name.isEmpty()) {
            throw new ParseException("Empty variable at column " + (pos + 1));
        }
        TreeNode node = new TreeNode(VARIABLE);
        node.value = name;
        stack.push(node);
        pos = end + 1;
    }

    /**
     * Characters gather in one buffer and become a single PLAIN_TEXT node only when markup, a
     * closing delimiter or the end of input interrupts them.
     */
    private void flushText(StringBuilder text) {
        if (text.length() > 0) {
            pushText(text.toString());
            text.setLength(0);
        }
    }

    private void pushText(String text) {
        TreeNode node = new TreeNode(PLAIN_TEXT);
        node.value = text;
        stack.push(node);
    }

    /**
     * Children are rendered first, and their joined output is handed to the entity factory. Null
     * children are skipped. When the factory gives no entity, the children's text is passed
     * through unchanged.
     */
    private String render(MarkdownNode node) throws PrepareEntityException {
        StringBuilder inner = new StringBuilder();
        for (int i = 0; i < node.childCount(); i++) {
            MarkdownNode child = node.getChild(i);
            if (child != null) {
                inner.append(render(child));
            }
        }
        MarkdownEntity entity = entityFactory.createEntity(node, inner.toString());
        return entity == null ? inner.toString() : entity.render();
    }
}
