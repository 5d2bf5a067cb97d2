/*
 * Stores a directed graph whose nodes are keyed by value and whose edges carry values, and finds
 * the shortest chain of edge values between two nodes. getPath grows every path from the start
 * node by one edge per round, keeps copies of the paths that reach the target, and picks the one
 * with the fewest edges. Cycles are not rejected when edges are added; they show up as
 * CycleFoundException when a search runs into one.
 */
package ru.pelraro.data.migration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DirectedAcyclicGraph<N, E> {

    /**
     * Hashtable rejects null keys, so a null node value throws NullPointerException.
     */
    private final Map<N, Node> nodes = new Hashtable<N, Node>();

    /**
     * Creates and registers a node the first time a value is seen, so even lookups add nodes to
     * the graph.
     */
    private Node getNode(N value) {
        Node node = nodes.get(value);
        if (null == node) {
            node = new Node(value);
            nodes.put(value, node);
        }
        return node;
    }

    /**
     * Edges are stored only on the source node. Adding the same pair twice gives two parallel
     * edges, and the search explores both.
     */
    public void addEdge(N from, N to, E value) {
        Node fromNode = getNode(from);
        Node toNode = getNode(to);
        Edge edge = new Edge(value, toNode);
        fromNode.outgoing.add(edge);
    }

    /**
     * Returns the edge values along the shortest path from one node to another.
     */
    public List<E> getPath(N from, N to) {
        // Unknown endpoints are created here rather than reported, so an unknown target ends in
        // PathNotFoundException.
        Node fromNode = getNode(from);
        Node toNode = getNode(to);

        List<Path> paths = Arrays.asList(new Path(fromNode));
        List<Path> allPaths = new ArrayList<Path>();
        // Each round replaces the list with paths one edge longer and drops dead ends. The loop
        // ends only when no path can grow, and a cycle throws before that. Example with A->B (e1),
        // B->C (e2), A->C (e3): round one yields [e1] and [e3], and [e3] reaches C; round two
        // yields [e1,e2]; round three is empty, so the result is [e3].
        while (!paths.isEmpty()) {
            paths = extendPaths(paths);
            allPaths.addAll(pathsEndingAt(toNode, paths));
        }
        return selectPath(fromNode, toNode, allPaths);
    }

    private List<E> selectPath(Node from, Node to, List<Path> paths) {
        // With equal endpoints the empty list is returned, though the search above has already run
        // and may have thrown on a cycle.
        if (from != to) {
            checkPathExists(from, to, paths);
            // The sort is stable and paths were collected round by round, so among equally short
            // paths the first one found wins.
            Collections.sort(paths);
            return paths.get(0).getEdges();
        }
        return Collections.emptyList();
    }

    private void checkPathExists(Node from, Node to, List<Path> paths) {
        if (paths.isEmpty()) {
            throw new PathNotFoundException(String.format("Cannot find path between %s and %s. " +
                    "Nodes are probably disconnected or connected in reverse order.", from, to));
        }
    }

    private List<Path> extendPaths(List<Path> paths) {
        List<Path> extended = new ArrayList<Path>();
        for (Path path : paths) {
            extended.addAll(path.fork());
        }
        return extended;
    }

    private List<Path> pathsEndingAt(Node node, List<Path> paths) {
        List<Path> result = new LinkedList<Path>();
        for (Path path : paths) {
            if (path.endsAt(node)) {
                // A copy is kept because fork later extends the same Path object in place, which
                // would otherwise lengthen the recorded path.
                result.add(new Path(path));
            }
        }
        return result;
    }

    public static class PathNotFoundException extends RuntimeException {

        public PathNotFoundException(String s) {
            super(s);
        }
    }

    public static class CycleFoundException extends RuntimeException {

        public CycleFoundException(String s) {
            super(s);
        }
    }

    private class Node {
        private final N value;

        private final List<Edge> outgoing = new ArrayList<Edge>();

        private Node(N value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value.toString();
        }
    }

    private class Edge {
        private final E value;

        private final Node target;

        private Edge(E value, Node target) {
            this.value = value;
            this.target = target;
        }

        @Override
        public String toString() {
            return value + " to " + target;
        }
    }

    private class Path implements Comparable {

        private final LinkedList<E> edges;
        private final LinkedHashSet<Node> visitedNodes;
        private Node tail;

        @Override
        public int compareTo(Object o) {
            return compareLength((Path) o);
        }

        public Path(Node node) {
            edges = new LinkedList<E>();
            visitedNodes = new LinkedHashSet<Node>(Arrays.asList(node));
            tail = node;
        }

        public Path(Path another) {
            edges = new LinkedList<E>(another.edges);
            visitedNodes = new LinkedHashSet<Node>(another.visitedNodes);
            tail = another.tail;
        }

        public int compareLength(Path another) {
            return edges.size() - another.edges.size();
        }

        /**
         * Returns one path per outgoing edge of the tail, paired with the edges in insertion
         * order. The first is this object itself, extended in place; the others are copies taken
         * before any extension. A tail with no outgoing edges gives an empty list, which drops the
         * path.
         */
        public List<Path> fork() {
            if (!tail.outgoing.isEmpty()) {
                List<Path> forks = new ArrayList<Path>(tail.outgoing.size());
                forks.add(this);
                for (int i = 1; i < tail.outgoing.size(); i++) {
                    forks.add(new Path(this));
                }

                Iterator<Path> iterator = forks.iterator();
                for (Edge edge : tail.outgoing) {
                    iterator.next().extendWith(edge);
                }
                return forks;
            }
            return Collections.emptyList();
        }

        private void extendWith(Edge edge) {
            checkNoCycle(edge.target);

            edges.add(edge.value);
            visitedNodes.add(edge.target);
            tail = edge.target;
        }

        /**
         * Example: with A and B visited, an edge back to A throws with cycle [A, B]. The cycle
         * runs from the revisited node to the tail, relying on LinkedHashSet's insertion order.
         */
        private void checkNoCycle(Node possibleTail) {
            if (visitedNodes.contains(possibleTail)) {
                ArrayList<Node> list = new ArrayList<Node>(visitedNodes);
                List<Node> cycle = list.subList(list.indexOf(possibleTail), list.size());
                throw new CycleFoundException("There is a cycle between nodes " + cycle);
            }
        }

        public List<E> getEdges() {
            return Collections.unmodifiableList(edges);
        }

        public boolean endsAt(Node node) {
            return tail == node;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Path path = (Path) o;

            if (edges != null ? !edges.equals(path.edges) : path.edges != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return edges != null ? edges.hashCode() : 0;
        }
    }
}
