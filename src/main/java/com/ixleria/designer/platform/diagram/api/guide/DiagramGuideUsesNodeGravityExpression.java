/*
 * Reports true only when an editor is current and its guide is a GuideGrid with node gravity on.
 * No editor, or any other guide type, gives false, and the object argument is never consulted.
 */
package com.ixleria.designer.platform.diagram.api.guide;

import com.ixleria.core.plugin.api.ConfigurableExpression;
import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.editor.Editor;

public class DiagramGuideUsesNodeGravityExpression extends ConfigurableExpression {
	public boolean doEvaluate(Object object) {
		Editor editor = Globals.getCurrentEditor();
		if (editor == null)
			return false;
		Guide guide = editor.getGuide();
		if (guide instanceof GuideGrid) {
			return ((GuideGrid) guide).getUseNodeGravity();
		} else {
			return false;
		}
	}
}
