package com.ixleria.core.xmlcodec.impl;

import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.plugin.api.FilePlugin;
import com.ixleria.core.plugin.api.Plugin;
import com.ixleria.core.plugin.rules.SimplePluginRuleSet;
import com.ixleria.core.xmlcodec.api.IXmlCodec;
import com.ixleria.core.xmlcodec.api.IXmlCodecManager;
import com.ixleria.io.StreamLocator;
import com.ixleria.naming.ContextManager;
import com.ixleria.naming.IContextProvider;
import com.ixleria.util.VersionInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.digester.RuleSet;
import org.apache.naming.resources.Resource;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The XML codec manager: the codec libraries, the class-name mapping and the codec configuration
 * files that modules plug into the loadEncoderConfig socket
 * (<code>&lt;encoderConfig file="xmlEncoder.config"/&gt;</code>, the file relative to the module's
 * directory).
 * <p>
 * A codec configuration file:
 * 
 * <pre>
 * &lt;xmlCodecConfig defaultLibrary="optional library name"&gt;
 *   &lt;classNameMap from="a.b.c.X" to="a.b.x.X"/&gt;                  see mapClassNames
 *   &lt;deprecatedClassNameMapFile file="old.properties"/&gt;        see setDepricatedClassNameMapFile
 *   &lt;codec className="codec class" classes="a.B,c.D" tags="t1,t2" anyCodecProperty="value"/&gt;
 *   &lt;library name="export_codecs" version="optional" parent="optional library name"&gt;
 *     &lt;codec .../&gt;
 *   &lt;/library&gt;
 * &lt;/xmlCodecConfig&gt;
 * </pre>
 * 
 * A codec outside any library goes into the root library. Each codec entry makes one codec
 * instance, sets the entry's other attributes as its bean properties (tagName...), and registers
 * it for encoding the classes named (and their subclasses;
 * "java.lang.Object[]" means every array) and for decoding the tags named (by default its tagName).
 * A library takes what it does not define from its parent, by default the root library. Several
 * files may add to the same library. The root library starts with the built-in codecs (see
 * XmlCodecLibrary.createRootLibrary). Map files are java.util.Properties files of old=new class
 * names, found relative to the configuration's module directory, else on the class path, as files
 * or as URLs.
 */
public class XmlCodecManagerImpl extends DefaultModule implements IXmlCodecManager {

  /** Library name to library. */
  protected Map libraries = new HashMap();

  protected XmlCodecLibrary rootLibrary = XmlCodecLibrary.createRootLibrary();

  protected String defaultLibraryName = null;

  /** Class name to the class name written and read in its place. */
  protected Map classNameMap = new HashMap();

  /** Old class names met in XML to the class names read in their place. */
  protected Map deprecatedClassNameMap = new HashMap();

  public XmlCodecManagerImpl() {
    super();
  }

  /** The parser rules of the loadEncoderConfig socket: &lt;encoderConfig file="..."/&gt;. */
  public RuleSet getParserRules(String socketId) {
    if (LOAD_ENCODER_CONFIG_SOCKET_ID.equals(socketId)) {
      return new SimplePluginRuleSet("encoderConfig", FilePlugin.class);
    }
    log.error("getParserRules() - received an invalid socketId: " + socketId);
    return null;
  }

  /** Loads the codec configuration file of a loadEncoderConfig plugin. */
  public void addPlugin(Plugin plugin) {
    if (LOAD_ENCODER_CONFIG_SOCKET_ID.equals(plugin.getSocketId())) {
      String file = ((FilePlugin) plugin.getPluginObject()).getFile();
      try {
        loadEncoderConfig(file, plugin.getPluginProvider());
      } catch (Exception e) {
        log.error("Cannot load the codec configuration " + file + " of " + plugin.getPluginProvider(), e);
      }
    } else {
      log.error("addPlugin() received an invalid socketId: " + plugin.getSocketId());
    }
  }

  /**
   * Loads a codec configuration file found in the naming context of the context provider (its
   * module directory); its classes are loaded with the provider's class loader.
   */
  public void loadEncoderConfig(String fileName, IContextProvider contextProvider) throws IOException,
      NamingException {
    Context context = ContextManager.getContext(contextProvider);
    if (context == null) {
      throw new NamingException("No naming context for " + contextProvider);
    }
    Object resource = context.lookup(fileName);
    if (!(resource instanceof Resource)) {
      throw new NamingException("Not a file: " + fileName + " in " + contextProvider);
    }
    ClassLoader classLoader = contextProvider != null ? contextProvider.getClass().getClassLoader() : null;
    loadConfigFile(((Resource) resource).streamContent(), classLoader, contextProvider);
  }

  public void loadConfigFile(InputStream configurationFileStream) {
    loadConfigFile(configurationFileStream, null);
  }

  /**
   * Reads a codec configuration (see the class comment). Classes are loaded with the class loader
   * given, else the thread's context class loader.
   * 
   * @throws IllegalArgumentException if the configuration cannot be read or names an unknown class
   */
  public void loadConfigFile(InputStream configurationFileStream, ClassLoader classLoader) {
    loadConfigFile(configurationFileStream, classLoader, null);
  }

  protected void loadConfigFile(InputStream in, ClassLoader classLoader, IContextProvider contextProvider) {
    if (classLoader == null) {
      classLoader = Thread.currentThread().getContextClassLoader();
    }
    Document document;
    try {
      try {
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
      } finally {
        in.close();
      }
    } catch (Exception e) {
      throw new IllegalArgumentException("Cannot read the codec configuration: " + e, e);
    }
    Element root = document.getDocumentElement();
    if (root.hasAttribute("defaultLibrary")) {
      setDefaultLibraryName(root.getAttribute("defaultLibrary"));
    }
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      Element element = (Element) n;
      String tag = element.getTagName();
      if ("classNameMap".equals(tag)) {
        Map map = new HashMap();
        map.put(element.getAttribute("from"), element.getAttribute("to"));
        mapClassNames(map);
      } else if ("deprecatedClassNameMapFile".equals(tag)) {
        deprecatedClassNameMap.putAll(loadMapFile(element.getAttribute("file"), contextProvider));
      } else if ("codec".equals(tag)) {
        addCodec(rootLibrary, element, classLoader);
      } else if ("library".equals(tag)) {
        String name = element.getAttribute("name");
        XmlCodecLibrary library;
        synchronized (this) {
          library = (XmlCodecLibrary) libraries.get(name);
          if (library == null) {
            library = new XmlCodecLibrary(name);
            addLibrary(library);
          }
        }
        if (element.hasAttribute("version")) {
          library.setVersion(element.getAttribute("version"));
        }
        if (element.hasAttribute("parent")) {
          XmlCodecLibrary parent = getXmlCodecLibrary(element.getAttribute("parent"), null);
          if (parent == null) {
            throw new IllegalArgumentException("Unknown parent library \"" + element.getAttribute("parent")
                + "\" of codec library " + name);
          }
          library.setParent(parent);
        }
        for (Node c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
          if (c.getNodeType() == Node.ELEMENT_NODE && "codec".equals(((Element) c).getTagName())) {
            addCodec(library, (Element) c, classLoader);
          }
        }
      } else {
        throw new IllegalArgumentException("Unknown element in the codec configuration: <" + tag + ">");
      }
    }
  }

  /** Makes the codec of a &lt;codec&gt; entry and registers it in the library. */
  protected void addCodec(XmlCodecLibrary library, Element element, ClassLoader classLoader) {
    String className = element.getAttribute("className");
    IXmlCodec codec;
    try {
      codec = (IXmlCodec) Class.forName(className, true, classLoader).getConstructor(new Class[0])
          .newInstance(new Object[0]);
      NamedNodeMap attributes = element.getAttributes();
      for (int i = 0; i < attributes.getLength(); i++) {
        Attr attribute = (Attr) attributes.item(i);
        String name = attribute.getName();
        if (!"className".equals(name) && !"classes".equals(name) && !"tags".equals(name)) {
          BeanUtils.setProperty(codec, name, attribute.getValue());
        }
      }
      for (StringTokenizer st = new StringTokenizer(element.getAttribute("classes"), ", "); st.hasMoreTokens();) {
        String name = st.nextToken();
        Class cls = name.endsWith("[]") ? Object[].class : Class.forName(name, false, classLoader);
        library.addCodec(cls, codec);
      }
    } catch (Exception e) {
      throw new IllegalArgumentException("Cannot configure the codec " + className + " in " + library + ": " + e, e);
    }
    String tags = element.getAttribute("tags");
    if (tags.length() == 0 && codec instanceof Codec && ((Codec) codec).getTagName() != null) {
      tags = ((Codec) codec).getTagName();
    }
    for (StringTokenizer st = new StringTokenizer(tags, ", "); st.hasMoreTokens();) {
      library.addCodec(st.nextToken(), codec);
    }
  }

  /** Reads a Properties file of class names, relative to the context provider if there is one. */
  protected Map loadMapFile(String file, IContextProvider contextProvider) {
    InputStream in = null;
    if (contextProvider != null) {
      in = StreamLocator.findStream(file, contextProvider);
    }
    if (in == null) {
      in = StreamLocator.findStream(file);
    }
    if (in == null) {
      throw new IllegalArgumentException("Class name map file not found: " + file);
    }
    Properties properties = new Properties();
    try {
      try {
        properties.load(in);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new IllegalArgumentException("Cannot read the class name map file " + file + ": " + e, e);
    }
    return properties;
  }

  /** Adds a library; without a parent of its own it gets the root library as parent. */
  public synchronized void addLibrary(XmlCodecLibrary codecLibrary) {
    if (codecLibrary.getParent() == null && codecLibrary != rootLibrary) {
      codecLibrary.setParent(rootLibrary);
    }
    libraries.put(codecLibrary.getName(), codecLibrary);
  }

  /**
   * @param strVersion the library's name
   * @param versionInfo null, or the version the library must have
   * @return the library, or null if there is none of that name (and version)
   */
  public synchronized XmlCodecLibrary getXmlCodecLibrary(String strVersion, VersionInfo versionInfo) {
    XmlCodecLibrary library = (XmlCodecLibrary) libraries.get(strVersion);
    if (library != null && versionInfo != null
        && (library.getVersion() == null || new VersionInfo(library.getVersion()).compareTo(versionInfo) != 0)) {
      return null;
    }
    return library;
  }

  public synchronized boolean hasLibrary(String libName) {
    return libraries.containsKey(libName);
  }

  public String getDefaultLibraryName() {
    return defaultLibraryName;
  }

  public void setDefaultLibraryName(String name) {
    defaultLibraryName = name;
  }

  public XmlCodecLibrary getRootCodecLibrary() {
    return rootLibrary;
  }

  /** Replaces the root library, also as parent of the libraries that had the old one. */
  public synchronized void setRootCodecLibrary(XmlCodecLibrary library) {
    for (Iterator it = libraries.values().iterator(); it.hasNext();) {
      XmlCodecLibrary each = (XmlCodecLibrary) it.next();
      if (each.getParent() == rootLibrary) {
        each.setParent(library);
      }
    }
    rootLibrary = library;
  }

  /** @return the class name mapped to, or the name itself */
  public synchronized String encodeClassName(String className) {
    String mapped = (String) classNameMap.get(className);
    return mapped != null ? mapped : className;
  }

  /**
   * @return the class name that a name read from XML stands for (the deprecated map first, then the
   *         class name map), or null when it is not mapped
   */
  public synchronized String decodeClassName(String className) {
    String mapped = (String) deprecatedClassNameMap.get(className);
    return mapped != null ? mapped : (String) classNameMap.get(className);
  }

  public synchronized void mapClassNames(Map map) {
    classNameMap.putAll(map);
  }

  /** Adds the mappings (old=new) of a Properties file; see mapClassNames. */
  public void setClassNameMapFile(String thisClassNameMapFile) {
    Map map = loadMapFile(thisClassNameMapFile, this);
    synchronized (this) {
      classNameMap.putAll(map);
    }
  }

  /** Adds mappings (old=new) that only apply to class names read from XML. */
  public void setDepricatedClassNameMapFile(String thisClassNameMapFile) {
    Map map = loadMapFile(thisClassNameMapFile, this);
    synchronized (this) {
      deprecatedClassNameMap.putAll(map);
    }
  }

  /** @return the document as UTF-8 XML text */
  public byte[] getXmlAsByteArray(Document doc) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    XmlEncoder.print(doc, out);
    return out.toByteArray();
  }

  /** Decodes an XML document with the default library, loading its classes with the loader given. */
  public Object getObjectFromXmlByteArray(InputStream in, ClassLoader cl) {
    XmlDecoder decoder = new XmlDecoder();
    try {
      decoder.setClassLoader(cl);
      return decoder.toObject(in);
    } finally {
      decoder.dispose();
    }
  }

  /** Encodes an object with the default library. */
  public byte[] getXmlAsByteArray(Object obj, ClassLoader cl) {
    return getXmlAsByteArray(obj, null, cl);
  }

  /**
   * Encodes an object with the library named (null: the default library). The class loader is not
   * needed for encoding.
   */
  public byte[] getXmlAsByteArray(Object obj, String encoding, ClassLoader cl) {
    XmlEncoder encoder = new XmlEncoder();
    try {
      encoder.setLibraryName(encoding);
      return getXmlAsByteArray(encoder.toXmlDocument(obj));
    } finally {
      encoder.dispose();
    }
  }
}
