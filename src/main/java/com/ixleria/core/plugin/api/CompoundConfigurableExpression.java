/*
 * Combines up to two child expressions into one boolean test under AND, OR or NOT mode, chosen
 * through doAnd, doOr, doNot or setMode. addExpression and setExpression fill expression1 first
 * and then expression2. doEvaluate asks both children through getValue, where a missing child
 * counts as true and a child that throws counts as false, and then applies the mode. Property
 * change listeners are passed on to any child that is itself a ConfigurableExpression.
 */
package com.ixleria.core.plugin.api;

import com.ixleria.beans.IExpression;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CompoundConfigurableExpression extends ConfigurableExpression{

public final static int AND=0;
public final static int OR=1;
public final static int NOT=2;

protected int mode=AND;
protected List expressions=new ArrayList();
protected IExpression expression1;
protected IExpression expression2;

protected Log log = LogFactory.getLog(getClass().getName());

public CompoundConfigurableExpression(){
	super();
	}

/**
 * Delegates to addExpression, so this setter appends to the next free slot instead of replacing a
 * single expression.
 */
public void setExpression(IExpression expression){
	addExpression(expression);
	}

public void addExpression(IExpression expression){
	if (log.isTraceEnabled()) log.trace("addExpression("+expression+")");
	// The first slot is filled only while it is null; after that every call overwrites the second
	// slot, so adding A, B and C leaves A and C.
	if (expression1==null)expression1=expression;
	else  expression2=expression;
	}

public void doAnd(){
	if (log.isTraceEnabled()) log.trace("setAnd()");
	mode=AND;
	}

public void doOr(){
	if (log.isTraceEnabled()) log.trace("setOr()");
	mode=OR;
	}

public void doNot(){
	if (log.isTraceEnabled()) log.trace("setNot()");
	mode=NOT;
	}

public boolean doEvaluate(Object object){
	if (log.isTraceEnabled()) log.trace("doEvaluate("+object+")");
	// Both children are evaluated on every call, even in NOT mode or when the first result already
	// decides AND or OR.
	boolean bool1=getValue(expression1,object);
	boolean bool2=getValue(expression2,object);
	boolean ret=false;
	// A mode other than 0, 1 or 2 matches no case and leaves the result false.
	switch(mode){
		case AND:ret=bool1&&bool2;
		break;
		case OR:ret=bool1||bool2;
		break;
		// NOT looks only at expression1 and ignores expression2; with no expression1 set the
		// result is false, because the missing child counts as true.
		case NOT:ret=!bool1;
		}
	if (log.isTraceEnabled()){
		switch(mode){
	case AND:log.trace("  - mode = AND");
	break;
	case OR:log.trace("  - mode = OR");
	break;
	case NOT:log.trace("  - mode = NOT");
			}
		log.trace("  - expression1="+expression1);
		log.trace("  - bool1="+bool1);
		log.trace("  - expression2="+expression2);
		log.trace("  - bool2="+bool2);
		log.trace("<- "+ret);
		}
	return ret;
	}

protected boolean getValue(IExpression expression, Object object){
	try{
		// A missing child counts as true, so AND with one child returns that child's result, while
		// OR with a missing child is always true.
		if (expression==null) return true; 
		return expression.evaluate(object);
		}catch(Exception ex){
			return false;
			}
	}

public void addPropertyChangeListener(PropertyChangeListener listener){
	// Only children that are ConfigurableExpression receive the listener; any other child gets
	// nothing.
	if (expression1 instanceof ConfigurableExpression)
		((ConfigurableExpression)expression1).addPropertyChangeListener(listener);
	if (expression2 instanceof ConfigurableExpression)
		((ConfigurableExpression)expression2).addPropertyChangeListener(listener);
	}

public void removePropertyChangeListener(PropertyChangeListener listener){
	if (expression1 instanceof ConfigurableExpression)
		((ConfigurableExpression)expression1).removePropertyChangeListener(listener);
	if (expression2 instanceof ConfigurableExpression)
		((ConfigurableExpression)expression2).removePropertyChangeListener(listener);
	}

public IExpression getExpression1(){
	return expression1;
	}

public IExpression getExpression2(){
	return expression2;
	}

public int getMode(){
	return mode;
	}

public void setExpression1(IExpression expression1){
	this.expression1=expression1;
	}

public void setExpression2(IExpression expression2){
	this.expression2=expression2;
	}

public void setMode(int mode){
	this.mode=mode;
	}
}
