package com.ixleria.designer.platform.diagram.api.presentation;

import com.ixleria.designer.platform.diagram.api.graph.IPort;
import com.ixleria.designer.platform.diagram.api.layer.Layer;
import com.ixleria.designer.platform.diagram.api.ui.IHighlightable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * A group presenting a graph node. Ports of the node are bound to child figs (the port figs),
 * where edges attach; the edges attached to the node register here and are rerouted whenever
 * the node moves or changes size. A highlighted node shows drop feedback around it.
 * <p/>Port bindings and attached edges are not saved: subclasses bind their ports when they set
 * up their children, and edges register again when they route.
 */
public class FigNode extends FigGroup implements IHighlightable {

	/**
	 * The bound ports, in binding order; portFigs holds the fig of each at the same index.
	 */
	protected transient List ports = new ArrayList();

	protected transient List portFigs = new ArrayList();

	/**
	 * The FigEdges attached to this node.
	 */
	protected transient List figEdges = new ArrayList();

	protected transient boolean highlight = false;

	public FigNode() {
		super();
	}

	/**
	 * Bind the port to the fig that presents it; binding a port again replaces its fig.
	 */
	public void bindPort(IPort port, Fig fig) {
		int i = ports.indexOf(port);
		if (i >= 0) {
			portFigs.set(i, fig);
		}
		else {
			ports.add(port);
			portFigs.add(fig);
		}
	}

	/**
	 * The fig bound to the port, or null.
	 */
	public Fig getPortFig(IPort port) {
		int i = ports.indexOf(port);
		return i >= 0 ? (Fig) portFigs.get(i) : null;
	}

	/**
	 * The port figs in binding order. A node without bound ports answers itself, so edges attach
	 * to its outline.
	 */
	public List getPortFigs() {
		List result = new ArrayList(portFigs);
		if (result.isEmpty())
			result.add(this);
		return result;
	}

	/**
	 * The attached edges.
	 */
	public List getFigEdges() {
		return new ArrayList(figEdges);
	}

	/**
	 * Called by an edge that ends at this node.
	 */
	public void addFigEdge(FigEdge edge) {
		if (!figEdges.contains(edge))
			figEdges.add(edge);
	}

	/**
	 * Called by an edge that no longer ends at this node.
	 */
	public void removeFigEdge(FigEdge edge) {
		figEdges.remove(edge);
	}

	/**
	 * Reroute the attached edges to where the node is now.
	 */
	public void updateEdges() {
		List edges = getFigEdges();
		for (int i = 0; i < edges.size(); i++)
			((FigEdge) edges.get(i)).computeRoute();
		if (!edges.isEmpty())
			damage();
	}

	/**
	 * Moves the node and reroutes its edges.
	 */
	public void translate(int dx, int dy) {
		super.translate(dx, dy);
		updateEdges();
	}

	/**
	 * Moves or resizes the node and reroutes its edges.
	 */
	public void setBounds(Rectangle r) {
		super.setBounds(r);
		updateEdges();
	}

	/**
	 * Deleting a node also deletes the edges attached to it, unless a layer listener vetoes the
	 * node's deletion.
	 */
	public void delete() {
		Layer layer = getLayer();
		super.delete();
		if (layer == null || getLayer() != null)
			return;
		List edges = getFigEdges();
		for (int i = 0; i < edges.size(); i++) {
			FigEdge edge = (FigEdge) edges.get(i);
			if (edge.getLayer() != null)
				edge.delete();
		}
	}

	public boolean getHighlight() {
		return highlight;
	}

	public void setHighlight(boolean highlight) {
		boolean old = this.highlight;
		this.highlight = highlight;
		if (old != highlight) {
			firePropertyChanged("highlight", Boolean.valueOf(old), Boolean.valueOf(highlight));
			damage();
		}
	}

	/**
	 * Paints the children and, when highlighted, a band around the node.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		if (highlight && _displayed) {
			Rectangle b = getBounds();
			g.setColor(new Color(255, 255, 0, 120));
			for (int i = 1; i <= 3; i++)
				g.drawRect(b.x - i, b.y - i, b.width + 2 * i, b.height + 2 * i);
		}
	}
}
