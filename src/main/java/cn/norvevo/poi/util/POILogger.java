package cn.norvevo.poi.util;

/**
 * Base of the loggers: a level per message, and a check whether a level is logged.
 */
public abstract class POILogger {
	public static final int DEBUG = 1;
	public static final int WARN = 5;

	public abstract void initialize(String cat);

	public abstract void log(int level, Object obj1);

	public abstract void log(int level, Object obj1, Throwable exception);

	public abstract boolean check(int level);
}
