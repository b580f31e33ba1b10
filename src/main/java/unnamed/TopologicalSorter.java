/*
 * Orders nodes so that each node comes after every node in its edge list. The graph maps each node
 * to that list. visit runs a depth-first search: it appends a node to sorted only after visiting
 * all its edges. visited holds just the nodes on the current path, which is how a cycle is
 * detected.
 */
package unnamed;

import androidx.collection.ArrayMap;
import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * This class sorts a graph of nodes topologically. The nodes need to implement proper equals
 * and hashCode functions in order for this to work correctly.
 */
public final class TopologicalSorter<T> {

    public final Pool<ArrayList<T>> pool = new SimplePool<>(10);

    public final ArrayMap<T, ArrayList<T>> graph = new ArrayMap<>();
    public final ArrayList<T> sorted = new ArrayList<>();
    public final HashSet<T> visited = new HashSet<>();

    public void addNode(T node) {
        // An existing node keeps its edge list; only unknown nodes are added, with no edges.
        if (graph.indexOfKey(node) < 0) {
            graph.put(node, null);
        }
    }

    public final void visit(
            final T node, final ArrayList<T> sorted, final HashSet<T> visited) {

        if (sorted.contains(node)) {
            return;
        }
        // A node still on the current path was reached again from one of its own descendants,
        // which means the graph has a cycle.
        if (visited.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }

        visited.add(node);
        final ArrayList<T> edges = graph.getOrDefault(node, null);
        if (edges != null) {
            for (int i = 0, size = edges.size(); i < size; i++) {
                visit(edges.get(i), sorted, visited);
            }
        }
        // Leaving the path here lets a node be reached again along another branch; the sorted
        // check above then returns early instead of reporting a false cycle.
        visited.remove(node);
        sorted.add(node);
    }
}
