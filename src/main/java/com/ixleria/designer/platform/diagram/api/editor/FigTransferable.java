package com.ixleria.designer.platform.diagram.api.editor;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.xmlcodec.impl.XmlDecoder;
import com.ixleria.core.xmlcodec.impl.XmlEncoder;
import com.ixleria.designer.platform.diagram.api.Link;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.FigEdge;
import com.ixleria.designer.platform.diagram.api.presentation.FigGroup;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.designer.platform.model.api.ImportUtils;
import com.ixleria.logging.LogUtils;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * A transferable for Fig's.
 */
public class FigTransferable implements Transferable {

	/**
	 * Holds a single flavor. dataMap maps it to a wrapper that yields the data when it is
	 * requested.
	 */
	protected DataFlavor[] flavors = null;
	protected Map dataMap = new HashMap();

	/**
	 * Constructor for FigTransferable.
	 */
	public FigTransferable(Fig fig) {
		super();
		try {
			// This is a JVM-local object reference flavor, so the Fig object itself is handed
			// over, not a serialized form.
			String representation = "application/x-java-jvm-local-objectref; class=" + Fig.class.getName();
			DataFlavor df = new DataFlavor(representation, "Fig", this.getClass().getClassLoader());
			flavors = new DataFlavor[]{ df };
			dataMap.put(df, new Transferablewrapper(fig));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Constructor for FigTransferable.
	 * @param figs the figs to transfer.
	 * @param isClone if true the figs are transferred as copies
	 * decoded from an XML encoding of them.
	 */
	public FigTransferable(Fig[] figs, boolean isClone) {
		super();
		try {
			String representation = "application/x-java-jvm-local-objectref;class=" + Fig.class.getName();
			DataFlavor df = new DataFlavor(representation, "Fig Array", this.getClass().getClassLoader());
			flavors = new DataFlavor[]{ df };
			// With isClone set, decoded copies are handed out on each request. Otherwise the
			// original array is returned.
			if (isClone) {
				dataMap.put(df, new ClonedFigsTransferableWrapper(figs));
			}
			else {
				dataMap.put(df, new Transferablewrapper(figs));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @see java.awt.datatransfer.Transferable#getTransferData(DataFlavor)
	 */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		// An exact flavor match is tried first. Failing that, the first flavor whose
		// representation class is assignable to the requested one is used, so a request for an
		// Object flavor gets the Fig data.
		Object result = dataMap.get(flavor);
		if (result == null) {
			for (int i = 0; i < flavors.length; i++) {
				if (flavor.getRepresentationClass().isAssignableFrom(flavors[i].getRepresentationClass())) {
					result = dataMap.get(flavors[i]);
					break;
				}
			}
		}
		// Wrappers are unwrapped on every call, so each getTransferData call decodes a new set of
		// copies.
		if (result instanceof Transferablewrapper) {
			return ((Transferablewrapper) result).getTransferable();
		}
		else {
			return result;
		}
	}

	/**
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	/**
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(DataFlavor)
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// This uses the same assignability rule as the fallback in getTransferData.
		for (int i = 0; i < flavors.length; i++) {
			if (flavor.getRepresentationClass().isAssignableFrom(flavors[i].getRepresentationClass())) {
				return true;
			}
		}
		return false;
	}

	class Transferablewrapper {
		Object data = null;

		public Transferablewrapper() {
			super();
		}

		public Transferablewrapper(Object data) {
			super();
			this.data = data;
		}

		public Object getTransferable() {
			return data;
		}
	}

	/**
	 * Holds the figs as an XML document and decodes new copies of them
	 * on each transfer.
	 */
	class ClonedFigsTransferableWrapper extends Transferablewrapper {

			/**
			 * Encoded at construction, so later changes to the source figs do not reach the
			 * copies.
			 */
			Document xmlDocument = null;
			/**
			 * Holds the owner of each fig, nested ones included, in getFigs order. resolvedOwners
			 * uses the same indexing and is filled with imported entities.
			 */
			Object[] owners = null;
			Object[] resolvedOwners = null;
			/**
			 * The entity owners with their relationship graph, taken when the figs are copied: once
			 * their project is closed, their related entities can no longer be looked up.
			 */
			List graph = new ArrayList();

			/**
			 * @param data to be cloned. Must be a Fig or Fig[].
			 */
			public ClonedFigsTransferableWrapper(Object data) {
					super();
					Fig[] figs = null;
					if (data instanceof Fig) {
							figs = new Fig[]{ (Fig) data };
					}
					if (data instanceof Fig[]) {
							figs = (Fig[]) data;
					}
					if (figs != null) {
						XmlEncoder encoder = new XmlEncoder();
						try {
							xmlDocument = encoder.toXmlDocument(figs);
						}
						finally {
							// The encoder is disposed even when encoding throws.
							encoder.dispose();
						}
						// owners is indexed like the flattened fig list, so decoded figs can be
						// paired with their originals by position.
						Fig[] allFigs = getFigs(figs);
						owners = new Object[allFigs.length];
						for (int i = 0; i < allFigs.length; i++) {
								owners[i] = allFigs[i].getOwner();
								if (owners[i] instanceof IModelEntity) {
										graph.add(owners[i]);
								}
						}
						graph = ImportUtils.getGraph(graph);
						// Stays all null unless some owner belongs to another project.
						resolvedOwners = new Object[owners.length];
					}
			}

			/**
			 * <ul>
			 * <li>Import owners to current project, if not already there, with the graph taken at copy time;
			 * <li>for each fig without an owner in the current project and without an imported owner,
			 * set the owner with the same id from the current project.
			 * </ul>
			 */
			public Object getTransferable() {
					IModelManager mm = (IModelManager) Lookup.get(IModelManager.class.getName());
					IProject currentProject = ((IProjectManager) Lookup.get(IProjectManager.class.getName())).getCurrentProject();				
					XmlDecoder decoder = null;
					Object o = null;
					Fig[] figs = null;
					try {
							// import any old owners
							List oldProjectModels = new ArrayList();
							Object tmpObject = null;
							for (int i = 0; i < owners.length; i++) {
									tmpObject = owners[i];
									// Only entity owners that belong to another project are
									// imported.
									if ((tmpObject instanceof IModelEntity) && ((IModelEntity) tmpObject).getProject() != currentProject) {
											oldProjectModels.add(tmpObject);
									}
							}
							if (oldProjectModels.size() > 0) {
									// After the import, each entity owner is looked up by oid in
									// the current project. Non-entity owners are kept as they are.
									ImportUtils.importAll(graph, currentProject);
									// update resolvedOwners to be the imported entity
									for (int i = 0; i < owners.length; i++) {
											if (owners[i] instanceof IModelEntity) {
													resolvedOwners[i] = mm.getEntity(((IModelEntity) owners[i]).getOid(), currentProject);
											}
											else {
													// just reference it (figs not based on entities)
													resolvedOwners[i] = owners[i];
											}
									}
							}
							// restore Fig, setting the owner from the current project if one exists
							decoder = new XmlDecoder();
							// Decoding and flattening with the same getFigs gives the order used
							// for owners, so index i refers to the same fig in both arrays.
							figs = getFigs((Fig[]) decoder.toObject(xmlDocument));
							if (figs != null) {
									Fig fig = null;
									Object owner = null;
									for (int i = 0; i < figs.length; i++) {
											fig = figs[i];
											owner = fig.getOwner();
											if ((owner == null || (owner instanceof IModelEntity && ((IModelEntity) owner).getProject() != currentProject))) {
													// Fig is not owned by anyone, or not current project.
													if (resolvedOwners[i] == null) {
															// owner was not re-created through ImportUtils.
															owner = owners[i];
															if (owner instanceof IModelEntity) {
																	/* Set the owner with the same id from the current project,
																	   which also works for a transfer within the same project. */
																	owner = mm.getEntity(((IModelEntity) owner).getOid(), currentProject);
																	fig.setOwner(owner);
															}
															// A null owner here means no entity with that oid
															// exists in the current project, or the fig had no
															// entity owner.
															if (owner == null) {
																	if (fig instanceof FigEdge) {
																			// some edges do not have modelentities as owners
																			try {
																					Object modelEntity = owners[i];
																					if (modelEntity instanceof Link) {
																							IProject linkProject = ((Link) modelEntity).getProject();
																							// A Link that has no project, or is not registered
																							// in its own project, is added to the current
																							// project before the edge is pointed at it.
																							if (linkProject == null || mm.getEntity(((Link) modelEntity).getOid(), linkProject) == null) {
																									mm.addEntity((Link) modelEntity, currentProject);
																							}
																							fig.setOwner((Link) mm.getEntity(((Link) modelEntity).getOid(), currentProject));
																					}
																			}
																			catch (Exception e) {
																					// On failure the error is logged and the fig keeps
																					// its decoded owner.
																					LogUtils.error("Error transfering Fig:", e);
																			}
																	}
															}
													}
											}
									}
							}
					}
					finally {
							// The decoder is disposed even when the import or the decoding fails.
							if (decoder != null) {
									decoder.dispose();
							}
					}
					return figs;
			}

			/**
			 * List the figs on a diagram, including recursivly traversing groups.
			 * @param figs from diagram
			 * @return figs and nested fig[]
			 */
			protected Fig[] getFigs(Fig[] figs) {
					// recurse figs to expand groups of figs
					List tresults = new ArrayList();
					// Flattens depth-first, with each fig listed before its children.
					for (int i = 0; i < figs.length; i++) {
							getFigs(figs[i], tresults);
					}
					return (Fig[]) tresults.toArray(new Fig[tresults.size()]);
			}

			protected void getFigs(Fig fig, List tresults) {
					// Figs reached twice are skipped, so each one appears once and shared children
					// do not recurse again.
					if (!tresults.contains(fig)) {
							tresults.add(fig);
							// recurse figs to expand groups of figs
							if (fig instanceof FigGroup) {
									List l = ((FigGroup) fig).getFigs();
									// A null child list counts as empty.
									int lSize = (l == null) ? 0 : l.size();
									for (int j = 0; j < lSize; j++) {
											getFigs((Fig) l.get(j), tresults);
									}
							}
					}
			}
	}
}
