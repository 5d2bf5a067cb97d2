/*
 * Tests the version graph from which migration routes are taken. Edges carry a label from one
 * version to the next, and getPath returns the labels of the shortest route. The same version
 * gives an empty list, a route backwards raises PathNotFoundException, and a cycle raises
 * CycleFoundException.
 */
package ru.pelraro.data.migration;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The version graph the database helper takes its migration route from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DirectedAcyclicGraphTest {

    @Test
    public void takesTheShortestRouteBetweenVersions() {
        DirectedAcyclicGraph<Integer, String> graph = new DirectedAcyclicGraph<Integer, String>();
        graph.addEdge(145, 146, "a");
        graph.addEdge(146, 147, "b");
        // From 145 to 147 there are two routes: through 146 with two edges, or direct with one.
        graph.addEdge(145, 147, "direct");
        graph.addEdge(147, 148, "c");

        // The direct edge wins, so the route is "direct" then "c", two steps instead of three.
        assertEquals(Arrays.asList("direct", "c"), graph.getPath(145, 148));
        // Asking for the version it is already at needs no step, so the route is empty.
        assertEquals(Collections.emptyList(), graph.getPath(147, 147));
    }

    @Test(expected = DirectedAcyclicGraph.PathNotFoundException.class)
    public void refusesARouteBackwards() {
        DirectedAcyclicGraph<Integer, String> graph = new DirectedAcyclicGraph<Integer, String>();
        graph.addEdge(146, 147, "b");

        // Edges point only forward, so 147 cannot reach 146.
        graph.getPath(147, 146);
    }

    @Test(expected = DirectedAcyclicGraph.CycleFoundException.class)
    public void reportsACycle() {
        DirectedAcyclicGraph<Integer, String> graph = new DirectedAcyclicGraph<Integer, String>();
        graph.addEdge(1, 2, "up");
        graph.addEdge(2, 1, "down");

        // The cycle between 1 and 2 is reported even though the target 3 is in no edge.
        graph.getPath(1, 3);
    }
}
