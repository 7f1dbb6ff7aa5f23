package com.ixleria.designer.platform.generate.api;

import com.ixleria.core.application.api.VetoException;

/**
 * <code>IGenerationListener</code> defines an interface for receiving
 * notifications about generation events.
 */
public interface IGenerationListener
{

  /**
   * Called before a Generator will attempt to generate content.  This
   * method can optionally veto the generation by throwing a VetoException.
   *
   * @param generator that will be run
   */
  public void generatorWillBeRun(IGenerator generator)  
  throws VetoException;

  /**
   * Called when a Generator has been completely run.
   *
   * @param generator that was run.
   */
  public void generatorHasBeenRun(IGenerator generator);

  /**
   * Called when a Generator first starts to generate.
   *
   * @param generator that will be run
   */
  public void generatorStarted(IGenerator generator);

  /**
   * Called when a Generator has been stopped.
   *
   * @param generator that was run.
   */
  public void generatorStopped(IGenerator generator);

  /**
   * Called before a Generator will generate the content.  This method can
   * optionally veto the genertion by throwing a VetoException.
   * 
   * @param content which is to be generated
   */
  public void contentWillBeGenerated(GeneratedContent content)  
  throws VetoException;

  /**
   * Called after a Generator has generated the content. 
   *
   * @param content which will be run
   */
  public void contentHasBeenGenerated(GeneratedContent content);

}
