package com.ixleria.designer.platform.model.api;

import java.util.List;

/**
 * Base for decorators that hold nested elements, supplied by subclasses.
 */
public abstract class AbstractElementContainer extends EntityDecoratorAdapter
{
   /**
    * Get the elements contained by this container.
    *
    * @return the nested elements.
    */
   public abstract List getNestedElements();
}
