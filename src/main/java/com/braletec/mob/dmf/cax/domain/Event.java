/*
 * Bundles an event type string with an App and a Payload, all exposed to Gson under their field
 * names. The constructor and setters store values as given, with no enforcer call. get reads
 * through declaredPropertyOrNotFound and compares the result with NOT_FOUND_VALUE. set writes
 * through declaredProperty, and both throw IllegalArgumentException for an unknown name.
 */
package com.braletec.mob.dmf.cax.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * An event that occurred on the mobile device
 * Also used for GSON conversion
 *
 */
public class Event extends AbstractBaseDomainObject {

  /**
   * Identity marker for an unknown name; get compares it with ==, so a null eventType, app or
   * payload is still returned as null.
   */
  protected static final Object NOT_FOUND_VALUE = new Object();

  @Expose
  @SerializedName("eventType")
  private String eventType;
  @Expose
  @SerializedName("app")
  private App app;
  @Expose
  @SerializedName("payload")
  private Payload payload;

  /**
   * Unlike the Environment constructor, no enforcer is applied and null arguments are stored as
   * they are.
   */
  public Event(String eventType, App app, Payload payload) {
    super();

    this.eventType = eventType;
    this.app = app;
    this.payload = payload;
  }

  public String getEventType() {
    return eventType;
  }

  public void setEventType(String eventType) {
    this.eventType = eventType;
  }

  public App getApp() {
    return app;
  }

  public void setApp(App app) {
    this.app = app;
  }

  public Payload getPayload() {
    return payload;
  }

  public void setPayload(Payload payload) {
    this.payload = payload;
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this);
  }

  /**
   * Returns false for an unknown name and throws IllegalArgumentException for a wrong type. A null
   * value fails instanceof and is rejected the same way.
   */
  protected boolean declaredProperty(String name, Object value) {
    // The runtime type is checked before each cast, so a mismatch fails with a message naming the
    // property rather than with a ClassCastException.
    if ("eventType".equals(name)) {
      if (value instanceof String) {
        setEventType((String) value);
      } else {
        throw new IllegalArgumentException("property \"eventType\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
      }
      return true;
    } else {
      if ("app".equals(name)) {
        if (value instanceof App) {
          setApp((App) value);
        } else {
          throw new IllegalArgumentException("property \"app\" is of type \"com.braletec.mob.dmf.cax.domain.App\", but got " + (value == null ? "null" : value.getClass().toString()));
        }
        return true;
      } else {
        if ("payload".equals(name)) {
          if (value instanceof Payload) {
            setPayload((Payload) value);
          } else {
            throw new IllegalArgumentException("property \"payload\" is of type \"com.braletec.mob.dmf.cax.domain.Payload\", but got " + (value == null ? "null" : value.getClass().toString()));
          }
          return true;
        } else {
          // No name matched; set converts this false into "is not defined".
          return false;
        }
      }
    }
  }

  /**
   * A property holding null returns null here, which get tells apart from the marker.
   */
  protected Object declaredPropertyOrNotFound(String name, Object notFoundValue) {
    if ("eventType".equals(name)) {
      return getEventType();
    } else {
      if ("app".equals(name)) {
        return getApp();
      } else {
        if ("payload".equals(name)) {
          return getPayload();
        } else {
          return notFoundValue;
        }
      }
    }
  }

  /**
   * Unchecked cast: assigning get("app") to a Payload variable throws ClassCastException at the
   * call site.
   */
  @SuppressWarnings("unchecked")
  public <T> T get(String name) {
    Object value = declaredPropertyOrNotFound(name, NOT_FOUND_VALUE);
    if (NOT_FOUND_VALUE == value) {
      throw new IllegalArgumentException("property \"" + name + "\" is not defined");
    } else {
      return (T) value;
    }
  }

  public void set(String name, Object value) {
    if (!declaredProperty(name, value)) {
      throw new IllegalArgumentException("property \"" + name + "\" is not defined");
    }
  }
}
