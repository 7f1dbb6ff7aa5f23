/*
 * Checks that the XML codec manager encodes and decodes through a configuration held in a string.
 * A bean graph with shared and cyclic references is encoded through the named library roundtrip
 * and decoded back. Error handling is checked for an unknown class, an unknown tag stopped by the
 * listener, and an unknown library. Each test installs a fresh manager into the static slot
 * XCM.XCM in setUp, loads the configuration into it, and puts the earlier manager back in
 * tearDown, so code that reads XCM.XCM during a test sees the configured one. The library name set
 * on an encoder or decoder picks which configured codecs apply.
 */
package com.ixleria.core.xmlcodec.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixleria.core.xmlcodec.api.IXmlCodecManager;
import com.ixleria.core.xmlcodec.api.TerminateCodecException;
import com.ixleria.core.xmlcodec.api.XCM;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.ExceptionListener;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class XmlCodecTest {

  /** A bean as the program's beans are: properties, a public field, references to other beans. */
  public static class Bean {
    /**
     * The fields cover a string, a primitive, several AWT value types, untyped collections, a flat
     * and a nested array and a reference of the bean's own type, so one round trip carries each of
     * these kinds of value.
     */
    private String name;
    private int count;
    private Color color;
    private Font font;
    private Rectangle bounds;
    private Point location;
    private Map attributes;
    private List items;
    private Object[] array;
    private String[][] table;
    private Bean partner;
    /**
     * This public field has no getter or setter, so the round trip shows whether the codec carries
     * public fields as well as properties; equals compares it.
     */
    public String note;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public Color getColor() { return color; }
    public void setColor(Color color) { this.color = color; }
    public Font getFont() { return font; }
    public void setFont(Font font) { this.font = font; }
    public Rectangle getBounds() { return bounds; }
    public void setBounds(Rectangle bounds) { this.bounds = bounds; }
    public Point getLocation() { return location; }
    public void setLocation(Point location) { this.location = location; }
    public Map getAttributes() { return attributes; }
    public void setAttributes(Map attributes) { this.attributes = attributes; }
    public List getItems() { return items; }
    public void setItems(List items) { this.items = items; }
    public Object[] getArray() { return array; }
    public void setArray(Object[] array) { this.array = array; }
    public String[][] getTable() { return table; }
    public void setTable(String[][] table) { this.table = table; }
    public Bean getPartner() { return partner; }
    public void setPartner(Bean partner) { this.partner = partner; }

    /** Compares the values; partners by name only, since they refer back. */
    public boolean equals(Object o) {
      if (!(o instanceof Bean)) return false;
      Bean b = (Bean) o;
      // Comparing the partners with equals would recurse from bean to partner and back without
      // end, because the round-trip test links two beans to each other; the partner's name stands
      // in for it.
      return eq(name, b.name) && count == b.count && eq(color, b.color) && eq(font, b.font)
          && eq(bounds, b.bounds) && eq(location, b.location) && eq(attributes, b.attributes)
          && eq(items, b.items) && Arrays.deepEquals(array, b.array) && Arrays.deepEquals(table, b.table)
          && eq(note, b.note) && (partner == null ? b.partner == null : b.partner != null && eq(partner.name, b.partner.name));
    }
    /**
     * Only count is hashed, which agrees with equals, because beans that are equal always have
     * equal counts.
     */
    public int hashCode() { return count; }
    /**
     * Null-safe equality: two nulls are equal, and null never equals a non-null value.
     */
    private static boolean eq(Object a, Object b) { return a == null ? b == null : a.equals(b); }
  }

  /** The class Bean is mapped to. */
  public static class RenamedBean extends Bean {
  }

  /**
   * The configuration maps Bean's class name to RenamedBean's and defines one library, roundtrip,
   * whose codec handles Bean under the tag bean; the mapping is why the encoded root names
   * RenamedBean and the decoded copy is a RenamedBean.
   */
  private static final String CONFIG = "<xmlCodecConfig>"
      + "<classNameMap from='" + Bean.class.getName() + "' to='" + RenamedBean.class.getName() + "'/>"
      + "<library name='roundtrip'>"
      + "<codec className='" + BeanCodec.class.getName() + "' classes='" + Bean.class.getName()
      + "' tagName='bean'/>"
      + "</library></xmlCodecConfig>";

  /**
   * The manager that held XCM.XCM before each test, put back in tearDown so this test's manager
   * does not stay installed afterwards.
   */
  private IXmlCodecManager previous;
  private XmlCodecManagerImpl manager;

  @Before
  public void setUp() {
    // The earlier value is saved before the slot is overwritten, and the configuration is loaded
    // only once the new manager is in place, with the test's class loader passed for the
    // configuration's class names.
    previous = XCM.XCM;
    manager = new XmlCodecManagerImpl();
    XCM.XCM = manager;
    manager.loadConfigFile(new ByteArrayInputStream(CONFIG.getBytes()), getClass().getClassLoader());
  }

  @After
  public void tearDown() {
    XCM.XCM = previous;
  }

  @Test
  public void graphRoundTripsThroughNamedLibraryAndMappedClassName() throws Exception {
    // shared and bean point at each other, and shared also sits in items and in array, so the
    // graph has a cycle and three references to one object. The name holds <, &, > and quotes, the
    // map mixes key types and holds a list with a null, and the table has a null cell.
    Bean shared = new Bean();
    shared.setName("shared");
    Bean bean = new Bean();
    bean.setName("root <&> \"text\"");
    bean.setCount(42);
    bean.setColor(new Color(10, 20, 30, 40));
    bean.setFont(new Font("Dialog", Font.BOLD, 13));
    bean.setBounds(new Rectangle(1, 2, 3, 4));
    bean.setLocation(new Point(5, 6));
    Map attributes = new HashMap();
    attributes.put("key", Integer.valueOf(7));
    attributes.put(Long.valueOf(8), Arrays.asList(new Object[] { Boolean.TRUE, Double.valueOf(1.5), null }));
    bean.setAttributes(attributes);
    bean.setItems(new ArrayList(Arrays.asList(new Object[] { "a", shared, Character.valueOf('c') })));
    bean.setArray(new Object[] { shared, "b" });
    bean.setTable(new String[][] { { "oid1", "type1", "path1" }, { "oid2", "type2", null } });
    bean.setPartner(shared);
    shared.setPartner(bean);
    bean.note = "public field";

    // The assertion looks for the configured tag bean carrying the mapped class name, not Bean's
    // own name.
    byte[] xml = manager.getXmlAsByteArray(bean, "roundtrip", getClass().getClassLoader());
    String text = new String(xml, "UTF-8");
    assertTrue(text, text.contains("<bean className=\"" + RenamedBean.class.getName() + "\""));

    XmlDecoder decoder = new XmlDecoder();
    // The decoder is given the same library name the encoder used.
    decoder.setLibraryName("roundtrip");
    Bean copy = (Bean) decoder.toObject(new ByteArrayInputStream(xml));

    assertTrue(copy instanceof RenamedBean);
    // equals compares values only; the assertSame lines then check identity. The partner, items[1]
    // and array[0] must be one decoded object, and the cycle must close back on copy itself, so
    // shared references come back as one object rather than as copies.
    assertEquals(bean, copy);
    assertSame(copy.getPartner(), copy.getItems().get(1));
    assertSame(copy.getPartner(), copy.getArray()[0]);
    assertSame(copy, copy.getPartner().getPartner());
  }

  @Test
  public void unknownClassIsReportedAndTheRestDecoded() {
    // no.such.Bean cannot be loaded. The decoder is expected to report one ClassNotFoundException
    // to the listener, leave null in that place, and still decode the next element.
    String xml = "<list><object className='no.such.Bean'/><string>kept</string></list>";
    final List errors = new ArrayList();
    XmlDecoder decoder = new XmlDecoder();
    decoder.setExceptionListener(new ExceptionListener() {
      public void exceptionThrown(Exception e) {
        errors.add(e);
      }
    });
    List list = (List) decoder.toObject(xml);
    assertEquals(Arrays.asList(new Object[] { null, "kept" }), list);
    assertEquals(1, errors.size());
    assertTrue(errors.get(0) instanceof ClassNotFoundException);
  }

  @Test
  public void terminatingListenerStopsDecoding() {
    // The listener throws TerminateCodecException at the first problem it hears of, the unknownTag
    // element, so the third element is never decoded.
    String xml = "<list><string>first</string><unknownTag/><string>never</string></list>";
    final List seen = new ArrayList();
    XmlDecoder decoder = new XmlDecoder();
    decoder.setExceptionListener(new ExceptionListener() {
      public void exceptionThrown(Exception e) {
        seen.add(e);
        throw new TerminateCodecException(e);
      }
    });
    // The exception must come out of toObject with the original problem as its cause. The empty
    // tag stack afterwards shows the decoder unwound its state even though it was stopped partway
    // through.
    try {
      decoder.toObject(xml);
      fail("decoding went on");
    } catch (TerminateCodecException e) {
      assertEquals(1, seen.size());
      assertTrue(e.getCause().getMessage().contains("unknownTag"));
    }
    assertTrue(decoder.getCurrentTagStack().isEmpty());
  }

  @Test
  public void unknownLibraryIsRefused() {
    // No library of this name is configured. Encoding must fail with an IllegalArgumentException
    // that names it, and the lookup afterwards must still find nothing, so the failed attempt
    // registers no library.
    XmlEncoder encoder = new XmlEncoder();
    encoder.setLibraryName("import_codecs_missing");
    try {
      encoder.toXmlDocument("x");
      fail("encoded with a library that does not exist");
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage().contains("import_codecs_missing"));
    }
    assertNull(manager.getXmlCodecLibrary("import_codecs_missing", null));
  }
}
