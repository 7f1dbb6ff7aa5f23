package com.ixleria.xml;

import java.io.OutputStream;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Writes DOM nodes as indented XML text.
 */
public class XMLPrinter {

	/**
	 * Writes the document to the stream as UTF-8 XML with a declaration. The stream is flushed,
	 * not closed.
	 */
	public static void outputDocument(OutputStream out, Document document) throws TransformerException {
		print(document, new StreamResult(out), false);
	}

	/**
	 * Returns the node as XML text; a document gets a declaration, any other node none. Null when
	 * the node cannot be printed.
	 */
	public static String nodeToString(Node node) {
		StringWriter writer = new StringWriter();
		try {
			print(node, new StreamResult(writer), !(node instanceof Document));
		} catch (TransformerException ex) {
			return null;
		}
		return writer.toString();
	}

	private static void print(Node node, Result result, boolean omitDeclaration) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitDeclaration ? "yes" : "no");
		transformer.transform(new DOMSource(node), result);
	}

}
