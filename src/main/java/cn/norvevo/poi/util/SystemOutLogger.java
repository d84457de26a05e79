package cn.norvevo.poi.util;

/**
 * log to stdout unless overridden
 */
public class SystemOutLogger extends POILogger {
	/**
	 * Category set by initialize; until then every line is prefixed "[null]".
	 */
	private String _cat;

	/**
	 * initialize the Logger
	 *
	 * @param cat the category we're logging (typically the java class name
	 *            where the log is being written from)
	 */
	public void initialize(String cat) {
		_cat = cat;
	}

	/**
	 * Log a message to the screen
	 *
	 * @param level         One of the log level constants
	 * @param obj1          The object to log.
	 */
	public void log(int level, Object obj1) {
		this.log(level, obj1, null);
	}

	/**
	 * Log a message to the screen
	 *
	 * @param level         One of the log level constants
	 * @param obj1          The object to log.
	 * @param exception     The Throwable to log
	 */
	public void log(int level, Object obj1, Throwable exception) {
		if (check(level)) {
			// The category is put in brackets ahead of each message, so the source of every line
			// can be seen.
			System.out.println("["+_cat + "] " + obj1);
			if(exception != null) {
				// The stack trace also goes to stdout, directly under its message line.
				exception.printStackTrace(System.out);
			}
		}
	}

	/**
	 * Check if a logger is enabled to log at the specified level
	 *
	 * @param level The level to check.
	 *
	 * @return returns <code>true</code> if the logger is enabled for the
	 *         specified level.
	 */
	public boolean check(int level) {
		int sysLevel;
		try {
			// The property is read on every call, so a change applies to the next log. When it is
			// unset, the threshold is WARN.
			sysLevel = Integer.parseInt( System.getProperty("poi.log.level", ""+WARN) );
		} catch (SecurityException e) {
			// If the property cannot be read, every level at or above DEBUG is logged.
			sysLevel = DEBUG;
		}
		return(level >= sysLevel);
	}
}
