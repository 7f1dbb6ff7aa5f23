/*
 * Expression whose value is the selected state of the ISelectable registered in Lookup under
 * selectableOid; the evaluated object is ignored.
 */
package com.ixleria.core.plugin.api;

import com.ixleria.beans.ISelectable;
import com.ixleria.core.directory.Lookup;

public class SelectableIsSelectedConfigurableExpression  extends ConfigurableExpression{

protected String selectableOid=null;

public SelectableIsSelectedConfigurableExpression(){
    super();
}

public boolean doEvaluate(Object object){
    // Any exception, such as a null or non-ISelectable entry, prints the oid to standard error and
    // yields false.
    try{
        return ((ISelectable)Lookup.get(selectableOid)).isSelected();
    }catch(Exception ex){
        System.err.println("Error evaluating selectable: "+selectableOid);
    }
  return false;
}

public String getSelectableOid() {
    return selectableOid;
  }

public void setSelectableOid(String selectableOid) {
    this.selectableOid = selectableOid;
  }
}
