package com.ixleria.designer.platform.generate.api;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.io.FileUtils;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;
import com.ixleria.workspace.project.api.ProjectAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the cartridge specific preferences for the Designer's Generation
 * Subsystem to use while generating content.  Every time a Generator
 * goes to generate content it calls this class to find every frame
 * specific generation preferences.  A preference map must look like this:
 * 
 * <p>
 * <pre>
 *    key                           value
 *    -------------------------------------------------
 *    acme.cart                     Map (gen prefs for this gen type)
 *      outputLocation               String
 *      backupLocation               String
 *      overwrite                    Map (contentName to writePreference )
 *	overwrite                                     String
 *	ifNotExist                                    String
 *        doNotGenerate                                 String
 *    rage.cart                     Map (gen prefs for this gen type)
 *      outputLocation               String
 *      backupLocation               String
 *      writePreference              Map (contentName to writePreference )
 * </pre>
 * </p>
 */

public class GenerationPreferences extends ProjectAdapter
{
  // constants
  public static final String OUTPUT_LOCATION = "outputLocation";
  /**
   * Keys of a generator type's preference map, next to outputLocation.
   */
  public static final String BACKUP_LOCATION = "backupLocation";
  public static final String MAKE_BACKUP = "makeBackup";
  public static final String CREATE_TIMESTAMP_FOLDER = "createTimestampedFolder";
  /**
   * OVERWRITE, IF_NOT_EXIST and DO_NOT_GENERATE are the stored write-preference keys.
   * WRITE_PREFERENCES maps each one to its display name.
   */
  public static final String OVERWRITE = "overwrite";
  public static final String IF_NOT_EXIST = "ifNotExist";
  public static final String DO_NOT_GENERATE = "doNotGenerate";

  // preference values
  public static final Map WRITE_PREFERENCES = new HashMap();

  /**
   * Same display names as the WRITE_PREFERENCES values, in a fixed order. Keep the two in step.
   */
  public static String[] OPTIONS = new String[] { "Overwrite", "If Not Exist", "Do Not Generate"};

  // locals
  public static Map allGenerationPreferences = new HashMap();

  static
  {

    WRITE_PREFERENCES.put(OVERWRITE, "Overwrite");
    WRITE_PREFERENCES.put(IF_NOT_EXIST, "If Not Exist");
    WRITE_PREFERENCES.put(DO_NOT_GENERATE, "Do Not Generate");

  }

  public GenerationPreferences()
  {

  }

  /**
   * Returns null for a key that is not a write preference.
   */
  public static String getWritePreferenceName(String type)
  {
    return (String) WRITE_PREFERENCES.get(type);
  }

  /**
   * Reverse lookup from display name to key. A value that matches no display name is returned
   * unchanged, so passing a key back in yields that key.
   */
  public static String getWritePrefereneKey(String value)
  {
    String key = null;
    for (Iterator iter = WRITE_PREFERENCES.keySet().iterator(); iter.hasNext();)
    {
      key = (String) iter.next();
      if (((String) WRITE_PREFERENCES.get(key)).equals(value))
        return key; 
    }
    return value;
  }

  /**
   * Gets the generator specific
   *
   * @param generatorTypeId for which preferences are to be loaded
   * @return map of preferences.
   */
  public static Map getGeneratorPreferences(String generatorTypeId)
  {
    // The generator type returned below is not used. A missing type does not stop the defaults
    // being filled in.
    IGenerationManager gm=(IGenerationManager)Lookup.get(IGenerationManager.OID);
    IResourceManager rm=(IResourceManager)Lookup.get("com.ixleria.core.resource.api.IResourceManager"); 
    IProjectManager pm=(IProjectManager)Lookup.get("com.ixleria.workspace.project.api.IProjectManager");

    // The project is put into default paths through its string form, so a null project gives
    // "null" in the path.
    IProject currentProject = pm.getCurrentProject();

    // look up the generator type
    gm.getGeneratorType(generatorTypeId);

    // load the preferences for this generator type
    Map projectPreferences = getProjectGenerationPreferences();
    Map typeGenPreferences = (projectPreferences == null) ? null : (Map) projectPreferences.get(generatorTypeId);
    // An existing map is the cached one, so the defaults added below change the cache directly. A
    // new map is only cached once saveGeneratorPreferences() stores it.
    if (typeGenPreferences == null)
      typeGenPreferences = new HashMap();

    // set the generator type for later identification
    if (typeGenPreferences.get("generatorTypeId") == null)
      typeGenPreferences.put("generatorTypeId", generatorTypeId);

    // if the output location is not saved in the preferences use the resource's
    // outputLocation, otherwise the generator's name, below the project folder
    if (!typeGenPreferences.containsKey(OUTPUT_LOCATION))
    {
      // Example: type "acme.cart" with resource "acme.cart.outputLocation" set to "java" and a
      // project printing as "demo" gives the canonical form of "output/demo/java". On an exception
      // the key stays absent, and the next call tries again.
      try {
      	if(rm.containsKey(generatorTypeId + ".outputLocation"))
				{
          Object outputLocationObject = rm.getString(generatorTypeId + ".outputLocation", new Object[0]);
					typeGenPreferences.put(OUTPUT_LOCATION, 
                                 FileUtils.getCanonicalPath("output/" + 
                                 currentProject + "/" + outputLocationObject));
				}
				else
				{
          String outputLocationName = rm.getString(generatorTypeId + ".name", new Object[0]);
					typeGenPreferences.put(OUTPUT_LOCATION, FileUtils.getCanonicalPath("output/" +  
					currentProject + "/" + outputLocationName));
				}
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    // if the backup location is not saved in the preferences use the resource's
    // outputLocation, otherwise the generator's name, below the project folder
    if (!typeGenPreferences.containsKey(BACKUP_LOCATION))
    {
			// Same resource lookup as the output location, but rooted at "backups/".
			// File.getCanonicalPath resolves it against the working directory.
			try{
				if(rm.containsKey(generatorTypeId + ".outputLocation"))
				{
          Object outputLocationObject = rm.getString(generatorTypeId + ".outputLocation", new Object[0]);
					typeGenPreferences.put(BACKUP_LOCATION, 
                                 new File("backups/" + currentProject + "/" + 
                                 outputLocationObject).getCanonicalPath());
				}
				else
				{
          String outputLocationName = rm.getString(generatorTypeId + ".name", new Object[0]);
					typeGenPreferences.put(BACKUP_LOCATION, new File("backups/" + 
                                 currentProject + "/" + outputLocationName).getCanonicalPath());
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
    }

    // return the preferences
    return typeGenPreferences;
  }

  /**
   * Preferences are cached per project and loaded once from the workspace set
   * "generationPreferences". Returns null when no project is current.
   */
  private static Map getProjectGenerationPreferences()
  {
    IProjectManager pm=(IProjectManager)Lookup.get("com.ixleria.workspace.project.api.IProjectManager");
    IProject currentProject = pm.getCurrentProject();

    Map prefs = null;
    if (currentProject != null)
    {
      prefs = (Map) allGenerationPreferences.get(currentProject);
      if (prefs == null)
      {
        prefs = (Map) currentProject.getWorkspacePreferenceSet("generationPreferences");
        if (prefs == null)
          prefs = new HashMap();
        allGenerationPreferences.put(currentProject, prefs);
      }
    }
    return prefs;
  }

  /**
   * Saves the preferences for the specified generator type.
   *
   * @param generatorTypeId
   * @param newTypePreferences
   */
  public static void saveGeneratorPreferences(String generatorTypeId, Map newTypePreferences)
  {
    // get the project preferences
    Map preferences = getProjectGenerationPreferences();
    if (preferences == null)
      return;

    // get the type preferences
    Map typePreferences = (Map) preferences.get(generatorTypeId);
    
    // merge into the existing type preferences
    if (typePreferences != null)
    {
      // Keys in the new map overwrite existing ones, and others are kept. The stored map, not the
      // argument, stays in the cache.
      typePreferences.putAll(newTypePreferences);
      newTypePreferences = typePreferences;
    }
  
    // if not found create it
    preferences.put(generatorTypeId, newTypePreferences);
  }

  public static void saveAllProjectGenerationPreferences()
  {
    // get the project preferences
    Map prefs = getProjectGenerationPreferences();
    // Nothing is written when the cache is empty. Until this runs, changes live only in memory.
    if ((prefs != null) && (prefs.size() > 0))
    {
      IProjectManager pm=(IProjectManager)Lookup.get("com.ixleria.workspace.project.api.IProjectManager");
      IProject currentProject = pm.getCurrentProject();
      currentProject.saveWorkspacePreferenceSet("generationPreferences", prefs);
    }
  }

  /** Release the generation preferences for this project */
  public static void releaseProjectGenerationPreferences(IProject project)
  {
    // Unsaved changes for the project are dropped. The next access reloads from the workspace
    // preference set.
    allGenerationPreferences.remove(project);
  }

  /** 
   * Releases the generation preferences of the closed project.
   */
  public void projectHasBeenClosed(IProject project)
  {
    releaseProjectGenerationPreferences(project);
  }
}
