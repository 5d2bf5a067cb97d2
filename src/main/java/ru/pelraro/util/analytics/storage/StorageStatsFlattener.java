package ru.pelraro.util.analytics.storage;

import android.support.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Formatter;

/**
 * Converts a storage tree to a flat map.
 */
public class StorageStatsFlattener {
    /**
     * Converts a tree of nodes to a flat map, where the key is the node's path
     * and the value is the node's size as given by the formatter, for example:
     * <p/>
     * parent
     * |- node1
     *    |- child1
     *       |- child11
     * |- node2
     * <p/>
     * is converted to
     * parent -> 10
     * parent>node1 -> 5
     * parent>node1>child1 -> 3
     * parent>node1>child1>child11 -> 3
     * parent>node2 -> 5
     */
    public static Map<String, String> flattenSizes(StorageNode root, @NonNull Formatter<Long> formatter) {
        // LinkedHashMap keeps parents before their children in the output.
        final LinkedHashMap<String, String> map = new LinkedHashMap<>();
        flattenInto(map, "", formatter, root);
        return map;
    }

    /**
     * Depth-first walk; each key is the path of names from the root joined by ">".
     */
    private static void flattenInto(@NonNull Map<String, String> map,
                                    @NonNull String parentTreeNode,
                                    @NonNull Formatter<Long> formatter,
                                    StorageNode node) {
        if (node == null) {
            return;
        }
        //key is parent>child, so the node's name is appended to the parent's path
        final String key = parentTreeNode.isEmpty() ?
                node.getName() :
                parentTreeNode + ">" + node.getName();
        // The value may be null when the formatter rejects the size, such as a negative one.
        map.put(key, formatter.format(node.getSize()));
        if (node.getChildren() != null) {
            final StorageNode[] children = node.getChildren();
            for (StorageNode child : children) {
                flattenInto(map, key, formatter, child);
            }
        }
    }


}
