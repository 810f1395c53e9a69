// Stand-in for Jira's error collection.
package com.atlassian.jira.util;

import java.util.Collection;

public interface ErrorCollection {

	void addErrorMessage(String _message);

	Collection<String> getErrorMessages();
}
