package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.designer.platform.diagram.api.layer.Layer;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;

/**
 * Sets one property of a Fig or a Layer. It is run through the command manager with the
 * parameters "bean", "propertyName" and "value"; the value is written with the bean's
 * doSetProperty, since setProperty would run this command again. The old value is kept for
 * undoIt.
 */
public class CmdSetProperty extends Cmd {

    protected Object bean = null;
    protected String propertyName = null;
    protected Object value = null;
    protected Object oldValue = null;

    public CmdSetProperty() {
        super("SetProperty");
    }

    public void doIt() {
        if (_args != null) {
            bean = _args.get("bean");
            propertyName = (String) _args.get("propertyName");
            value = _args.get("value");
        }
        if (bean instanceof Fig) {
            oldValue = ((Fig) bean).getProperty(propertyName);
        } else if (bean instanceof Layer) {
            oldValue = ((Layer) bean).getProperty(propertyName);
        }
        write(value, oldValue);
    }

    /**
     * Writes the old value back.
     */
    public void undoIt() {
        write(oldValue, value);
    }

    protected void write(Object newValue, Object previous) {
        if (bean instanceof Fig) {
            ((Fig) bean).doSetProperty(propertyName, newValue);
            ((Fig) bean).firePropertyChanged(propertyName, previous, newValue);
        } else if (bean instanceof Layer) {
            ((Layer) bean).doSetProperty(propertyName, newValue);
            ((Layer) bean).refreshEditors();
        }
    }
}
