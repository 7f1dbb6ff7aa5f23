/*
 * Draws a diagram edge between two nodes, with a text label that shows the owner's name and rides
 * along the path. Setup is lazy. setOwner and setLayer clear _setup, and paint or resume then call
 * setupFigEdge, which resolves the end nodes from the owner (a Link or an IEdge), finds their node
 * figs in the layer, binds the edge to each node fig's first port fig, applies default colours and
 * a triangle head at the destination, and computes the route. The end nodes are kept as properties
 * under SOURCE_NODE and DEST_NODE and are refreshed from the owner whenever the two differ. Static
 * decoders map style and arrow-head names, ignoring case, to the int codes that setStyle and
 * setArrowHead take.
 */
package com.ixleria.designer.platform.diagram.api.presentation;

import com.ixleria.designer.platform.diagram.api.Link;
import com.ixleria.designer.platform.diagram.api.graph.IEdge;
import com.ixleria.designer.platform.diagram.api.graph.INode;
import com.ixleria.designer.platform.diagram.api.graph.IPort;
import com.ixleria.designer.platform.diagram.api.layer.Layer;
import com.ixleria.designer.platform.diagram.api.util.PathConvPercent;
import com.ixleria.designer.platform.model.api.IModelEntity;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.util.List;

public class FigEntityEdgeText extends FigEdgePoly {
	public static String REPRESENTED_ENTITY = "representedEntity";

	/**
	 * Property keys under which getSourceNode and getDestNode cache the end nodes;
	 * setSourceFigNode and setDestFigNode also write to them.
	 */
	public static String SOURCE_NODE = "sourceNode";

	public static String DEST_NODE = "destNode";

	protected String _tipString = null;

	protected FigText _edgeName = null;
	
	/**
	 * Holds text given to setText before _edgeName exists; getText falls back to it.
	 */
	protected String tempText=null;

	protected boolean _hidden = false;

	/**
	 * False means setupFigEdge must run before the next paint. It is cleared by a new owner or
	 * layer, and by a setup that finds an end node missing.
	 */
	protected boolean _setup = false;

	/**
	 * Arrow-head codes returned by decodeArrowHeadType and turned into heads by getArrowHead; an
	 * unmatched name decodes to -1.
	 */
	public static final int COMPOSITE_ARROW_HEAD = 0;

	public static final int DIAMOND_ARROW_HEAD = 1;

	public static final int GREATER_THAN_ARROW_HEAD = 2;

	public static final int HALF_TRIANGLE_ARROW_HEAD = 3;

	public static final int BLANK_ARROW_HEAD = 4;

	public static final int QUALIFIER_ARROW_HEAD = 5;

	public static final int TRIANGLE_ARROW_HEAD = 6;

	/**
	 * setStyle treats every value other than DASHED_LINE as solid, including the -1 that
	 * decodeLineStyle returns for an unknown name.
	 */
	public static final int DASHED_LINE = 0;

	public static final int SOLID_LINE = 1;

	protected static final String COMPOSITE_ARROW_HEAD_TYPE = "COMPOSITE";

	protected static final String DIAMOND_ARROW_HEAD_TYPE = "DIAMOND";

	protected static final String GREATER_THAN_ARROW_HEAD_TYPE = "GREATER_THAN";

	protected static final String HALF_TRIANGLE_ARROW_HEAD_TYPE = "HALF_TRIANGLE";

	/**
	 * The name "none" decodes to BLANK_ARROW_HEAD, which maps to the shared ArrowHeadNone
	 * instance.
	 */
	protected static final String BLANK_ARROW_HEAD_TYPE = "NONE";

	protected static final String QUALIFIER_ARROW_HEAD_TYPE = "QUALIFIER";

	protected static final String TRIANGLE_ARROW_HEAD_TYPE = "TRIANGLE";

	protected static final String DASHED_LINE_STYLE = "DASHED";

	protected static final String SOLID_LINE_STYLE = "SOLID";

	/**
	 * setOwner copies a Link's name into tempText, because no label fig exists yet; _setup stays
	 * false, so the first paint runs the full setup.
	 */
	public FigEntityEdgeText(IEdge edge) {
		super();
		setFillColor(Color.black);
		setLineColor(Color.black);
		setOwner(edge);
		setDefaultEdgeProperties();

	}

	
	
	public FigEntityEdgeText() {
		super();
		setFillColor(Color.black);
		setLineColor(Color.black);

	}

	/**
	 * Runs setup only when this call is the one that starts the fig; an already started fig
	 * returns false.
	 */
	public boolean resume() {
		if (!_started) {
			if (super.resume()) {
				setupFigEdge();
				return true;
			}
		}

		return false;
	}

	/**
	 * Returning on the same owner avoids a needless re-setup; a new owner forces one on the next
	 * paint.
	 */
	public void setOwner(Object table) {
		if (table == getOwner())
			return;

		_setup = false;
		super.setOwner(table);
		
		if (table instanceof Link) {
			setText(((Link)table).getName());
		}
		

	}

	public void setLayer(Layer layer) {

		if (layer == getLayer())
			return;

		_setup = false;
		super.setLayer(layer);

	}

	/**
	 * resume comes first so that setup happens on a started fig; if resume already completed
	 * setup, _setup is true and the second call is skipped.
	 */
	public void paint(Graphics g) {
		if (!_started) {
			resume();
		}
		if (!_setup) {
			System.out.println("settingup");
			setupFigEdge();
		}
		super.paint(g);
	}

	public void setupFigEdge() {
		_setup = true;
		// remove all path items
		List pathitems = getPathItemFigs();

		int numPathItems = (pathitems == null ? 0 : pathitems.size());

		for (int tt = 0; tt < numPathItems; tt++)
			removePathItem((Fig) pathitems.get(tt));		

		addEdgeNameFig();
		try {
			INode sourceNode = getSourceNode();

			// When no source is known, takes it from the Link and registers the link with the
			// node's first port.
			if (sourceNode == null) {
				Object edgeNode = getOwner();
				if (edgeNode instanceof Link) {
					Link edge = (Link) edgeNode;
					sourceNode = (INode) edge.getSourceElement();
					if (sourceNode != null)
						((IPort) sourceNode.getPorts().get(0)).addEdge(edge);
					setSourceNode(sourceNode);
				}
			}

			INode targetNode = getDestNode();

			if (targetNode == null) {
				Object edgeNode = getOwner();
				if (edgeNode instanceof Link) {
					Link edge = (Link) edgeNode;
					targetNode = (INode) edge.getDestinationElement();
					if (targetNode != null)
						((IPort) targetNode.getPorts().get(0)).addEdge(edge);
					setDestNode(targetNode);
				}
			}

			// Routing runs between port figs, so each end needs its node's presentation in this
			// layer and that node fig's first port fig.
			if (sourceNode != null && getLayer() != null) {
				FigNode ff = (FigNode) getLayer().findPresentationFor(sourceNode);
				if (ff != null) {
					setSourceFigNode(ff);
					Fig tmp = (Fig) ff.getPortFigs().get(0);
					setSourcePortFig(tmp);
				}
			}

			if (targetNode != null && getLayer() != null) {
				FigNode ff = (FigNode) getLayer().findPresentationFor(targetNode);
				if (ff != null) {
					setDestFigNode(ff);
					Fig tmp = (Fig) ff.getPortFigs().get(0);
					setDestPortFig(tmp);
				}
				else {
					// When the target has no presentation, prints the target, its oid, and the oid
					// and owner of every layer fig owned by a model entity.
					System.out.println("could not find target:"+targetNode+":"+targetNode.getClass().getName());
					if (targetNode instanceof IModelEntity) {
						System.out.println(" - oid = "+((IModelEntity)targetNode).getOid());
					}
					java.util.List e = getLayer().getContents();
					for (int i=0;i<e.size();i++) {
						Fig f = (Fig)e.get(i);
						if (f.getOwner() instanceof IModelEntity) {
							System.out.println("  - "+((IModelEntity)f.getOwner()).getOid()+":"+f.getOwner());
						}
					}
				}
			}

			// With either end missing, routing is skipped and _setup goes back to false, so the
			// next paint tries again.
			if (sourceNode == null || targetNode == null) {
				_setup = false;
			}

			if (_setup) {

				setDefaultEdgeProperties();

				computeRoute();

			}
			
			// Pushes the current text into the new label fig, which also recomputes the route.
			if (getText() != null) {
				setText(getText());
			}

		} catch (Exception ex) {
			// Exceptions are logged and not rethrown. One thrown before the null check leaves
			// _setup true, so paint will not retry.
			log.error("Error setting up edge", ex);
			if (ex instanceof ClassCastException) {
				// show class name
				log.error("Error setting up edge / incorrect represented entity: " + getOwner().getClass().getName(), ex);
			}
		}
		
	}

	/**
	 * The owner wins over the cached value. The cache is returned only if it matches the Link's
	 * source element or the IEdge's source port parent; otherwise it is overwritten. For other
	 * owners the cached property is returned unchanged.
	 */
	public INode getSourceNode() {
		INode tt = null;
		try {
			tt = (INode) getProperty(SOURCE_NODE);
		} catch (ClassCastException ex1) {
			INode xx = (INode) getProperty(SOURCE_NODE);
			throw ex1;
		}
		Object edgeNode = getOwner();
		if (edgeNode != null) {
			if (edgeNode instanceof Link) {
				if (tt == (INode) ((Link) edgeNode).getSourceElement())
					return tt;
				tt = (INode) ((Link) edgeNode).getSourceElement();
				setProperty(SOURCE_NODE, tt);
			} else if (edgeNode instanceof IEdge) {
				if (tt == ((IEdge) edgeNode).getSourcePort().getParentNode())
					return tt;
				tt = ((IEdge) edgeNode).getSourcePort().getParentNode();
				setProperty(SOURCE_NODE, tt);
			}
		}
		return tt;
	}

	public void setSourceNode(INode tt) {
		setProperty(SOURCE_NODE, tt);
	}

	/**
	 * Mirrors getSourceNode, using getDestinationElement for a Link and getDestPort for an IEdge.
	 */
	public INode getDestNode() {
		INode tt = (INode) getProperty(DEST_NODE);
		Object edgeNode = getOwner();
		if (edgeNode != null) {
			if (edgeNode instanceof Link) {
				if (tt == (INode) ((Link) edgeNode).getDestinationElement())
					return tt;
				tt = (INode) ((Link) edgeNode).getDestinationElement();
				setProperty(DEST_NODE, tt);
			} else if (edgeNode instanceof IEdge) {
				if (tt == ((IEdge) edgeNode).getDestPort().getParentNode())
					return tt;
				tt = ((IEdge) edgeNode).getDestPort().getParentNode();
				setProperty(DEST_NODE, tt);
			}
		}
		return tt;
	}

	public void setDestNode(INode tt) {
		setProperty(DEST_NODE, tt);
	}

	/**
	 * Also caches the fig's owner as the destination node; ff must not be null.
	 */
	public void setDestFigNode(FigNode ff) {
		super.setDestFigNode(ff);
		setProperty(DEST_NODE, ff.getOwner());
	}

	/**
	 * If the superclass has no fig yet, looks up the destination node's presentation in the layer
	 * and stores it under "destFigNode". The result may still be null.
	 */
	public FigNode getDestFigNode() {
		FigNode ff = super.getDestFigNode();
		if (ff == null) {
			Layer parent = getLayer();
			if (parent != null) {
				INode targetNode = getDestNode();
				if (targetNode != null) {
					ff = (FigNode) parent.findPresentationFor(targetNode);
					setProperty("destFigNode", ff);
				}
			}

		}
		return ff;
	}

	public void setSourceFigNode(FigNode ff) {
		super.setSourceFigNode(ff);
		setProperty(SOURCE_NODE, ff.getOwner());
	}

	public FigNode getSourceFigNode() {
		FigNode ff = super.getSourceFigNode();
		if (ff == null) {
			Layer parent = getLayer();
			if (parent != null) {
				INode sourceNode = getSourceNode();
				if (sourceNode != null) {
					ff = (FigNode) parent.findPresentationFor(sourceNode);
					setProperty("sourceFigNode", ff);
				}
			}
		}
		return ff;
	}

	/**
	 * Falls back to the first port fig of the source node fig and stores it under "sourcePortFig".
	 */
	public Fig getSourcePortFig() {
		Fig pp = super.getSourcePortFig();
		if (pp == null) {
			FigNode ff = getSourceFigNode();
			if (ff != null) {
				pp = (Fig) ff.getPortFigs().get(0);
				setProperty("sourcePortFig", pp);
			}
		}
		return pp;
	}

	public Fig getDestPortFig() {
		Fig pp = super.getDestPortFig();
		if (pp == null) {
			FigNode ff = getDestFigNode();
			if (ff != null) {
				pp = (Fig) ff.getPortFigs().get(0);
				setProperty("destPortFig", pp);
			}
		}
		return pp;
	}

	/**
	 * Null becomes "". Before the label fig exists, the text is buffered in tempText. Every call
	 * recomputes the route and marks the fig for repaint.
	 */
	public void setText(String str) {
		if (str == null)
			str = "";
		
		if (_edgeName != null) {
			_edgeName.setText(str);
			calcBounds();
		} else {
			tempText = str;
		}
		
		computeRoute();
		damage();
	}

	public void setName(String str) {
		setText(str);

	}

	/**
	 * Order of precedence: Link name, then label text, then tempText. For example, a Link whose
	 * name is null with a label reading "a" yields "a".
	 */
	public String getText() {
		String str = null;
		Object edgeNode = getOwner();
		if (edgeNode instanceof Link) {
			str = ((Link) edgeNode).getName();
		}
		if (str == null && _edgeName != null) {
			str = _edgeName.getText();
		}
		if (str == null && tempText != null) {
			str = tempText;
		}
		return str;
	}

	public Fig getTextFig() {
		return _edgeName;
	}

	/**
	 * Assumes that getFig returns a FigPoly; any other fig throws ClassCastException.
	 */
	public void setPolygon(Polygon p) {
		((FigPoly) getFig()).setPolygon(p);
	}

	public Polygon getPolygon() {
		return ((FigPoly) getFig()).getPolygon();
	}

	/**
	 * Five lines offset diagonally from -2 to +2 pixels in translucent yellow (alpha 120) make up
	 * one thick highlight stroke.
	 */
	public void paintHighlightLine(Graphics g, int ax, int ay, int bx, int by) {
		Color hColor = new Color(255, 255, 0, 120);
		g.setColor(hColor);
		g.drawLine(ax - 2, ay - 2, bx - 2, by - 2);
		g.drawLine(ax - 1, ay - 1, bx - 1, by - 1);
		g.drawLine(ax, ay, bx, by);
		g.drawLine(ax + 1, ay + 1, bx + 1, by + 1);
		g.drawLine(ax + 2, ay + 2, bx + 2, by + 2);
	}

	public void setStyle(int styleId) {
		if (styleId == DASHED_LINE) {
			setDashed(true);
		} else {
			setDashed(false);
		}
	}

	/**
	 * A null colour is ignored, so this method never clears the line colour.
	 */
	public void setLineColor(Color color) {
		if (color != null) {
			super.setLineColor(color);
		}
	}

	/**
	 * For example, "dashed" gives 0, "SOLID" gives 1, and "dotted" gives -1.
	 */
	public static int decodeLineStyle(String value) {
		if (value != null) {
			if (value.equalsIgnoreCase(DASHED_LINE_STYLE)) {
				return DASHED_LINE;
			} else if (value.equalsIgnoreCase(SOLID_LINE_STYLE)) {
				return SOLID_LINE;
			}
		}
		return -1;
	}

	public static int decodeArrowHeadType(String value) {
		if (value != null) {
			if (value.equalsIgnoreCase(COMPOSITE_ARROW_HEAD_TYPE)) {
				return COMPOSITE_ARROW_HEAD;
			} else if (value.equalsIgnoreCase(DIAMOND_ARROW_HEAD_TYPE)) {
				return DIAMOND_ARROW_HEAD;
			} else if (value.equalsIgnoreCase(GREATER_THAN_ARROW_HEAD_TYPE)) {
				return GREATER_THAN_ARROW_HEAD;
			} else if (value.equalsIgnoreCase(HALF_TRIANGLE_ARROW_HEAD_TYPE)) {
				return HALF_TRIANGLE_ARROW_HEAD;
			} else if (value.equalsIgnoreCase(BLANK_ARROW_HEAD_TYPE)) {
				return BLANK_ARROW_HEAD;
			} else if (value.equalsIgnoreCase(QUALIFIER_ARROW_HEAD_TYPE)) {
				return QUALIFIER_ARROW_HEAD;
			} else if (value.equalsIgnoreCase(TRIANGLE_ARROW_HEAD_TYPE)) {
				return TRIANGLE_ARROW_HEAD;
			}
		}
		return -1;
	}

	/**
	 * Every code except BLANK gets a new head per call; an unknown code, such as -1, returns null.
	 */
	public ArrowHead getArrowHead(int arrowTypeId) {
		ArrowHead head = null;
		switch (arrowTypeId) {
		case COMPOSITE_ARROW_HEAD:
			head = new ArrowHeadComposite();
			break;
		case DIAMOND_ARROW_HEAD:
			head = new ArrowHeadDiamond();
			break;
		case GREATER_THAN_ARROW_HEAD:
			head = new ArrowHeadGreater();
			break;
		case HALF_TRIANGLE_ARROW_HEAD:
			head = new ArrowHeadHalfTriangle();
			break;
		case BLANK_ARROW_HEAD:
			head = ArrowHeadNone.TheInstance;
			break;
		case QUALIFIER_ARROW_HEAD:
			head = new ArrowHeadQualifier();
			break;
		case TRIANGLE_ARROW_HEAD:
			head = new ArrowHeadTriangle();
			break;
		}
		return head;
	}

	/**
	 * Null colours leave the head's own colours. An unknown code changes nothing and triggers no
	 * repaint.
	 */
	public void setArrowHead(int arrowTypeId, Color fillColor, Color lineColor, boolean isSource) {
		ArrowHead head = getArrowHead(arrowTypeId);
		if (head != null) {
			if (fillColor != null) {
				head.setFillColor(fillColor);
			}
			if (lineColor != null) {
				head.setLineColor(lineColor);
			}
			if (isSource) {
				setSourceArrowHead(head);
			} else {
				setDestArrowHead(head);
			}
			damage();
		}
	}

	/**
	 * Fills missing colours with black, then gives the destination end a triangle head in those
	 * colours.
	 */
	protected void setDefaultEdgeProperties() {
		setBetweenNearestPoints(true);

		if (getLineColor() == null) {
			setLineColor(Color.black);
		}
		if (getFillColor() == null) {
			setFillColor(Color.black);
		}

		setArrowHead(FigEntityEdgeText.TRIANGLE_ARROW_HEAD, getFillColor(), getLineColor(), false);

		setLineColor(getLineColor());
		setFillColor(getFillColor());

		setFilled(true);

		damage();
	}

	protected void addEdgeNameFig() {
		// Reads the text before _edgeName is replaced, because getText may fall back to the old
		// label's text.
		String tmp = getText();
		_edgeName = new FigText(0, 30, 0, 0);
		_edgeName.setFontSize(FigText.DEFAULT_FONT_SIZE - 2);
		_edgeName.setTextColor(Color.black);		
		_edgeName.setTextFilled(false);
		_edgeName.setFilled(false);
		_edgeName.setLineWidth(0);
		
		// Attaches the label to the path through PathConvPercent(this, 50, 10), so the label moves
		// with the route.
		addPathItem(_edgeName, new PathConvPercent(this, 50, 10));
		if (tmp != null) {
			setText(tmp);
		}
	}
}
