/*
 * Callbacks a Layer sends, via its fire methods, to listeners added with addLayerListener when
 * Figs are added, removed or changed; only the will-be callbacks declare VetoException.
 */
package com.ixleria.designer.platform.diagram.api.layer;

import com.ixleria.core.application.api.VetoException;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;

public interface ILayerListener {
	public void figWillBeRemoved(Fig fig) throws VetoException;
	public void figHasBeenRemoved(Fig fig);

	public void figWillBeAdded(Fig fig) throws VetoException;
	public void figHasBeenAdded(Fig fig);

	public void figHasBeenChanged(Fig fig);
}
