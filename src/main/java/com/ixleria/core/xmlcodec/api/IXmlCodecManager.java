package com.ixleria.core.xmlcodec.api;

import com.ixleria.core.module.api.IConfigurableModule;
import com.ixleria.core.xmlcodec.impl.XmlCodecLibrary;
import com.ixleria.naming.IContextProvider;
import com.ixleria.util.VersionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.naming.NamingException;

import org.w3c.dom.Document;

/**
 * Manages codec libraries found by name, a root library and an optional default library name. It
 * also handles class-name mapping for encoding and decoding.
 */
public interface IXmlCodecManager extends IConfigurableModule {

  /**
   * The fully qualified interface name, com.ixleria.core.xmlcodec.api.IXmlCodecManager. Other ids
   * in this interface are built from it.
   */
  public final static String OID = IXmlCodecManager.class.getName();
  /**
   * Evaluates to com.ixleria.core.xmlcodec.api.IXmlCodecManager.loadEncoderConfig. It names the
   * socket served by loadEncoderConfig, so renaming the interface also changes this id.
   */
  public final static String LOAD_ENCODER_CONFIG_SOCKET_ID = OID + ".loadEncoderConfig";

  /*
   * Socket Implementation - loadEncoderConfig
   */
  public void loadEncoderConfig(String fileName, IContextProvider contextProvider) throws IOException, NamingException;

  /**
   * Reads codec configuration from the given stream. The overload below also lets the caller pass
   * the class loader to use.
   */
  public void loadConfigFile(InputStream configurationFileStream);
  
  public void loadConfigFile(InputStream configurationFileStream, ClassLoader classLoader);

  /**
   * Add an codec library.
   * 
   * @param codecLibrary
   *          The library to add to the codec.
   */
  public abstract void addLibrary(XmlCodecLibrary codecLibrary);

  /**
   * Get the library of encoders for the specified version.
   * 
   * @param strVersion
   *          String representation of the version.
   * @param versionInfo
   *          The version of the encoder library.
   * @return The library specified for the given version.
   */
  public abstract XmlCodecLibrary getXmlCodecLibrary(String strVersion, VersionInfo versionInfo);

  /**
   * Determine if this codec manager has the particular library.
   * 
   * @param libName
   *          The name of the library within this codec manager.
   * 
   * @return
   *          <tt>true</tt> if the named library is present.
   */
  public abstract boolean hasLibrary(String libName);

  /**
   * Get the name of the default library.
   * @return
   *          A String representing a library name, or null if the default library is in ineffect the root library.
   */
  public abstract String getDefaultLibraryName();

  /**
   * Set the name of the default library.
   * @param name
   *          The new default XML library.
   */
  public abstract void setDefaultLibraryName(String name);

  /**
   * Get the root codec library. This library contains the all encoders that explicitly targets a class, wrapped
   * in a library.
   * @return 
   *          The root codec library.
   */
  public abstract XmlCodecLibrary getRootCodecLibrary();
  
  /**
   * Set the root codec library.
   * @param library
   *          The new root codec library.
   */
  public void setRootCodecLibrary(XmlCodecLibrary library);

  /**
   * Paired with decodeClassName below, which turns a name from XML back into a class name.
   */
  public abstract String encodeClassName(String className);

  public abstract String decodeClassName(String className);
  
  /**
   * Use this method to provide a mapping between one class name and another. Once set, any encoder objects
   * that map to a class name that occurs as a key in this map will not encode any reference to that class name as such, but
   * use the class name that it maps to instead. Should there be any encoded object where the class name that is
   * mapped here, and for that reason avoided, is the class name that is built into the encoder object, then the resulting
   * class of encoded object would be undefined.
   * <br/><br/>
   * For examplle: a mapping from a.b.c.X to a.b.x.X can be made. This could be acomplished so that many references to the original
   * class, a.b.c.X never finds its way into the XML document, a.b.x.X is used where it would otherwise have been written.
   * <br/>
   * In the implementation, a class with the name a.b.c.X will exist in the module in question. That class will never be 
   * used though, since all objects from it will wake up as a.b.x.X instances.
   * <br/>
   * The map should thus have a key,value pair: 'a.b.c.X','a.b.x.X'
   * @param map The class name mappings.
   */
  public abstract void mapClassNames(Map map);
  
  /**
   * from relative url to absolute filepath
   */
  public abstract void setClassNameMapFile(String thisClassNameMapFile);
  /**
   * A separate setter from setClassNameMapFile, taking its own map file path. Callers must use the
   * name exactly as spelled here.
   */
  public abstract void setDepricatedClassNameMapFile(String thisClassNameMapFile);

  /** Use with care */
  public abstract byte[] getXmlAsByteArray(Document doc);

  /** Use with care */
  public abstract Object getObjectFromXmlByteArray(InputStream in, ClassLoader cl);

  /** Use with care */
  public abstract byte[] getXmlAsByteArray(Object obj, ClassLoader cl);

  /** Use with care */
  public abstract byte[] getXmlAsByteArray(Object obj, String encoding, ClassLoader cl);
  
}
