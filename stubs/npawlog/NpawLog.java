// Stand-in for the NPAW video analytics log settings: an analytics service that no registry serves.
package npawlog;

/** The analytics library's log level. */
public final class NpawLog {
  public enum LogLevel { VERBOSE, DEBUG, NOTICE, WARNING, ERROR, SILENT }

  private static LogLevel logLevel = LogLevel.WARNING;

  private NpawLog() {}

  public static LogLevel getLogLevel() {
    return logLevel;
  }

  public static void setLogLevel(LogLevel level) {
    logLevel = level;
  }
}
