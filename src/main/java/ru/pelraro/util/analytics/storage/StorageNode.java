/*
 * Holds a name, a size and optional child nodes for a storage tree, where a null child array marks
 * a leaf. The array is copied on construction and on each getChildren call, so callers who change
 * it do not change the node.
 */
package ru.pelraro.util.analytics.storage;

import java.util.Arrays;

public final class StorageNode {
    private String name;
    private long size;
    private StorageNode[] children;

    public StorageNode(String name, long size) {
        this(name, size, null);
    }

    public StorageNode(String name, long size, StorageNode[] children) {
        this.name = name;
        this.size = size;
        this.children = (children != null ? Arrays.copyOf(children, children.length) : null);
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public StorageNode[] getChildren() {
        return (children != null ? Arrays.copyOf(children, children.length) : null);
    }

}
