package com.ixleria.designer.platform.generate.api;

/**
 * Fast access to the GenerationManager.
 */
public class GM
{
  
  /** The IGenerationManager interface to the GenerationSystem */
  public static IGenerationManager GM=null;

}
