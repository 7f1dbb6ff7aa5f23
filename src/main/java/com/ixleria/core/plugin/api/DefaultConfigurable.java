/*
 * Configuration bean that saves and restores its properties map as XML in a settings naming
 * context. The context comes from getContextProvider through ContextManager, and the entry name
 * comes from getFileName. saveProperties wraps the map from getProperties in a one-element list,
 * encodes it with XCM using xmlCodecLibraryName and rebinds it. restoreProperties looks the entry
 * up, decodes it with an XmlDecoder set to the same library and passes element 0 to setProperties.
 * Failures are logged or printed and never thrown.
 */
package com.ixleria.core.plugin.api;

import com.ixleria.beans.IIdentifiable;
import com.ixleria.beans.ReflectiveBean;
import com.ixleria.core.xmlcodec.api.XCM;
import com.ixleria.core.xmlcodec.impl.XmlDecoder;
import com.ixleria.logging.LogUtils;
import com.ixleria.naming.ContextManager;
import com.ixleria.naming.IContextProvider;
import com.ixleria.naming.IContextual;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.naming.resources.Resource;

public class DefaultConfigurable extends ReflectiveBean implements IContextual, Cloneable{

protected IContextProvider contextProvider=null;
protected String macroScope=null;

/** Name of the xmlCodec to be used by this class
 */
protected String xmlCodecLibraryName=null;

public DefaultConfigurable(){
    }

public DefaultConfigurable(Object objectToConfigure){
    super(objectToConfigure);
}

public Object clone()
        throws CloneNotSupportedException {
        return super.clone();
}

public IContextProvider getContextProvider(){
	// The configured object wins if it is itself a provider; otherwise its own provider is used if
	// it is IContextual and not this object, which avoids recursing into this method; otherwise
	// the field is returned.
	if (objectToConfigure instanceof IContextProvider)
		return (IContextProvider)objectToConfigure;
	else if ((objectToConfigure!=this) && (objectToConfigure instanceof IContextual))
	    return ((IContextual)objectToConfigure).getContextProvider();
	return contextProvider;
	}

public void setContextProvider(IContextProvider contextProvider){
	this.contextProvider=contextProvider;
	}

public void saveProperties(){
	Map props= getProperties();
	// A null or empty map writes nothing, so any earlier saved entry stays as it was.
	if (props==null|| props.size()<=0) return;
	List list=new ArrayList();
	// The map is wrapped in a list because restoreProperties reads element 0 of the decoded list.
	list.add(props);
	try{
		Context context=getPersistentContext();
		if (context!=null){
                        // rebind replaces any existing binding under the same name.
                        context.rebind(getFileName(), new Resource(XCM.XCM.getXmlAsByteArray(list, xmlCodecLibraryName, getClass().getClassLoader())));
			}
	}catch(Exception e){
	    LogUtils.logToFile("Error saving properties.",e);
	}
}

@SuppressWarnings(value={"unchecked"})
public void restoreProperties(){
	List list=null;
	Context context=getPersistentContext();
	try{
		if (context!=null){
                        XmlDecoder decoder = new XmlDecoder();
                        // Without a library name the decoder keeps its own default.
                        if (xmlCodecLibraryName != null){
                            decoder.setLibraryName(xmlCodecLibraryName);
                        }
                        // A missing entry raises NamingException, which is ignored, so list stays
                        // null and no properties are set; a bound object that is not a Resource
                        // holding a list ends in the generic handler.
                        Object result =context.lookup(getFileName());
                        list = (List)decoder.toObject(((Resource)result).streamContent());
		}
        }catch (NamingException ne) {
        }catch(Exception e){
          LogUtils.error("Error parsing file: " + getFileName());
          e.printStackTrace();
	}
	if (list!=null){
		try{
			Map props=(Map) list.get(0);
			setProperties(props);
			}
        catch(Exception e){
        e.printStackTrace();
        }
	}
}

protected String getFileName(){
	// The name falls back from the target's oid, to the target's toString, to this object's
	// toString, each followed by .xml; an identifiable target with oid abc gives abc.xml.
	String ret=this+".xml";
	if (objectToConfigure!=null && objectToConfigure instanceof IIdentifiable)
		ret=((IIdentifiable)objectToConfigure).getOid()+".xml";
	else if (objectToConfigure!=null)
		ret=objectToConfigure+".xml";
	if ("com.ixleria.designer.platform.editor.api.editorDialog.com.ixleria.designer.application.preferences.editor.xml".equals(ret)) System.out.println("foundIt");
	return ret;
	}

public Context getPersistentContext(){
	Context context=null;
	IContextProvider cp=getContextProvider();
	// With no provider there is no context, and both save and restore then do nothing.
	if (cp!=null)
		context=ContextManager.getSettingsContext(cp);
	return context;
	}

    /**
     * @return the xmlCodecLibraryName
     */
    public String getXmlCodecLibraryName() {
        return xmlCodecLibraryName;
    }

    /**
     * @param xmlCodecLibraryName the xmlCodecLibraryName to set
     */
    public void setXmlCodecLibraryName(String xmlCodecLibraryName) {
        this.xmlCodecLibraryName = xmlCodecLibraryName;
    }
}
