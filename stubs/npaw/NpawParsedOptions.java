// Stand-in for the NPAW video analytics plugin: an analytics service that no registry serves.
package npaw;

/** The content, user and app details the analytics session reports. */
public class NpawParsedOptions {
  public String accountCode;
  public String title;
  public String saga;
  public String tvShow;
  public String season;
  public String episodeTitle;
  public String channel;
  public String id;
  public String genre;
  public String drm;
  public String cdn;
  public String oztamId;
  public String startOver;
  public String monetised;
  public String usr1;
  public String vendorVersion;
  public String userId;
  public String userType;
  public String appName;
  public String appReleaseVersion;
  public boolean isLive;
}
