package com.ixleria.designer.platform.diagram.api.presentation;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays out a group like a BorderLayout: the constraints are "North", "South", "West", "East" and
 * "Center" (also for none). Figs keep their preferred sizes. West, Center and East form the middle
 * row; the rows are stacked and each is centred on the widest one, starting at the group's
 * corner. For example, a 32x32 "Center" image and a 50x14 "South" text with vgap 4 give the image
 * at (9,0) and the text at (0,36) from the group's corner.
 */
public class LayoutBorder implements IFigLayoutManager {

	public static final String NORTH = "North";
	public static final String SOUTH = "South";
	public static final String WEST = "West";
	public static final String EAST = "East";
	public static final String CENTER = "Center";

	protected int hgap = 0;

	protected int vgap = 0;

	/**
	 * Constraint to fig, one fig per constraint; a later fig replaces an earlier one.
	 */
	protected Map figs = new HashMap();

	public LayoutBorder() {
	}

	public LayoutBorder(int hgap, int vgap) {
		this.hgap = hgap;
		this.vgap = vgap;
	}

	public void addLayoutFig(Fig fig) {
		addLayoutFig(fig, CENTER);
	}

	/**
	 * An unknown or missing constraint counts as "Center".
	 */
	public void addLayoutFig(Fig fig, Object constraint) {
		if (!NORTH.equals(constraint) && !SOUTH.equals(constraint) && !WEST.equals(constraint)
				&& !EAST.equals(constraint))
			constraint = CENTER;
		figs.put(constraint, fig);
	}

	public void removeLayoutFig(Fig fig) {
		figs.values().remove(fig);
	}

	public void removeAllLayoutFigs() {
		figs.clear();
	}

	public void layoutFigGroup(FigGroup group) {
		Rectangle[] r = layout(group.getX(), group.getY(), false);
		String[] keys = { NORTH, WEST, CENTER, EAST, SOUTH };
		for (int i = 0; i < keys.length; i++) {
			Fig fig = (Fig) figs.get(keys[i]);
			if (fig != null)
				fig.setBounds(r[i]);
		}
	}

	public Dimension preferredLayoutSize(Fig target) {
		return size(layout(0, 0, false));
	}

	public Dimension minimumLayoutSize(Fig target) {
		return size(layout(0, 0, true));
	}

	/**
	 * Figs keep their own sizes, so the group needs no limit.
	 */
	public Dimension maximumLayoutSize(Fig target) {
		return new Dimension(0, 0);
	}

	/**
	 * Bounds for North, West, Center, East and South (zero-sized where a fig is missing) with the
	 * layout's corner at (x, y).
	 */
	protected Rectangle[] layout(int x, int y, boolean minimum) {
		Dimension n = sizeOf(NORTH, minimum), w = sizeOf(WEST, minimum), c = sizeOf(CENTER, minimum);
		Dimension e = sizeOf(EAST, minimum), s = sizeOf(SOUTH, minimum);
		int middleWidth = w.width + gap(w.width, hgap) + c.width + gap(e.width, hgap) + e.width;
		int middleHeight = Math.max(w.height, Math.max(c.height, e.height));
		int width = Math.max(middleWidth, Math.max(n.width, s.width));
		int middleY = y + n.height + gap(n.height, vgap);
		int southY = middleY + middleHeight + gap(s.height, vgap);
		int mx = x + (width - middleWidth) / 2;
		Rectangle[] r = new Rectangle[5];
		r[0] = new Rectangle(x + (width - n.width) / 2, y, n.width, n.height);
		r[1] = new Rectangle(mx, middleY + (middleHeight - w.height) / 2, w.width, w.height);
		r[2] = new Rectangle(mx + w.width + gap(w.width, hgap), middleY + (middleHeight - c.height) / 2, c.width, c.height);
		r[3] = new Rectangle(r[2].x + c.width + gap(e.width, hgap), middleY + (middleHeight - e.height) / 2, e.width, e.height);
		r[4] = new Rectangle(x + (width - s.width) / 2, southY, s.width, s.height);
		return r;
	}

	protected Dimension sizeOf(String constraint, boolean minimum) {
		Fig fig = (Fig) figs.get(constraint);
		if (fig == null)
			return new Dimension(0, 0);
		return minimum ? fig.getMinimumSize() : fig.getPreferredSize();
	}

	/**
	 * The gap is only left beside a fig that is there.
	 */
	private static int gap(int size, int gap) {
		return size > 0 ? gap : 0;
	}

	private static Dimension size(Rectangle[] r) {
		Rectangle all = new Rectangle(r[0]);
		for (int i = 1; i < r.length; i++)
			all.add(r[i]);
		return new Dimension(all.width, all.height);
	}
}
