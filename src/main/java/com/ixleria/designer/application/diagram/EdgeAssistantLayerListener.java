/*
 * Straightens the edges attached to a node figure after the layer reports that figure changed; the
 * other layer callbacks do nothing and never veto.
 */
package com.ixleria.designer.application.diagram;

import com.ixleria.core.application.api.VetoException;
import com.ixleria.designer.platform.diagram.api.LinkUtil;
import com.ixleria.designer.platform.diagram.api.layer.ILayerListener;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.FigNode;

import javax.swing.SwingUtilities;

/**
 * Layer listener which straightens the edges of a node figure after it
 * has been changed.
 */
public class EdgeAssistantLayerListener implements ILayerListener {

	public EdgeAssistantLayerListener() {
	}

	public void figHasBeenRemoved(Fig fig) {
	}

	public void figWillBeRemoved(Fig fig) throws VetoException {
	}

	public void figHasBeenChanged(Fig fig) {
		checkEdges(fig);
	}

	public void figHasBeenAdded(Fig fig) {
	}

	public void figWillBeAdded(Fig fig) throws VetoException {
	}

	public void checkEdges(final Fig fig)  {
		// Straightening is queued on the Swing event thread, so it runs after the current change
		// notification has finished. The FigNode check happens at that point, and other figure
		// types are ignored.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (fig instanceof FigNode) {
					LinkUtil.straightenEdges((FigNode)fig);
				}
			}
		});
	}
}
