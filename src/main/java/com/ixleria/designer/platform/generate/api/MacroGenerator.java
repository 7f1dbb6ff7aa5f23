package com.ixleria.designer.platform.generate.api;

import com.ixleria.common.macro.impl.MacroManagerImpl;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.plugin.api.DefaultConfigurable;
import com.ixleria.io.FileCopier;
import com.ixleria.naming.IContextProvider;
import com.ixleria.naming.IContextual;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The MacroGenerator runs all its Macro processing through the 
 * MacroManager instance of the Platform.
 */
public class MacroGenerator extends DefaultConfigurable implements IGenerator, IContextual
{
  /** generation type of this generator */
  protected String typeId = null;
  
  /** macro that interates through the content to generate */
  protected String batchGenerateMacro = null;
  
  /** macro that builds a list of content to generate */
  protected String createContentListMacro = null;
  
  /** 
   * the context from which macro variables are obtained.  If not null 
   * this contextProvider is registered with the 
   * MacroManager using the macroScope that is used
   * to process the macros.  This allows the generator do get access
   * to the naming context of an object.
   */
  protected IContextProvider contextProvider = null;

  /** the Macro Manager used to process the macros */
  protected MacroManagerImpl mm = (MacroManagerImpl) Lookup.get("com.ixleria.common.macro.api.IMacroManager");
  
  /** the Generation Manager that provides Generators */
  protected IGenerationManager gm = (IGenerationManager)Lookup.get(IGenerationManager.OID);

  /** list of content that will be generated */
  protected List contentList = new ArrayList();
  
  /** output directory in which to write the output */
  protected String outputDirectory = null;

  /** the location of the generator module macro file */
  protected String macroFile = null;
  
  /**
   * These flags are static, so all MacroGenerator instances share them. While one is started,
   * start() returns at once on every other instance, and stop() on any instance changes the state
   * seen by all.
   */
  protected static volatile boolean started = false;
  protected static volatile boolean paused = false;
  protected static volatile Boolean stopped = Boolean.FALSE;

  protected Log log = LogFactory.getLog(this.getClass().getName()); 

  /**
   * If the makeBackup preference is true then copies the output location to
   * the backup location, into a timestamped folder if createTimestampedFolder
   * is true.
   */
  protected void makeBackup()
  {

    // load the generator preferences
    Map generatorPrefs = GenerationPreferences.getGeneratorPreferences(this.typeId);


    // Adding "" turns a missing value into "null" and a Boolean into its text, so both stored
    // strings and Booleans are accepted. A missing key means no backup.
    if ("true".equalsIgnoreCase(generatorPrefs.get(GenerationPreferences.MAKE_BACKUP) + ""))
    {
      // start with the user specified backup path
      String backupPath = (String) generatorPrefs.get(GenerationPreferences.BACKUP_LOCATION);

      // if we are to create a timstamped folder for the backup
      if ("true".equalsIgnoreCase(generatorPrefs.get(GenerationPreferences.CREATE_TIMESTAMP_FOLDER) + ""))
      {
        // get the date and format it to use as a backup folder name
        Date now = new Date();
        // "kk" is the 1 to 24 hour, so 14:05:09 gives "14-05-09" in the time part and the midnight
        // hour prints as 24. The folder is unique only to the second.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_kk-mm-ss");
        String folderName = formatter.format(now);
        backupPath = backupPath + "/" + folderName;
      }

      // getGeneratorPreferences() fills a default output location when none is saved.
      String outputPath = (String)generatorPrefs.get(GenerationPreferences.OUTPUT_LOCATION);

      // copy the files
      try
      {

        // if generation output directory does not exist then do nothing
        if(!new File(outputPath).exists())
          return;

      }catch(Exception e){}

      // create the output directory if necessary
      try
      {
        // make sure folder exists
        File outputDir = new File(outputPath);

        if (outputDir.exists() == false)
          outputDir.mkdirs();
      } 
      catch (Exception e)
      {
      }

      // create the backup directory if necessary
      try
      {
        // make sure folder exists
        File backUpDir = new File(backupPath);
        // A failed mkdirs is silent. The copy below then reports the failure.
        if (backUpDir.exists() == false)
          backUpDir.mkdirs();
      } 
      catch (Exception e)
      {
      }

      // now copy directory
      try
      {
        // Copies the whole output tree into the backup path. Errors are printed, and generation
        // continues without a backup.
        FileCopier.copyDirectory(outputPath, backupPath);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
	 * Start this generator.
	 */
  public void start()
  {
    // if generator is already running
    if (started == true)
    {
      // Returns silently. No events fire and doStop() is not called, so a running generation is
      // left untouched.
      return;
    }

    log.trace("start()");
    synchronized (MacroGenerator.class)
    {
      if (started == true)
        return;
      // done here, because the two methods right after the synchronize are not really
      // part of this method and they use the two variables used here!
      stopped = Boolean.FALSE; // done right here to prevent problems with the stop() method!!
      started = true;
    }

    // this is kind of the identifier for contextProvider to add itself
    // to the macroManager
    String macroScope =  System.currentTimeMillis() + ".generator";

    // Every Throwable below is logged, not rethrown. The finally block still resets the scope and
    // calls doStop(), so listeners get generatorStopped even after a failure.
    try
    {
      // first make backup of generator content
      makeBackup();

      // run the generation preprocessing macro this should be the macro
      // that runs the other macros - StartProject, Project, ModuleList...
      this.contentList = new ArrayList();

      // register the contextProvider (if any) with the macro manager
      // if null then allow macroManager / macro code to find and register
      // a contextProvier when context is required.
      this.mm.registerScope(macroScope, this.getContextProvider());
      
      // setup the scope with a variable 'generator' that points to the 
      // IGenerator implementation that is running this macro.
      Map scopeVars = new HashMap();
      // Macros reach the generator through "generator" to call addGeneratedContent().
      // "preferences" is the cached map itself, so macro changes reach the cache.
      scopeVars.put("generator", this);
      scopeVars.put("generationManager", gm);
      scopeVars.put("preferences", GenerationPreferences.getGeneratorPreferences(typeId));
      
      // first evaluate the createContentListMacro
      if (this.createContentListMacro != null)
      {
          // createContentListMacro takes precedence over macroFile.
          this.mm.evaluate(this.createContentListMacro, macroScope, scopeVars);
      }
      // more likely there is a Author Defined file Module inside the macro scope
      // that needs to be evaluated and called.
      else if (this.macroFile != null)
      {
        // first evaluate the file into the macro scope
        this.mm.evaluate(this.macroFile, macroScope, scopeVars);
        // now call the method on that file
        this.mm.call("generateContentList", new Object[]{}, macroScope);
      }

      // now that the macro is called and content list built,
      // fire the strt generation event to notify all listeners
      this.gm.fireGeneratorStarted(this);

      // if there is a generateConent macro then evaluate it
      if (this.batchGenerateMacro != null)
      {
          // batchGenerateMacro takes precedence over macroFile. Macro code reaches the content
          // list through the "generator" variable.
          this.mm.evaluate(this.batchGenerateMacro, macroScope, scopeVars);
      }
      else if (this.macroFile != null)
      {
        // The macro file is evaluated a second time into the same scope before "generate" is
        // called.
        this.mm.evaluate(this.macroFile, macroScope, scopeVars);
        // now call the method on that file
        this.mm.call("generate", new Object[]{}, macroScope);
      }
    }
    catch ( Throwable e )
    {
      log.error("Generation failed", e);
      // The finally block still runs after this return.
      return;
    }
    finally
    {
      // reset the macro scope
      this.mm.resetScope(macroScope);
      
      // now notiy the design that we are stopped.
      this.doStop();
    }
  }

  /**
	 * Pause this generator.
	 */
  public synchronized void pause()
  {
    log.trace("pause()");
    paused = true;
  }


  /**
	 * Unpause this generator.
	 */
  public synchronized void unpause()
  {
    log.trace("unpause()");
    paused = false;
  }


  /**
	 * Stop this generator.
	 */
  public synchronized void stop()
  {
    log.trace("stop()");
    // Only sets flags. The running macros must poll isStopped(), and no event fires and the list
    // is not cleared until doStop().
    started = false;
    stopped = Boolean.TRUE;
    log.trace("  stopped = " + stopped);
  }

  /**
   * After this, contentList is null, so addGeneratedContent() fails until start() or
   * generateContentList() creates a new list. Copies already returned by getContentList() are not
   * affected by the clear.
   */
  protected synchronized void doStop()
  {
    log.trace("doStop()");
    started = false;
    stopped = Boolean.TRUE;

    if (this.contentList != null)
    {
      this.contentList.clear();
    }
    this.contentList = null;

    this.gm.fireGeneratorStopped(this);
  }

  /**
   * Gets the list of GeneratedContent objects which will be or have been
   * generated by this Generator.
   *
   * @return list of GeneratedContent.
   */
  public List getContentList()
  { 
    // A null or empty list triggers a full macro run on every call. A non-empty list is returned
    // as a copy.
    if (this.contentList == null || this.contentList.size() == 0)
        return generateContentList();
    else
        return new ArrayList(this.contentList); 
  }
  
  /**
   * Uses its own scope. It makes no backup and fires no events. Exceptions are logged, and
   * whatever was added before the failure is returned.
   */
  protected List generateContentList()
  {
    // this is kind of the identifier for contextProvider to add itself
    // to the macroManager
    String macroScope = System.currentTimeMillis() + ".generator";
    try
    {
      // run the generation preprocessing macro this should be the macro
      // that runs the other macros - StartProject, Project, ModuleList...
      this.contentList = new ArrayList();
      // register the contextProvider (if any) with the macro manager
      // if null then allow macroManager / macro code to find and register
      // a contextProvier when context is required.
      this.mm.registerScope(macroScope, this.getContextProvider());
      // setup the scope with a referrence to this generator
      Map scopeVars = new HashMap();
      scopeVars.put("generator", this);
      scopeVars.put("generationManager", gm);
      scopeVars.put("preferences", GenerationPreferences.getGeneratorPreferences(typeId));
      // first evaluate the createContentListMacro
      if (this.createContentListMacro != null)
      {
        this.mm.evaluate(this.createContentListMacro, macroScope,scopeVars);
      }
      // more likely there is a Author Defined file Module inside the macro scope
      // that needs to be evaluated and called.
      else if (this.macroFile != null)
      {
        // first evaluate the file into the macro scope
        this.mm.evaluate(this.macroFile, macroScope,scopeVars);
        // now call the method on that file
        this.mm.call("generateContentList", new Object[]{}, macroScope);
      }
    }
    catch ( Exception e )
    {
      log.error("Generating the content list failed", e);
    }
    finally
    {
      // reset the macro scope
      this.mm.resetScope(macroScope);
    }
    
    // Returns the live list, not a copy.
    return this.contentList;
  }

  /**
   * Adds a piece of content to the list which the generator will create.
   *
   * @param content that will be generated.
   */
  public void addGeneratedContent(GeneratedContent content)
  { 
    // Called from macros through the "generator" scope variable while the list is being built.
    this.contentList.add(content); 
    
  }

  /**
   * Gets the macro that was set as the generate macro for this generator
   *
   * @return macro that was set as the generate macro for this generator
   */
  public String getBatchGenerateMacro()
  { return this.batchGenerateMacro; }

  /**
   * Gets the context provider to register with the Macro Manager for this
   * generator.
   *
   * @return context provider to register with the Macro Manage for this generator
   */
  public IContextProvider getContextProvider()
  { return this.contextProvider; }

  /**
   * Gets the macro that populates the List of GeneratedContent for this 
   * generator.
   *
   * @return macro that populates the list of GeneratedContent
   */
  public String getCreateContentListMacro()
  { return this.createContentListMacro; }

  /**
   * Sets the batch generation macro to macro that will run through the
   * List of GeneratedContent and generate each element.
   *
   * @param batchGenerateMacro to run to generate all the content.
   */
  public void setBatchGenerateMacro(String batchGenerateMacro)
  { this.batchGenerateMacro = batchGenerateMacro; }

  /** 
   * Sets the context provider to use to provider contextual information for
   * the generator
   *
   * @param contextProvider to register with the macro manager.
   */
  public void setContextProvider(IContextProvider contextProvider)
  { this.contextProvider = contextProvider; }

  /**
   * Sets the createContentListMacro macro that is called to create the 
   * list of content for this generator to generate.  The list kept by the
   * available through the getContentList() and is iterated over by the
   * macro set at the batch generate macro.
   *
   * @param createContentListMacro to set.
   */
  public void setCreateContentListMacro(String createContentListMacro)
  { this.createContentListMacro = createContentListMacro; }

  /**
	 * Returns true if this Generator is paused.
	 *
	 * @return true if paused
	 */
  public synchronized boolean isPaused()
  {
    return paused;
  }

  /**
	 * Returns true if this Generator is started.
	 *
	 * @return true if started
	 */
  public synchronized boolean isStarted()
  {
    return started;
  }

  /**
	 * Returns true if this Generator is stopped.
	 *
	 * @return true if stopped
	 */
  public synchronized boolean isStopped()
  {
    log.trace("isStopped():" + stopped);
    // Auto-unboxes the shared Boolean.
    return stopped;
  }

  public String getTypeId()
  {
    return this.typeId;
  }

  public void setTypeId(String typeId)
  {
    this.typeId = typeId;
  }

  public String getOutputLocation()
  {
    return this.outputDirectory;
  }
  
  public void setOutputLocation(String outputDirectory)
  {
    this.outputDirectory = outputDirectory;
  }
  
  /**
   * @return Returns the macroFile.
   */
  public String getMacroFile()
  {
    return this.macroFile;
  }

  /**
   * @param macroFile The macroFile to set.
   */
  public void setMacroFile(String macroFile)
  {
    this.macroFile = macroFile;
  }
}
