package com.ixleria.ui.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * BaseNode builds its children on first use, and refresh builds them again, keeping the nodes of
 * user objects that are still there.
 */
public class BaseNodeTest {

	/**
	 * A node whose children are the strings of a list.
	 */
	static class ListNode extends BaseNode {
		List source;
		int builds;

		ListNode(List source) {
			super(null, "root");
			this.source = source;
		}

		protected void configureChildren() {
			builds++;
			List newChildren = new ArrayList();
			for (int i = 0; i < source.size(); i++) {
				BaseNode child = getChildNodeForUserObject(source.get(i));
				newChildren.add(child != null ? child : new BaseNode(this, source.get(i)));
			}
			children = newChildren;
		}
	}

	@Test
	public void childrenAreBuiltOnFirstUseAndRebuiltOnRefresh() {
		List source = new ArrayList(Arrays.asList(new String[] { "a", "b" }));
		ListNode node = new ListNode(source);
		assertEquals(0, node.builds);

		assertEquals(2, node.getChildCount());
		BaseNode a = (BaseNode) node.getChildAt(0);
		assertEquals(1, node.builds);

		source.remove("b");
		source.add("c");
		assertEquals(2, node.getChildCount());
		assertEquals(1, node.builds);

		node.refresh();
		assertEquals(2, node.builds);
		assertSame(a, node.getChildAt(0));
		assertEquals("c", ((BaseNode) node.getChildAt(1)).getUserObject());
		assertSame(node, node.getChildAt(1).getParent());
	}
}
