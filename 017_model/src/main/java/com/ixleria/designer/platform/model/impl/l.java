package com.ixleria.designer.platform.model.impl;

/**
 * The model entity codec under the name its callers use for <code>ENTITY_REF_TAG</code>; see
 * {@link ModelEntityCodec}.
 */
public class l extends ModelEntityCodec {
}
