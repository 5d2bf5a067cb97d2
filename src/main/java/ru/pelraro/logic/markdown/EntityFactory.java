/*
 * Turns a parsed MarkdownNode into the matching MarkdownEntity according to its type code.
 * Formatting codes wrap the full markdown text. Variable and plain-text codes take the node's own
 * value, and variables are resolved through the VariableProvider given at construction.
 */
package ru.pelraro.logic.markdown;

import ru.pelraro.logic.markdown.providers.VariableProvider;
import ru.pelraro.logic.markdown.entity.BoldEntity;
import ru.pelraro.logic.markdown.entity.MarkdownEntity;
import ru.pelraro.logic.markdown.entity.ItalicEntity;
import ru.pelraro.logic.markdown.entity.PlainEntity;
import ru.pelraro.logic.markdown.entity.PrepareEntityException;
import ru.pelraro.logic.markdown.entity.UnderlineEntity;
import ru.pelraro.logic.markdown.entity.VariableEntity;

public class EntityFactory {

    private final VariableProvider variableResolver;

    public EntityFactory(VariableProvider variableResolver) {
        this.variableResolver = variableResolver;
    }

    /**
     * Codes 2, 3, 4 and 5 build bold, italic, underline and plain entities from the markdown
     * argument, while 0 and 1 use the node's value instead, and any other code throws. A node that
     * is not a TreeNode returns null rather than throwing, so callers must check for it.
     */
    public MarkdownEntity createEntity(MarkdownNode node, String markdown) throws PrepareEntityException {
        if (node instanceof TreeNode) {
            TreeNode treeNode = (TreeNode) node;
            switch (treeNode.type) {
                case 2:
                    return new BoldEntity(markdown);
                case 3:
                    return new ItalicEntity(markdown);
                case 4:
                    return new UnderlineEntity(markdown);
                case 5:
                    return new PlainEntity(markdown);
                case 0:
                    return createVariableEntity(treeNode);
                case 1:
                    return createPlainTextEntity(treeNode);
                default:
                    throw new PrepareEntityException("Unable to create entity for node with id " + treeNode.type);
            }
        }
        return null;
    }

    private VariableEntity createVariableEntity(TreeNode treeNode) throws PrepareEntityException {
        // A null value also fails this instanceof check and raises the exception.
        if (!(treeNode.value instanceof String)) {
            throw new PrepareEntityException("Variable node should contain string value");
        }
        return new VariableEntity((String) treeNode.value, variableResolver);
    }

    private PlainEntity createPlainTextEntity(TreeNode treeNode) throws PrepareEntityException {
        if (!(treeNode.value instanceof String)) {
            throw new PrepareEntityException("PlainText node should contain string value");
        }
        return new PlainEntity((String) treeNode.value);
    }
}
