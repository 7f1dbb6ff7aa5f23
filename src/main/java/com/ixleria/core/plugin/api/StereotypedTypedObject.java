/*
 * TypedObject that also holds an optional list of stereotype strings, created on the first add or
 * set; with no list, isStereotype returns false.
 */
package com.ixleria.core.plugin.api;

import com.ixleria.beans.IStereotyped;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StereotypedTypedObject extends TypedObject  implements IStereotyped{

protected List stereotypes=null;

public StereotypedTypedObject(){
	super();
	}

public void addStereotype(String stereotype){
	if (stereotypes==null)stereotypes=new ArrayList();
	stereotypes.add(stereotype);
	}

public boolean isStereotype(String stereotype){
	if (stereotypes==null) return false;
	return stereotypes.contains(stereotype);
	}

public void setStereotypes(String commaSeparated){
	List list=null;
	// Splits on commas without trimming, so "a, b" gives "a" and " b"; null input leaves the
	// current list. The split is copied into an ArrayList because the list from Arrays.asList is
	// fixed in size and addStereotype must still append.
	if (commaSeparated!=null)stereotypes=new ArrayList(Arrays.asList(commaSeparated.split(",")));
	}

public void setStereotypes(List stereotypes){
	// The list is stored as given, so later changes the caller makes to it show up here.
	this.stereotypes=stereotypes;
	}

public List getStereotypes(){
	return stereotypes;
	}
}
