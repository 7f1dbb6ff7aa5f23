/*
 * Loads and saves a project's model entities as one XML file per entity, listed in a manifest of
 * oid, type id and path rows, and clears the model manager's per-project maps when a project
 * closes. Opening picks a loader from the project version. Each loader first registers a
 * placeholder for every manifest row, wrapped in its type's decorator when one is configured, then
 * decodes each file into its placeholder, wraps, inits and stores the result, resumes deferred
 * objects and sets up the relationship data. Saving drops deleted entities, writes changed or
 * missing files and rewrites the manifest. All state lives in the shared manager's maps keyed by
 * project.
 */
package com.ixleria.designer.platform.model.impl;

import com.ixleria.beans.ILifecycle;
import com.ixleria.beans.IResumeable;
import com.ixleria.core.Launcher;
import com.ixleria.core.application.api.Progress;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.xmlcodec.api.TerminateCodecException;
import com.ixleria.core.xmlcodec.api.XCM;
import com.ixleria.core.xmlcodec.impl.XmlDecoder;
import com.ixleria.core.xmlcodec.impl.XmlEncoder;
import com.ixleria.designer.platform.model.api.IEntityType;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelEntityDecorator;
import com.ixleria.designer.platform.model.api.ModelEntity;
import com.ixleria.naming.IContextual;
import com.ixleria.util.VersionInfo;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.ProjectAdapter;
import com.ixleria.workspace.project.api.ProjectException;
import com.ixleria.xml.XMLPrinter;

import java.beans.ExceptionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.naming.resources.Resource;

class ModelManager_SaveHelper extends ProjectAdapter {
	
	/**
	 * Owner of the per-project maps this helper fills on open, reads on save and clears on close.
	 */
	protected ModelManagerImpl modelManager = null;
	protected Log log = LogFactory.getLog("com.ixleria.designer.platform.model.api.IModelManager");
	
	public ModelManager_SaveHelper(ModelManagerImpl modelManager) {
		this.modelManager = modelManager;
	}
		
	/**
	 * Called when a project closes; all four per-project maps lose their entry for it.
	 */
	public void projectHasBeenClosed(IProject project)
	{
		modelManager.entities.remove(project);		
		modelManager.entityViews.remove(project);
		modelManager.entityStereotypes.remove(project);
		modelManager.entityTypes.remove(project);
	}
	
	public void open(final IProject project) throws ProjectException {
		VersionInfo iprojectVer = project.getVersion();
		VersionInfo iprojectVer_unversioned = new VersionInfo("0.0.0.0"); 
		VersionInfo ver_3_0_1_28 = new VersionInfo("3.0.1.28");
		if (iprojectVer.equals(iprojectVer_unversioned)) //unversioned project
		{
			open_3_0_1_28(project);
		} else if (iprojectVer.compareTo(ver_3_0_1_28) < 0) {
			open_3_0_0(project);
		} else {
			open_3_0_1_28(project);
		}
		
	}

	/**
	 * Reads manifest rows as oid, type id and file path. The decoder resets before each decode and
	 * does not resume on its own, so resumeables are gathered per file and resumed only after
	 * every entity is in place. Any failure reaches the caller as a ProjectException.
	 */
	public void open_3_0_1_28(final IProject project) throws ProjectException 
	{
		log.trace("open_3_0_1_28(" + project + ")");
		Context projectContext = project.getProjectContext();
		Map entities_project = new HashMap();
		XmlDecoder decoder = new XmlDecoder();
		// Any decode error becomes a TerminateCodecException that aborts the current decode. The
		// outer catch then wraps it in a ProjectException.
		decoder.setExceptionListener(new ExceptionListener() {
			public void exceptionThrown(Exception e) {
				log.warn("Error opening project.", e);
				TerminateCodecException te = new TerminateCodecException();
				te.initCause(e);
				throw te;
			}
		});
		decoder.setClassLoader(getClass().getClassLoader());
		decoder.setResetBeforeDecode(true);
		decoder.setAutoresume(false);
		List resumeableObjects = new ArrayList(); 
		try {
			String[][] manifest_data = null;
			try {
				// A missing manifest is not an error: manifest_data stays null, both loops are
				// skipped, and only the relationship cache rebuild runs.
				manifest_data = (String[][]) decoder.toObject(openManagerResource(projectContext, "Manifest.xml"));
			} catch (NamingException e) {
				// project file not found
			}
			
			if (manifest_data != null) {
				// The entity codec's property name map rewrites manifest type ids in place before
				// any entity is built. Type ids with no mapping are left as they are.
				Map nameMap = ((EntityCodec)decoder.getCodecForTagName(EntityCodec.ENTITY_TAG)).getPropertyNameMap();
				for (int i = 0; i < manifest_data.length; i++) {
					String lookup = (String) nameMap.get(manifest_data[i][1]);
					if (lookup != null) {
						manifest_data[i][1] = lookup;
					}
				}
				
			  	IModelEntity decoratedEntity = null;
			  	Object obj = null;
			  	IEntityType entityType = null;
			  	String path = null;
			  	
				// Each placeholder is built from the manifest row alone, then decorated when its
				// type names a decorator class.
				for (int i = 0; i < manifest_data.length; i++) {
					// phase one is to create entities with correct types and oids and put them in entities_project so state is available
					// in objects not yet loaded
					
					String oid = manifest_data[i][0];
					String typeId = manifest_data[i][1];
					decoratedEntity = new ModelEntity();
					decoratedEntity.setProjectOid(project.getOid());
					decoratedEntity.setOid(oid);
					decoratedEntity.setTypeId(typeId);
					entityType = modelManager.getEntityType(decoratedEntity);
					if(entityType != null && entityType.getDecorator() != null) {
						// The decorator is created by reflection through its no-argument
						// constructor.
						obj = Class.forName(entityType.getDecorator()).newInstance();
						((IModelEntityDecorator) obj).setModelEntity(decoratedEntity);
						decoratedEntity = (IModelEntity)obj;
					}
					if (decoratedEntity instanceof IContextual){
						((IContextual)decoratedEntity).setContextProvider(entityType.getContextProvider());
						}
					log.trace("  - adding entity from manifest: " + decoratedEntity.getOid() );
			  		entities_project.put(decoratedEntity.getOid(), decoratedEntity);
				}
				// Placeholders are published to the manager before any file is decoded, so lookups
				// made while decoding can already find every oid.
				modelManager.entities.put(project, entities_project);
			  		  		
		        Progress.setMinimum(0);
		        // The maximum is length minus one because setValue below runs from 0 to length
		        // minus one.
		        Progress.setMaximum(manifest_data.length - 1);
		        
		  		// Phase two. The resumeables of the previous pass are gathered at the top of each
		  		// pass, before the next decode resets the decoder.
		  		for (int i = 0; i < manifest_data.length; i++) {
		  			// phase two is to load up actual entities from the project files
		  			resumeableObjects.addAll(decoder.getResumeableObjects());
		  			Progress.setValue(i);
		  			String oid = manifest_data[i][0];
		  			path = manifest_data[i][2];
		  			IModelEntity entity = null;
		  			Object fromXML = null;
		  			try {
		  				log.trace("  - entity[" + i + "] = " + oid );
		  				entity = (IModelEntity) entities_project.get(oid); //obtain entity prepared above
		  				// The file named in the third manifest column is decoded into the prepared
		  				// placeholder. A type id that appears in the name map is then replaced on
		  				// the placeholder.
		  				fromXML = decoder.toObject(((Resource) projectContext.lookup(path)).streamContent(), entity);
		  				if(nameMap.containsKey(((IModelEntity) fromXML).getTypeId()))
		  				{
		  					entity.setTypeId((String)nameMap.get(((IModelEntity) fromXML).getTypeId()));
		  				}
		  			
		  			} catch (Throwable e) {
		  				// A ProjectException is rethrown as is. Any other error is wrapped with
		  				// the failing file's path and logged first.
		  				log.error("Error decoding entity: " + oid);
		  				if (e instanceof ProjectException == false) {
			  				e = new ProjectException(ProjectException.UNABLE_TO_LOAD_DATA, ProjectException.ERROR_LOADING_PROJECT_FILE, manifest_data[i][2], e );
			  				((ProjectException)e).logException();
		  				}
		  				throw (ProjectException) e;
		  			}  			
		  			if (fromXML instanceof IModelEntity && fromXML instanceof IModelEntityDecorator == false ) {
		  				//object was pure IModelEntity of backed class, need to wrap in decorator where applicable
		  				obj = null;
		  				entity = (IModelEntity) fromXML;
		  				entityType = modelManager.getEntityType(entity);
		  				// The wrapping here uses the type of the decoded entity, which can differ
		  				// from the placeholder's type.
		  				if(entityType != null && entityType.getDecorator() != null) {
		  					try {
		  						obj = Class.forName(entityType.getDecorator()).newInstance();
		  						((IModelEntityDecorator) obj).setModelEntity(entity);
		  						entity = (IModelEntity)obj;
		  					} catch (Exception e) {
		  						if (e instanceof ProjectException == false) {
		  							e = new ProjectException(ProjectException.UNABLE_TO_LOAD_DATA, ProjectException.ERROR_LOADING_PROJECT_FILE, manifest_data[i][2], e );
		  							((ProjectException)e).logException();
		  						}
		  						throw (ProjectException) e;
		  					}
		  				}
		  				if (entity instanceof IContextual){
		  					((IContextual)entity).setContextProvider(entityType.getContextProvider());
		  				}
		  			}
		  			// init runs after decoration, so it is called on the decorator when the
		  			// decorator implements ILifecycle.
		  			if(entity instanceof ILifecycle)
		  			{
		  				log.trace("  - initing entity: " + entity);
		  				((ILifecycle)entity).init();
		  			}
		  			entity.setProjectOid(project.getOid());
		  			// A freshly loaded entity matches its file, so the next save skips it unless
		  			// it changes or its file goes missing.
		  			entity.setUnchanged();
		  			// The final object replaces the placeholder under the same oid.
		  			entities_project.put(entity.getOid(), entity);
		  		}
		  		// The last entity's resumeables, which the loop above has not collected yet.
		  		resumeableObjects.addAll(decoder.getResumeableObjects());
			}
			// Resumeables run in the order they were gathered. The first failure is logged and
			// rethrown, which aborts the open.
			int size = resumeableObjects.size();
			for(int i = 0; i < size; i++)
			{
				try {
					log.trace("  - resuming entity: " + resumeableObjects.get(i));
					((IResumeable)resumeableObjects.get(i)).resume();
				} catch (Throwable e) {
					log.error("Error resuming entity: " + resumeableObjects.get(i) , e);
					throw e;
				}
			}
			// In this format the relationship data is always rebuilt from the loaded entities
			// rather than read from files.
			modelManager.rebuildRelationshipCache(project);
		} catch(Throwable t) {
			// A ProjectException passes through unchanged. Any other throwable is wrapped as
			// UNABLE_TO_LOAD_DATA and logged.
			if (t instanceof ProjectException) {
				throw (ProjectException)t;
			} else {
				ProjectException pe = new ProjectException(ProjectException.UNABLE_TO_LOAD_DATA, t);
				pe.logException();
				throw pe;
			}
		} finally {
			// Progress reset and decoder disposal run on both success and failure.
			Progress.setValue(0);
			if(decoder != null) decoder.dispose();
			log.trace(" <- open_3_0_1_28(" + project + ")");
		}
	}
	
	/**
	 * Tries the forward-slash path first and ignores any failure there. It then falls back to a
	 * backslash path, whose NamingException reaches the caller. For example, Manifest.xml is
	 * looked up as IModelManager/Manifest.xml and then as IModelManager\Manifest.xml.
	 */
	protected InputStream openManagerResource(Context context, String name) throws NamingException, IOException {
		String PATH1 = "IModelManager/";
		String PATH2 = "IModelManager\\"; // fallback separator
		
		InputStream in = null;
		try { in = ((Resource) context.lookup(PATH1 + name)).streamContent(); } catch (Exception e) {}
		if (in == null) in = ((Resource) context.lookup(PATH2 + name)).streamContent();
		return in;
	}	
	
	/**
	 * Same two-step lookup as openManagerResource, but under the IModelEntity folder.
	 */
	protected InputStream openEntityResource(Context context, String name) throws NamingException, IOException {
		String PATH1 = "IModelEntity/";
		String PATH2 = "IModelEntity\\"; // fallback separator
		
		InputStream in = null;
		try { in = ((Resource) context.lookup(PATH1 + name)).streamContent(); } catch (Exception e) {}
		if (in == null) in = ((Resource) context.lookup(PATH2 + name)).streamContent();
		return in;
	}

	/**
	 * Loader for projects older than 3.0.1.28. It differs from the newer loader in five ways: the
	 * decoder keeps its state across files, type ids go through decodeClassName, unknown types are
	 * only reported, every entity is marked changed, and relationship data is read from three
	 * files.
	 */
	public void open_3_0_0(final IProject project) throws ProjectException {
		log.trace("ModelManagerImpl.open()");
		
		Context projectContext = project.getProjectContext();
		Map entities_project = new HashMap();

		XmlDecoder decoder = new XmlDecoder();
		decoder.setExceptionListener(new ExceptionListener() {
			public void exceptionThrown(Exception e) {
				log.error("Error opening project.", e);
				TerminateCodecException te = new TerminateCodecException();
				te.initCause(e);
				throw te;
			}
		});
		// Without a reset between decodes, the resumeables are read once after the loop instead of
		// per file.
		decoder.setResetBeforeDecode(false);
		decoder.setAutoresume(false);
		decoder.setClassLoader(getClass().getClassLoader());
		List initedEntities = new ArrayList();
		try {
			String[][] manifest_data = null;
			try {
				manifest_data = (String[][]) decoder.toObject(openManagerResource(projectContext, "Manifest.xml"));
			} catch (NamingException e) {
			}
			if (manifest_data != null) {
				for (int i = 0; i < manifest_data.length; i++) {
					// A row whose type id decodes to a class name is rewritten in place. A null
					// result leaves the row as it is.
					String lookup = decoder.decodeClassName(manifest_data[i][1]);
					if(lookup != null) manifest_data[i][1] = lookup;
				}
				String oid, className = null;
		  	Object obj = null;
		  	IEntityType entityType = null;
		  	IModelEntity referenceEntity = null;
		  	for (int i = 0; i < manifest_data.length; i++) {
		  		oid = manifest_data[i][0];
		  		className = manifest_data[i][1];
		  		referenceEntity = new ModelEntity();
		  		referenceEntity.setOid(oid);
		  		referenceEntity.setTypeId(className);
		  		entityType = modelManager.getEntityType(referenceEntity);
		  		if(entityType != null) {
		  			if(entityType.getDecorator() != null) {
		  				obj = Class.forName(entityType.getDecorator()).newInstance();
		  				((IModelEntityDecorator) obj).setModelEntity(referenceEntity);
		  				referenceEntity = (IModelEntity) obj;
		  			}
		  		} else {
		  			// An unknown type id is reported on standard output, and the undecorated
		  			// placeholder is kept.
		  			System.out.println("Missing type for:" + referenceEntity.getTypeId());
		  		}
		  		if (referenceEntity instanceof IContextual){
		  			((IContextual)referenceEntity).setContextProvider(entityType.getContextProvider());
		  		}
		  		entities_project.put(referenceEntity.getOid(), referenceEntity);
		  	}
		  	modelManager.entities.put(project, entities_project);

	        Progress.setMinimum(0);
	        Progress.setMaximum(manifest_data.length - 1);
	
	  		for (int i = 0; i < manifest_data.length; i++) {
	  			Progress.setValue(i);
	  			oid = manifest_data[i][0];
	  			String path = manifest_data[i][2];
	  			IModelEntity entity = null;
	  			Object fromXML = null;
	  			try {
	  			entity = (IModelEntity) entities_project.get(oid);
	  			fromXML = decoder.toObject(((Resource) projectContext.lookup(path)).streamContent(), entity);
	  			
		  			// The decoded entity's type id is translated the same way and stored on the
		  			// placeholder when it maps.
		  			String lookup = decoder.decodeClassName(((IModelEntity) fromXML).getTypeId());
		  			if(lookup != null)	{	
		  				entity.setTypeId(lookup);
		  			}
	  			} catch (Throwable e) {
	  				log.error("Error decoding entity: " + oid);
	  				if (e instanceof ProjectException == false) {
		  				e = new ProjectException(ProjectException.UNABLE_TO_LOAD_DATA, ProjectException.ERROR_LOADING_PROJECT_FILE, manifest_data[i][2], e );
		  				((ProjectException)e).logException();
	  				}
	  				throw (ProjectException) e;
	  			}  			
	  			if (fromXML instanceof IModelEntity && fromXML instanceof IModelEntityDecorator == false ) {
	  				obj = null;
	  				entity = (IModelEntity) fromXML;
	  				entityType = modelManager.getEntityType(entity);
	  				if(entityType != null && entityType.getDecorator() != null) {
	  					try {
	  						obj = Class.forName(entityType.getDecorator()).newInstance();
	  						((IModelEntityDecorator) obj).setModelEntity(entity);
	  						entity = (IModelEntity)obj;
	  					} catch (Exception e) {
	  						if (e instanceof ProjectException == false) {
	  							e = new ProjectException(ProjectException.UNABLE_TO_LOAD_DATA, ProjectException.ERROR_LOADING_PROJECT_FILE, manifest_data[i][2], e );
	  							((ProjectException)e).logException();
	  						}
	  						throw (ProjectException) e;
	  					}
	  				}
	  				if (entity instanceof IContextual){
	  					((IContextual)entity).setContextProvider(entityType.getContextProvider());
	  				}
	  			}
	  			if(entity instanceof ILifecycle)
	  			{
	  				((ILifecycle)entity).init();
	  				// initedEntities collects the initialised entities but is not read later in
	  				// this method.
	  				initedEntities.add(entity);
	  			}
	  			entity.setProjectOid(project.getOid());
	  			// Entities loaded here are marked changed, so the next save rewrites every one of
	  			// their files.
	  			entity.setChanged();
	  			entities_project.put(entity.getOid(), entity);
	  		}}
			// Unlike the newer loader, a resume failure is logged and skipped rather than aborting
			// the open.
			List l = decoder.getResumeableObjects();
			int size = l.size();
			for(int i = 0; i < size; i++)
			{
				try {
					((IResumeable)l.get(i)).resume();
				} catch (Exception e) {
					log.error("Error resuming object.", e);
				}
			}
			try {
			// The three relationship maps are decoded with the launcher's class loader and stored
			// per project. If any of the files is missing, the cache is rebuilt from the entities
			// instead; maps already stored by then stay in place until the rebuild.
			ClassLoader loader = Lookup.get(Launcher.OID).getClass().getClassLoader();
			InputStream xml = openManagerResource(projectContext, "One-to-One.xml");
			Map xmldata = (Map)XCM.XCM.getObjectFromXmlByteArray(xml,loader);			
			modelManager.relationshipHelper.relationshipsOneToOne.put(project, xmldata);

			xml = openManagerResource(projectContext, "List.xml");
			xmldata = (Map)XCM.XCM.getObjectFromXmlByteArray(xml,loader);
			modelManager.relationshipHelper.relationshipsList.put(project, xmldata);

			xml = openManagerResource(projectContext, "Map.xml");
			xmldata = (Map)XCM.XCM.getObjectFromXmlByteArray(xml,loader);
			modelManager.relationshipHelper.relationshipsMap.put(project, xmldata);
			} catch (NamingException ne) {
				modelManager.rebuildRelationshipCache(project);
			}
			
		} catch(Throwable t) {
			if (t instanceof ProjectException) {
				throw (ProjectException)t;
			} else {
				ProjectException pe = new ProjectException(ProjectException.UNABLE_TO_LOAD_DATA, t);
				pe.logException();
				throw pe;
			}
		} finally {
			Progress.setValue(0);
			if(decoder != null) decoder.dispose();
			log.trace(" <- ModelManagerImpl.open()");
		}
	}

	/**
	 * Always a forward-slash path named by the oid; an entity with oid x1 maps to
	 * IModelEntity/x1.xml. Saving writes to this path and unbinding removes from it.
	 */
	protected String entityPath(IModelEntity entity) {
		return "IModelEntity/" + entity.getOid() + ".xml";
	}
	
	/**
	 * Iterates over a copy of the keys so that entries can be removed from the map during the
	 * loop. On a plain save, a deleted entity's file is unbound, ignoring failures, and its entry
	 * is removed. On saveAs both are kept and the entry is dropped later in saveEntities. shutdown
	 * is called on the unwrapped entity.
	 */
	protected void removeDeletedEntities (final IProject project, final boolean saveAs) {
		Context projectContext = project.getProjectContext();
		Map entities_project = (Map)modelManager.entities.get(project);
		List removeList = new ArrayList();
		removeList.addAll(entities_project.keySet());
		Iterator it = null;
		String oid = null;
		IModelEntity entity = null;
		for (it = removeList.iterator(); it.hasNext();) {
			oid = (String) it.next();
			entity = (IModelEntity) entities_project.get(oid);
			// Decorators are unwrapped, so the deleted flag is read from the inner entity.
			if(entity instanceof IModelEntityDecorator)
			{
				entity = ((IModelEntityDecorator)entity).getModelEntity();
			}
			if (entity.isDeleted() && ! saveAs) {
				try {
					projectContext.unbind(entityPath(entity)); 
				} catch (Exception e) {
					// already removed
				}
				entities_project.remove(oid);
			}
			if(entity instanceof ILifecycle && entity.isDeleted())
			{
				((ILifecycle)entity).shutdown();
			}
		}
	}	


	/**
	 * A project with no entity map is skipped.
	 */
	protected void setProjectOids(final IProject project) {  //do for each IModelEntity
		Map entities_project = (Map)modelManager.entities.get(project);
		if (entities_project != null) {
			Iterator i = entities_project.values().iterator();
			while (i.hasNext()) {
				IModelEntity entity = (IModelEntity) i.next();
				entity.setProjectOid(project.getOid());
			}
		}
	}
	
	/**
	 * Marking every entity changed makes the next save write all of their files.
	 */
	protected void markEntitiesChanged(final IProject project) {
		Map entities_project = (Map)modelManager.entities.get(project);
		if (entities_project != null) {
			Iterator i = entities_project.values().iterator();
			while (i.hasNext()) {
				IModelEntity entity = (IModelEntity) i.next();
				entity.setChanged();
			}
		}
	}

	/**
	 * Order matters: deleted entities are removed first, and on saveAs the project oids are
	 * restamped and everything is marked changed. A second pass then drops entries still marked
	 * deleted, which covers those saveAs kept. Errors are collected and thrown as one
	 * ProjectException after cleanup.
	 */
	protected void saveEntities(final IProject project, final boolean saveAs) throws ProjectException {
		log.trace("ModelManagerImpl.save()");
		Throwable throwable = null;
		XmlEncoder encoder = null;
		String[][] manifest_data = null;
		try {
			removeDeletedEntities(project, saveAs);
			if (saveAs) {
				setProjectOids(project);
				markEntitiesChanged(project);
			}
			Map entities_project = (Map)modelManager.entities.get(project);
			// drop entities that are still marked deleted
			Iterator iterator = entities_project.entrySet().iterator();
			Map.Entry entry = null;
			IModelEntity entity = null;
			while (iterator.hasNext()) {
				entry = (Map.Entry)iterator.next();
				entity = (IModelEntity) entry.getValue();
				if (entity.isDeleted() == true) {
					iterator.remove();
				}
			}
			if (entities_project.size() == 0) {
				log.trace("No Entities To Save");
			}

	        Progress.setMinimum(0);
	        // One step per remaining entity, advanced by increment at the top of each write pass.
	        Progress.setMaximum(entities_project.size());
	        Progress.setValue(0);
			
			Context projectContext  = project.getProjectContext();
			
			encoder = new XmlEncoder();
			// The encoder is reset before each encode, so every entity file is encoded
			// independently of the one before.
			encoder.setResetBeforeEncode(true);
			// Rows use the same oid, type id and path layout that the loaders read back.
			manifest_data = new String[entities_project.size()][3];

			byte[] xml = null;
			String path = null;
			String oid = null;
			int i = 0;
			iterator = entities_project.entrySet().iterator();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			while (iterator.hasNext()) {
		        Progress.increment();
				entry = (Map.Entry) iterator.next();
				oid = (String) entry.getKey();
				entity = (IModelEntity) entry.getValue();
				// Decorators are saved as their wrapped entity. On open they are wrapped again
				// from their type's decorator setting.
				if(entity instanceof IModelEntityDecorator)
				{
					entity = ((IModelEntityDecorator)entity).getModelEntity();
				}
				path = entityPath(entity);
				
				manifest_data[i][0] = entity.getOid();
				// A null oid is only logged; the manifest row keeps the null.
				if(entity.getOid() == null) {
					log.error("entity has a null oid");
					entity.getOid();
				}
				manifest_data[i][1] = entity.getTypeId();
				manifest_data[i][2] = path;
				if(path == null) {
					log.error("entity has a null path");
					entity.getOid();
				}

				// Changed entities are always written. Unchanged ones are written only when their
				// file lookup fails.
				boolean createNew = entity.isChanged();
				if (createNew == false) {
					// check for missing file, if it is not changed and is missing, then bind to disk
					try { 
						projectContext.lookup(manifest_data[i][2]); 
					} catch (Exception e) {
						createNew = true;
						log.trace("mm.saveHelper(): new entity was not marked as changed, file will be written");
					}
				}
				if (createNew == true) {
					if (log.isTraceEnabled()) {
						log.trace("writing project file: " + manifest_data[i][2]);
					}
					XMLPrinter.outputDocument(buffer, encoder.toXmlDocument(entity));
					// rebind replaces any existing file. The shared buffer is reset after each
					// write so documents do not run together.
					projectContext.rebind(manifest_data[i][2], new Resource(buffer.toByteArray()) );
					buffer.reset();
				}
				// Every saved entity ends up unchanged, whether or not its file was written in
				// this pass.
				entity.setUnchanged();
				i++;
			}
			buffer.close();
			try {
				// The manifest is written after all entity files. A failure here is recorded and
				// still reaches the caller as a ProjectException.
				xml = XCM.XCM.getXmlAsByteArray(manifest_data, getClass().getClassLoader());
				projectContext.rebind("IModelManager/Manifest.xml", new Resource( xml) );
			} catch (Throwable t) {
				log.error("Error saving project data", t);
				throwable = t;
			}
		} catch(Throwable t) {
			log.error("Error saving project data", t);
			throwable = t;
		} finally {
			if (encoder != null) encoder.dispose();
			Progress.setValue(0);
			manifest_data = null;
		}
		// The exception is raised only after the finally block, so the encoder is already disposed
		// and progress reset.
		if (throwable != null) {
			throw new ProjectException("Error saving model entities.", throwable);
		}
	}

	public void save(final IProject project) throws ProjectException {
		// A plain save unbinds deleted entity files and writes only changed or missing ones.
		saveEntities(project, false);
	}

	public void saveAs(final IProject project) throws ProjectException {
		// saveAs restamps project oids and writes every entity file, and it leaves the files of
		// deleted entities in place.
		saveEntities(project, true);
	}

}
