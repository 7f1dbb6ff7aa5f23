/*
 * A standalone program that builds an entity manifest from a directory of entity XML files. For
 * each file it reads the oid and typeId attributes of the entity element under the root and
 * records a row of oid, typeId and relative path. The rows are encoded with XmlEncoder and written
 * to Manifest-fixed.xml in the directory's parent.
 */
package com.ixleria.designer.platform.model.impl;

import com.ixleria.core.xmlcodec.api.XCM;
import com.ixleria.core.xmlcodec.impl.XmlEncoder;
import com.ixleria.io.FileIterator;
import com.ixleria.xml.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class ManifestGenerator
{
	public static void main(String args[])
		throws Exception
	{
		String path = "C:/Temp/Merida2.prj.extracted/Merida2.prj.data/IModelEntity";

		FileIterator fi = new FileIterator(path);
		FileInputStream fis = null;
		Document doc = null;
		Element description = null;
		Element docElem = null;
		String[][] manifest = null;
		String result = null;
		FileWriter out = null;
		List temp = new ArrayList();

		while (fi.hasNext())
		{
			String[] line = new String[3];
			File f = (File) fi.next();
			fis = new FileInputStream(f);
			doc = XmlUtils.loadXml(new InputSource(fis));
			fis.close();
			docElem = doc.getDocumentElement();

			description = XmlUtils.getImmediateElementByTag(docElem, "entity");
			line[0] = description.getAttribute("oid");
			line[1] = description.getAttribute("typeId");
			// The relative path is built from the oid rather than from the file's own name, so a
			// row points to its file only when the file is named after its oid.
			line[2] = "IModelEntity\\" + description.getAttribute("oid") + ".xml";
			temp.add(line);
		}

		// Copies the collected rows into the String[][] form that gets encoded.
		manifest = new String[temp.size()][];
		for (int i = 0; i < manifest.length; i++)
		{
			manifest[i] = (String[]) temp.get(i);
		}

		FileInputStream in = new FileInputStream("C:/LocalProjects/build/development/config/xmlEncoder.config");
		// The encoder configuration must be loaded before toXmlString runs at 450.
		XCM.XCM.loadConfigFile(in, System.class.getClassLoader());
		in.close();
		result = new XmlEncoder().toXmlString(manifest);
		out = new FileWriter(new File(path + "/../Manifest-fixed.xml"));
		out.write(result);
		out.close();

		System.out.println("done.");
	}
}
