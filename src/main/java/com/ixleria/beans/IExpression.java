package com.ixleria.beans;

/**
 * A condition evaluated against an object.
 */
public interface IExpression {

	/**
	 * @param object the object to test, may be null
	 * @return the result of the condition
	 */
	public boolean evaluate(Object object);
}
