// Stand-in for Jira's texts: the i18n resources of the installed plug-ins, with {0} arguments.
package com.atlassian.jira.util;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

public class I18nHelper {

	private final Properties texts = new Properties();

	public void load(InputStream _resource) throws IOException {
		try (_resource) {
			texts.load(_resource);
		}
	}

	public String getText(String _key, Object... _arguments) {
		return MessageFormat.format(texts.getProperty(_key, _key), _arguments);
	}
}
