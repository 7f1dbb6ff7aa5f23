package com.ixleria.designer.platform.generate.api;

import com.ixleria.core.plugin.api.TypedObject;

/**
 * <code>GeneratorType</code> defines the type for this Generator.
 */
public class GeneratorType extends TypedObject
{
}
