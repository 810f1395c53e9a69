package com.garbelia.jira.util;

import java.util.LinkedList;

/**
 * A list that keeps only its newest elements, up to a limit
 */
public class LimitedLinkedList<T> extends LinkedList<T> {

	private static final long serialVersionUID = 1L;

	private final int limit;

	public LimitedLinkedList(int _limit) {
		limit = _limit;
	}

	@Override
	public boolean add(T _element) {
		super.add(_element);
		while (size() > limit) {
			removeFirst();
		}
		return true;
	}
}
