package com.ixleria.designer.platform.diagram.api.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ixleria.core.xmlcodec.impl.XmlDecoder;
import com.ixleria.core.xmlcodec.impl.XmlEncoder;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A saved group reads back with its children where they were (the bean codec sets "figs" after
 * the group's own position).
 */
public class FigGroupTest {

	@Test
	public void decodedGroupKeepsItsChildrenInPlace() {
		FigNode node = new FigNode();
		node.setBounds(0, 100, 50, 50);
		List figs = new ArrayList();
		figs.add(new FigRect(0, 100, 50, 50));
		node.setFigsAbsolute(figs);

		FigNode copy = (FigNode) new XmlDecoder().toObject(new XmlEncoder().toXmlString(node));

		Fig child = (Fig) copy.getFigs().get(0);
		assertEquals(new Rectangle(0, 100, 50, 50), child.getBounds());
		assertSame(copy, child.getGroup());
	}
}
