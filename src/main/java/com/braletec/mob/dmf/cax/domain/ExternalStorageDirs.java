/*
 * Holds seven directory path strings, each exposed to Gson under its field name. The no-argument
 * constructor leaves every path null. The seven-argument constructor chains to it and then stores
 * the enforcer's result for each argument, while the setters assign without it. Unlike the other
 * domain classes shown, it has no name-based get or set, and NOT_FOUND_VALUE is reachable through
 * getNotFoundValue.
 */
package com.braletec.mob.dmf.cax.domain;

import com.braletec.mob.dmf.cax.util.DmfCaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Collection of directories for our purposes
 * Also used for GSON conversion
 * A manual map of directories and their values
 *
 */
public class ExternalStorageDirs extends AbstractBaseDomainObject {

  /**
   * A single marker instance shared by the whole class; getNotFoundValue returns this same object.
   */
  protected static final Object NOT_FOUND_VALUE = new Object();
  @Expose
  @SerializedName("music")
  private String music;
  @Expose
  @SerializedName("podcasts")
  private String podcasts;
  @Expose
  @SerializedName("ringtones")
  private String ringtones;
  @Expose
  @SerializedName("alarms")
  private String alarms;
  @Expose
  @SerializedName("notifications")
  private String notifications;
  @Expose
  @SerializedName("pictures")
  private String pictures;
  @Expose
  @SerializedName("movies")
  private String movies;

  /**
   * Leaves all seven paths null; the enforcing constructor starts from here.
   */
  public ExternalStorageDirs() {
  }

  /**
   * All values are passed through the enforcer.
   *
   * @throws DmfCaxException
   */
  public ExternalStorageDirs(String music, String podcasts, String ringtones, String alarms,
                             String notifications, String pictures, String movies) throws DmfCaxException {
    this();
    // Arguments are enforced in declaration order; if any call throws DmfCaxException,
    // construction stops and the caller gets no object.
    this.music = enforcer.enforceDpsRegExValue(music);
    this.podcasts = enforcer.enforceDpsRegExValue(podcasts);
    this.ringtones = enforcer.enforceDpsRegExValue(ringtones);
    this.alarms = enforcer.enforceDpsRegExValue(alarms);
    this.notifications = enforcer.enforceDpsRegExValue(notifications);
    this.pictures = enforcer.enforceDpsRegExValue(pictures);
    this.movies = enforcer.enforceDpsRegExValue(movies);
  }

  public static Object getNotFoundValue() {
    return NOT_FOUND_VALUE;
  }

  public String getMusic() {
    return music;
  }

  /**
   * Setters store the value as given, without the enforcer step of the seven-argument constructor.
   */
  public void setMusic(String music) {
    this.music = music;
  }

  public String getPodcasts() {
    return podcasts;
  }

  public void setPodcasts(String podcasts) {
    this.podcasts = podcasts;
  }

  public String getRingtones() {
    return ringtones;
  }

  public void setRingtones(String ringtones) {
    this.ringtones = ringtones;
  }

  public String getAlarms() {
    return alarms;
  }

  public void setAlarms(String alarms) {
    this.alarms = alarms;
  }

  public String getNotifications() {
    return notifications;
  }

  public void setNotifications(String notifications) {
    this.notifications = notifications;
  }

  public String getPictures() {
    return pictures;
  }

  public void setPictures(String pictures) {
    this.pictures = pictures;
  }

  public String getMovies() {
    return movies;
  }

  public void setMovies(String movies) {
    this.movies = movies;
  }

  @Override
  public String toString() {
    // Prints the seven paths, nulls included; the static marker is skipped by default.
    return ToStringBuilder.reflectionToString(this);
  }

}
