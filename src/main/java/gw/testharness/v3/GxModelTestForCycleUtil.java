/*
 * Finds dependency cycles among named nodes and returns each one as an arrow-joined string.
 * listCycles first strips nodes that cannot lie on a cycle. It then searches from every unvisited
 * node that remains, and each back edge found is recorded as a stack. listCycles pops each stack
 * into text. The visit-state maps and the cycle list are instance fields, filled by the
 * constructor with every key unvisited.
 */
package gw.testharness.v3;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/*
 * Detects cycles in a dependency graph with a depth-first search
 * and lists the cycles found.
 */

public class GxModelTestForCycleUtil {

  /**
   * A copied map, so later changes to the caller's map are not seen. ImmutableMap.copyOf rejects
   * null keys and values.
   */
  private final Map<String, List<String>> adjacencyList;

  /**
   * For each vertex, the vertex the search came from; null for the roots of each search. It is
   * walked backwards to rebuild a cycle.
   */
  private final Map<String, String> backPointer = new HashMap<>();
  private final Map<String, Boolean> visited = new HashMap<>();
  /**
   * True only while a vertex's dfsCycleUtil call is still active; reaching such a neighbor means a
   * back edge, and so a cycle.
   */
  private final Map<String, Boolean> onRecursionStack = new HashMap<>();

  /**
   * Each stack is pushed so that popping it yields the cycle in edge order.
   */
  private final ArrayList<Stack<String>> cycles = new ArrayList<>();

  public GxModelTestForCycleUtil(Map<String, List<String>> adjacencyList) {
    this.adjacencyList = ImmutableMap.copyOf(adjacencyList);

    for (String key : adjacencyList.keySet()) {
      backPointer.put(key, null);
      visited.put(key, false);
      onRecursionStack.put(key, false);
    }
  }

  public List<String> listCycles() {

    List<String> stringRepresentationsOfCycles = new ArrayList<>();

    // trim leaf nodes (nodes with no dependencies) until none are left,
    // which shrinks the graph before the search
    Map<String, List<String>> adjacencyListCopy = new HashMap<>(adjacencyList);
    // The empty loop repeats until a pass removes nothing. Example: a→[b], b→[c], c→[]. The first
    // pass removes c, which leaves b empty; the next passes remove b and then a; the fourth pass
    // finds none. An acyclic chain vanishes completely.
    while (trimAllLeafNodes(adjacencyListCopy)) {
    }

    // Only nodes left after trimming are roots; vertices already reached from an earlier root are
    // skipped.
    for (String gxModel : adjacencyListCopy.keySet()) {
      if (!visited.get(gxModel)) {
        dfsCycleUtil(adjacencyListCopy, gxModel);
      }
    }

    // Trace for a→b→c→a starting at a: the stack is c,b,a,c from bottom to top, so it prints "c ->
    // a -> b -> c".
    for (Stack cycle : cycles) {
      StringBuilder cycleAsString = new StringBuilder();
      // The last element is appended after the loop, so no trailing arrow is written.
      while (cycle.size() > 1) {
        cycleAsString.append(cycle.pop());
        cycleAsString.append(" -> ");
      }
      cycleAsString.append(cycle.pop());
      stringRepresentationsOfCycles.add(cycleAsString.toString());
    }

    return stringRepresentationsOfCycles;
  }

  /**
   * Returns whether anything was removed. A node whose only dependencies were leaves becomes a
   * leaf on the next pass. Neighbor lists are replaced by fresh copies, so the caller's lists are
   * never modified.
   */
  private boolean trimAllLeafNodes(Map<String, List<String>> adjacencyList) {
    List<String> leafNodes = new ArrayList<>();
    for (String node : adjacencyList.keySet()) {
      if (adjacencyList.get(node).isEmpty()) {
        leafNodes.add(node);
      }
    }

    // Removal waits until the key scan is done, which avoids modifying the map while iterating it.
    for (String leafNode : leafNodes) {
      adjacencyList.remove(leafNode);
    }

    // remove all leaf nodes from each nonleaf node's neighbor list
    if (!leafNodes.isEmpty()) {
      for (String nonLeafNode : adjacencyList.keySet()) {
        // A copy of the list is filtered and stored back, leaving the original list object
        // untouched.
        List<String> neighbors = new ArrayList<>(adjacencyList.get(nonLeafNode));
        List<String> leafNodeNeighbors = new ArrayList<>();
        for (String neighbor : neighbors) {
          if (leafNodes.contains(neighbor)) {
            leafNodeNeighbors.add(neighbor);
          }
        }
        neighbors.removeAll(leafNodeNeighbors);
        adjacencyList.put(nonLeafNode, neighbors);
      }
    }
    return !leafNodes.isEmpty();
  }

  private List<String> constructStringRepresentationOfAdjacencyList(Map<String, List<String>> adjacencyList) {
    return Lists.newArrayList(adjacencyList.keySet());
  }

  private void dfsCycleUtil(Map<String, List<String>> adjacencyList, String currentVertex) {
    visited.put(currentVertex, true);
    onRecursionStack.put(currentVertex, true);

    for (String neighbor : adjacencyList.get(currentVertex)) {
      // The containsKey checks skip neighbors that were never keys, so names that only appear as
      // dependencies are ignored.
      if (visited.containsKey(neighbor) && !visited.get(neighbor)) {
        backPointer.put(neighbor, currentVertex);
        dfsCycleUtil(adjacencyList, neighbor);
      } else if (onRecursionStack.containsKey(neighbor) && onRecursionStack.get(neighbor)) {
        // a cycle exists
        Stack<String> cycle = new Stack<>();
        String vertex = currentVertex;
        // Walks back pointers from the current vertex up to the neighbor that is still active. The
        // null check stops the walk at a search root.
        while (!vertex.equals(neighbor) && vertex != null) {
          cycle.push(vertex);
          vertex = backPointer.get(vertex);
        }
        cycle.push(neighbor);
        // Pushing the current vertex again makes the text start and end at the same vertex; a
        // self-loop a→a gives "a -> a".
        cycle.push(currentVertex);
        cycles.add(cycle);
      }
    }
    // Cleared on return, so a later edge into this finished vertex is skipped instead of being
    // counted as a cycle.
    onRecursionStack.put(currentVertex, false);
  }
}
