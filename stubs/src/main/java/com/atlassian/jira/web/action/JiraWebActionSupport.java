// Stand-in for Jira's webwork action base: execute() runs doExecute(), doDefault() asks for input.
package com.atlassian.jira.web.action;

public class JiraWebActionSupport {

	public static final String SUCCESS = "success";
	public static final String INPUT = "input";

	public String execute() throws Exception {
		return doExecute();
	}

	public String doDefault() throws Exception {
		return INPUT;
	}

	protected String doExecute() throws Exception {
		return SUCCESS;
	}
}
