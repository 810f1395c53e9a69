// Stand-in for Jira's simple error collection.
package com.atlassian.jira.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SimpleErrorCollection implements ErrorCollection {

	private final List<String> errorMessages = new ArrayList<String>();

	public void addErrorMessage(String _message) {
		errorMessages.add(_message);
	}

	public Collection<String> getErrorMessages() {
		// Unlike Jira's class, no errors are kept per field.
		return errorMessages;
	}
}
