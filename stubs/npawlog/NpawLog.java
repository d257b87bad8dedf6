// Stand-in for the NPAW video analytics log settings: an analytics service that no registry serves.
package npawlog;

/** The analytics library's log level; the stand-in writes no log, so the level is not kept. */
public final class NpawLog {
  public enum LogLevel { VERBOSE, DEBUG, NOTICE, WARNING, ERROR, SILENT }

  private NpawLog() {}

  public static void setLogLevel(LogLevel level) {
  }
}
