/*
 * Boolean expression that returns a settable value, true by default; evaluate always delegates to
 * doEvaluate, which subclasses override to compute their own result.
 */
package com.ixleria.core.plugin.api;

import com.ixleria.beans.IExpression;

public class ConfigurableExpression  extends DefaultConfigurable implements IExpression{

protected boolean value=true;

public boolean evaluate(Object object){
	return doEvaluate(object);
	}

public boolean doEvaluate(Object object){
	return value;
	}

public void setValue(boolean value){
	this.value=value;
	}
}
