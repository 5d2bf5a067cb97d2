/*
 * Builds the size tree that StorageStatsFlattener turns into the app-size event. The data
 * directory and each non-null external cache directory are scanned up to ten levels deep.
 * mergeCacheNodes then regroups them under a "root" node with "data" and "caches" branches, and
 * truncateTree cuts the result to the requested depth. A scanned directory's size adds its own
 * length, its subdirectories and its plain files, with the plain files pooled into one
 * "files_only" child.
 */
package ru.pelraro.util.analytics.storage;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageTree {

    /**
     * Builds a size tree of the data directory, moves its "cache" directory and the
     * external cache directories under one "caches" node and cuts the tree to maxDepth.
     */
    public static StorageNode buildStorageTree(@NonNull File dataDirectory, File[] externalCache, int maxDepth) {
        StorageNode dataDir = scanDirectory(dataDirectory, 10);
        List<StorageNode> externalCacheTrees = new ArrayList<>();
        if (externalCache != null) {
            for (int i = 0; i < externalCache.length; i++) {
                final File file = externalCache[i];
                if (file != null) {
                    externalCacheTrees.add(scanDirectory(file, 10));
                }
            }
        }
        // Truncation runs after merging, so maxDepth counts from the new "root" node rather than
        // from the data directory.
        return truncateTree(mergeCacheNodes(dataDir, externalCacheTrees.toArray(new StorageNode[externalCacheTrees.size()])), maxDepth);
    }

    @VisibleForTesting
    public static StorageNode scanDirectory(File directory, int maxDepth) {
        return scanDirectoryDepth(directory, 1, maxDepth);
    }

    /**
     * Depth counts from 1 at the scanned directory, and a directory at maxDepth becomes a leaf
     * sized by its own length only. Example: own length 4096, files of 3 and 4 bytes and one
     * subdirectory of 10 give 4096 + 10 + 7 = 4113, with a child for the subdirectory and a
     * "files_only" child of 7. If listFiles returns null, the node keeps just its own length.
     */
    private static StorageNode scanDirectoryDepth(File directory, int depth, int maxDepth) {
        if (directory == null || depth > maxDepth) {
            return null;
        }
        if (depth == maxDepth) {
            return new StorageNode(directory.getName(), directory.length());
        } else {
            long sum = directory.length();
            List<StorageNode> children = new ArrayList<>();
            File[] files = directory.listFiles();

            if (files != null) {
                long filesSum = 0;
                for (File file : files) {
                    if (file.isFile()) {
                        filesSum += file.length();
                    } else {
                        // Here depth is below maxDepth and file is non-null, so the call returns a
                        // node and getSize is never called on null.
                        final StorageNode node = scanDirectoryDepth(file, depth + 1, maxDepth);
                        children.add(node);
                        sum += node.getSize();
                    }
                }
                if (filesSum > 0) {
                    children.add(new StorageNode("files_only", filesSum));
                    sum += filesSum;
                }
            }
            return new StorageNode(
                    directory.getName(),
                    sum,
                    children.isEmpty() ? null : children.toArray(new StorageNode[0])
            );
        }
    }

    /**
     * Children named "cache" in any letter case are renamed "internal_cache". From each external
     * cache only its children are kept, so its own name and length drop out. The "data" and
     * "caches" sizes are sums of their children, so the data directory's own length is not counted
     * either. Example: data children of 40 and 60 plus an internal cache of 25 give data 100,
     * caches 25 and root 125.
     */
    private static StorageNode mergeCacheNodes(@NonNull StorageNode dataDirectory,
                                               StorageNode[] externalCache) {
        List<StorageNode> dataDirectoryChildren = new ArrayList<>();
        List<StorageNode> cacheChildren = new ArrayList<>();
        if (dataDirectory.getChildren() != null) {
            for (StorageNode child : dataDirectory.getChildren()) {
                if (!child.getName().equalsIgnoreCase("cache")) {
                    dataDirectoryChildren.add(child);
                } else {
                    cacheChildren.add(new StorageNode("internal_cache",
                            child.getSize(),
                            child.getChildren()
                    ));
                }
            }
        }
        if (externalCache != null) {
            for (StorageNode e : externalCache) {
                if (e.getChildren() != null) {
                    cacheChildren.addAll(Arrays.asList(e.getChildren()));
                }
            }
        }
        long dataSizeSum = 0, cacheSizeSum = 0;
        for (StorageNode child : dataDirectoryChildren) {
            dataSizeSum += child.getSize();
        }
        for (StorageNode child : cacheChildren) {
            cacheSizeSum += child.getSize();
        }

        //ok got 2 segments: data and cache, lets wrap them into a single new tree
        StorageNode[] children = new StorageNode[]{
                new StorageNode("data", dataSizeSum, dataDirectoryChildren.toArray(new StorageNode[0])),
                new StorageNode("caches", cacheSizeSum, cacheChildren.toArray(new StorageNode[0]))
        };
        return new StorageNode("root", dataSizeSum + cacheSizeSum, children);
    }

    /**
     * Cuts the tree so that it is no deeper than maxDepth; nodes on the last level keep only name and size.
     * @param rootNode node to truncate
     * @param maxDepth max depth, or 1 if only the root node without children is wanted
     */
    private static StorageNode truncateTree(@NonNull StorageNode rootNode, int maxDepth) {
        // A depth below 1 yields no tree, and a depth of 1 keeps only the root's name and size.
        if (maxDepth < 1) {
            return null;
        }
        return maxDepth == 1 ? new StorageNode(rootNode.getName(), rootNode.getSize())
                : truncateTreeDepth(rootNode, 1, maxDepth);
    }

    /**
     * Nodes at maxDepth are copied as leaves. Above that depth, the children array keeps its
     * length and order, and each entry is truncated in turn.
     */
    private static StorageNode truncateTreeDepth(StorageNode node, int depth, int maxDepth) {
        if (node == null || depth > maxDepth) {
            return null;
        }
        if (depth == maxDepth) {
            return new StorageNode(node.getName(), node.getSize());
        }
        StorageNode[] children = null;
        final StorageNode[] nodeChildren = node.getChildren();
        if (nodeChildren != null && nodeChildren.length > 0) {
            children = new StorageNode[nodeChildren.length];
            for (int j = 0; j < nodeChildren.length; j++) {
                children[j] = truncateTreeDepth(nodeChildren[j], depth + 1, maxDepth);
            }
        }
        return new StorageNode(node.getName(), node.getSize(), children);
    }

}
