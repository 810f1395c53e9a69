// Stand-in for Jira's collection builder.
package com.atlassian.jira.util.collect;

import java.util.Arrays;
import java.util.List;

public class CollectionBuilder {

	@SafeVarargs
	public static <T> List<T> list(T... _elements) {
		return Arrays.asList(_elements);
	}
}
