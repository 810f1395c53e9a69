// Stand-in for Active Objects' configuration of a plug-in: its table name prefix is AO_ + the last 6 hex digits
// of the MD5 of the plug-in key, upper case, + _.
package com.atlassian.activeobjects.config;

import com.atlassian.activeobjects.internal.Prefix;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class ActiveObjectsConfiguration {

	private final String pluginKey;

	public ActiveObjectsConfiguration(String _pluginKey) {
		pluginKey = _pluginKey;
	}

	public Prefix getTableNamePrefix() throws NoSuchAlgorithmException {
		String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(pluginKey.getBytes(StandardCharsets.UTF_8)));
		return new Prefix("AO_" + md5.substring(md5.length() - 6).toUpperCase() + "_");
	}
}
