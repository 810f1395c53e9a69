// Stand-in for Jira's REST error collection, the body of an error answer.
package com.atlassian.jira.rest.api.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ErrorCollection {

	@XmlElement private final List<String> errorMessages = new ArrayList<String>();

	@XmlElement private Integer status;

	public static ErrorCollection of(String... _errorMessages) {
		ErrorCollection errorCollection = new ErrorCollection();
		errorCollection.errorMessages.addAll(Arrays.asList(_errorMessages));
		return errorCollection;
	}

	public ErrorCollection addErrorCollection(com.atlassian.jira.util.ErrorCollection _errors) {
		if (_errors != null) {
			// Copies only the messages; Jira's also copies the field errors.
			errorMessages.addAll(_errors.getErrorMessages());
		}
		return this;
	}

	public Integer getStatus() {
		return status;
	}
}
