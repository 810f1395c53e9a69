// Stand-in for UPM's optional value.
package com.atlassian.upm.api.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class Option<T> implements Iterable<T> {

	private final T value;

	private Option(T _value) {
		value = _value;
	}

	public static <T> Option<T> some(T _value) {
		return new Option<T>(_value);
	}

	public static <T> Option<T> none(Class<T> _type) {
		return new Option<T>(null);
	}

	public boolean isDefined() {
		return value != null;
	}

	public T get() {
		if (value == null) {
			throw new NoSuchElementException();
		}
		return value;
	}

	public T getOrElse(T _other) {
		return value == null ? _other : value;
	}

	public Iterator<T> iterator() {
		return value == null ? Collections.<T>emptyIterator() : Collections.singleton(value).iterator();
	}
}
