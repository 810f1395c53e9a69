// Stand-in for Jira's collection utilities.
package com.atlassian.jira.util.collect;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtil {

	public static <T> List<T> toList(Iterable<T> _elements) {
		List<T> list = new ArrayList<T>();
		_elements.forEach(list::add);
		return list;
	}
}
