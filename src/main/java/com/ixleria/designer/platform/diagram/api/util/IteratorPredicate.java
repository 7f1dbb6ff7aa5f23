package com.ixleria.designer.platform.diagram.api.util;

import java.util.Iterator;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.iterators.FilterIterator;

/**
 * Iterates over the elements of another iterator that the predicate accepts.
 */
public class IteratorPredicate extends FilterIterator {

	public IteratorPredicate(Iterator iterator, Predicate predicate) {
		super(iterator, predicate);
	}
}
