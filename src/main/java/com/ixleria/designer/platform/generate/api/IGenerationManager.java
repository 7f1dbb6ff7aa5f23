package com.ixleria.designer.platform.generate.api;

import com.ixleria.core.module.api.IConfigurableModule;

import java.util.List;

/** 
 * IGenerationManager defines an interface for using the GenerationManager
 * provides IGenerators to the Designer platform and to the Generation
 * subsystem.  Other classes should use this interface instead of the
 * concrete type.
 */
public interface IGenerationManager extends IConfigurableModule
{
  /** The Directory lookup OID for the IGenerationManager */
  public static final String OID = "com.ixleria.designer.platform.generate.api.IGenerationManager";

	/**
	 * An event fired by a generator type implementing class after adding itself
	 * to the GenerationManager.  Allows the Platform to notify other listeners
	 * through the GAM that addGeneratorType() has been called and that the new
	 * IGenerator has been added.
	 */
	public static final String ADD_GENERATOR_TYPE = OID + ".addGeneratorType";

	/**
	 * An event fired by the GenerationListenerModule after adding itself
	 * to the GenerationSubsystem.  Allows the Platform to notify other listeners
	 * through the GAM that addGenerationListener() has been called and that the 
   * new IGenerationListener has been added.
	 */
	public static final String ADD_GENERATION_LISTENER = OID + ".addGenerationListener";

  /**
   * Gets a list containing all the generator types in the system.
   *
   * @return list containing all the generator types 
   */
  public List getGeneratorTypes();

  /**
   * Returns the GeneratorType for the specified generator type.
   *
   * @return GeneratorType for the specified generator type.  null if the
   *         type is not found.
   */
  public GeneratorType getGeneratorType(String type);

  /**
   * Gets or creates the IGenerator for the specified generator type.
   *
   * @param type of generator to find
   * @return IGenerator of the specified typ.e
   */
  public IGenerator getGenerator(String type);

  /**
   * Gets or creates the IGenerator for the specified generator type and 
   * context key.
	 *
   * @param type of generator to find
   * @param contextKey to get the generator from
   * @return IGenerator of the specified type.
   */
  public IGenerator getGenerator(String type, String contextKey);

  /**
   * Disposes the generator with the specified id.
   *
   * @param generatorId for the generator to dispose.
   */
  public void disposeGenerator(String generatorId);

  /**
   * Disposes the given generator
   *
   * @param generator a initialized generator
   */
  public void disposeGenerator(IGenerator generator);

  /**
   * Adds a IGenerationListener.  The listener will begin to receive
   * notifications of the IGenerationEvents.
   *
   * @param listener to add to the manager.
   */
  public void addGenerationListener(IGenerationListener listener);

  /**
   * Remove an IGenerationListener.  The listener will be removed from
   * the interested list of listeners.
   * 
   * @param listener to remove
   */
  public void removeGenerationListener(IGenerationListener listener);
  
  /**
   * Fires the generatorWillBeRun event to all interested listeners.
   *
   * @param generator to run
   * @return if generation should proceed
   */
  public int fireGeneratorWillBeRun(IGenerator generator);

  /**
   * Fires the generatorHasBeenRun event to all interested listeners.
   *
   * @param generator to run
   * @return if generation should proceed
   */
  public int fireGeneratorHasBeenRun(IGenerator generator);
  
  /**
   * Fires generatorStarted to the listeners. MacroGenerator.start() calls it after the content
   * list has been built and before the generate macro runs, so listeners can read the list through
   * getContentList(). The returned int is ignored there.
   */
  public int fireGeneratorStarted(IGenerator generator);

  /**
   * Fires generatorStopped to the listeners. MacroGenerator calls it from doStop() after the
   * content list has been cleared and set to null, so a listener calling getContentList() there
   * triggers a new list build. Every start() that gets past its already-started check ends here,
   * including failed runs.
   */
  public int fireGeneratorStopped(IGenerator generator);

  /**
   * Fires the contentWillBeGenerated event to all interested listeners.
   *
   * @param content that will be generated
   * @return if generation should proceed
   */
  public int fireContentWillBeGenerated(GeneratedContent content);

  /**
   * Fires the contentHasBeenGenerated event to all interested listeners.
   *
   * @param content that will be generated
   * @return if generation should proceed
   */
  public int fireContentHasBeenGenerated(GeneratedContent content);

}
