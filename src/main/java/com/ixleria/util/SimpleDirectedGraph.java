package com.ixleria.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A directed graph of edges, each an object of its own going from one node to another. Edges can
 * be looked up by their source, their destination or both.
 */
public class SimpleDirectedGraph {

	/**
	 * Each edge with its {source, destination}, in the order added.
	 */
	protected Map edges = new LinkedHashMap();

	/**
	 * Each source node with the list of its edges.
	 */
	protected Map bySource = new HashMap();

	/**
	 * Each destination node with the list of its edges.
	 */
	protected Map byDestination = new HashMap();

	/**
	 * Adds an edge; an edge already in the graph is moved to its new ends.
	 *
	 * @param edge the edge
	 * @param source the node it leaves
	 * @param destination the node it reaches
	 */
	public void addEdge(Object edge, Object source, Object destination) {
		removeEdge(edge);
		edges.put(edge, new Object[] { source, destination });
		index(bySource, source).add(edge);
		index(byDestination, destination).add(edge);
	}

	/**
	 * Removes an edge; an unknown edge is ignored.
	 *
	 * @param edge the edge
	 */
	public void removeEdge(Object edge) {
		Object[] ends = (Object[]) edges.remove(edge);
		if (ends != null) {
			index(bySource, ends[0]).remove(edge);
			index(byDestination, ends[1]).remove(edge);
		}
	}

	/**
	 * Finds edges by their ends.
	 *
	 * @param source the node the edges leave; null for any
	 * @param destination the node the edges reach; null for any
	 * @return the matching edges, in the order added
	 */
	public List getAllEdges(Object source, Object destination) {
		List candidates;
		if (source != null) {
			candidates = (List) bySource.get(source);
		} else if (destination != null) {
			candidates = (List) byDestination.get(destination);
		} else {
			candidates = new ArrayList(edges.keySet());
		}
		List result = new ArrayList();
		for (Iterator it = candidates == null ? new ArrayList().iterator() : candidates.iterator(); it.hasNext();) {
			Object edge = it.next();
			Object[] ends = (Object[]) edges.get(edge);
			if (destination == null || destination.equals(ends[1])) {
				result.add(edge);
			}
		}
		return result;
	}

	/**
	 * @return the edge list of a node in an index, made when missing
	 */
	protected List index(Map index, Object node) {
		List list = (List) index.get(node);
		if (list == null) {
			list = new ArrayList();
			index.put(node, list);
		}
		return list;
	}
}
