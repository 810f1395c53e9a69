// Stand-in for the maker's logger: hands on to log4j, formatting {0} arguments.
package fr.garbelia.logger;

import java.text.MessageFormat;

public class Logger {

	private final org.apache.log4j.Logger log;

	private Logger(org.apache.log4j.Logger _log) {
		log = _log;
	}

	public static Logger getLogger(Class<?> _class) {
		return new Logger(org.apache.log4j.Logger.getLogger(_class));
	}

	public void debug(String _message, Object... _arguments) {
		if (log.isDebugEnabled()) {
			log.debug(_arguments.length == 0 ? _message : MessageFormat.format(_message, _arguments));
		}
	}

	public void info(String _message) {
		log.info(_message);
	}

	public void error(String _message) {
		log.error(_message);
	}

	public void fatal(String _message) {
		log.fatal(_message);
	}
}
