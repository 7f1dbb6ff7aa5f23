package com.ixleria.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Helpers for DOM documents.
 */
public class XmlUtils {

	/**
	 * Parses an XML document from the stream.
	 * 
	 * @throws Exception when the stream is null or does not hold well-formed XML
	 */
	public static Document loadXml(InputStream in) throws Exception {
		if (in == null)
			throw new IllegalArgumentException("No XML stream to load.");
		return loadXml(new InputSource(in));
	}

	/**
	 * Parses an XML document from the input source.
	 * 
	 * @throws Exception when the source does not hold well-formed XML
	 */
	public static Document loadXml(InputSource source) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(source);
	}

	/**
	 * Returns the first child element of the element with the given tag name, looking at direct
	 * children only; null when there is none.
	 */
	public static Element getImmediateElementByTag(Element element, String tagName) {
		if (element == null)
			return null;
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && ((Element) child).getTagName().equals(tagName))
				return (Element) child;
		}
		return null;
	}

	/**
	 * Returns the first child of the element that is an element, skipping text and comments;
	 * null when there is none.
	 */
	public static Element getFirstChildElement(Element element) {
		if (element == null)
			return null;
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE)
				return (Element) child;
		}
		return null;
	}

	/**
	 * Returns the document as indented XML text.
	 */
	public static String printDocument(Document document) {
		return XMLPrinter.nodeToString(document);
	}

}
