/*
 * Holds three long memory figures for an app, exposed to Gson under their field names. The
 * constructor and setters store values as given. get returns a figure boxed as Long via
 * declaredPropertyOrNotFound. set accepts only a boxed Long through declaredProperty and throws
 * IllegalArgumentException for an unknown name or any other type.
 */
package com.braletec.mob.dmf.cax.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Collection of app memory statistics for our purposes
 * Also used for GSON conversion
 * A manual map of memory stats and their values
 *
 */
public class Memory extends AbstractBaseDomainObject {

  /**
   * Identity marker that get compares with == to detect an unknown name.
   */
  protected static final Object NOT_FOUND_VALUE = new Object();
  @Expose
  @SerializedName("memAppAvailable")
  private long memAppAvailable;
  @Expose
  @SerializedName("memAppMax")
  private long memAppMax;
  @Expose
  @SerializedName("memAppTotal")
  private long memAppTotal;

  /**
   * No range check: a negative figure, or an available value above the total, is stored unchanged.
   */
  public Memory(long memAppAvailable, long memAppMax, long memAppTotal) {
    super();

    this.memAppAvailable = memAppAvailable;
    this.memAppMax = memAppMax;
    this.memAppTotal = memAppTotal;
  }

  public long getMemAppAvailable() {
    return memAppAvailable;
  }

  public void setMemAppAvailable(long memAppAvailable) {
    this.memAppAvailable = memAppAvailable;
  }

  public long getMemAppMax() {
    return memAppMax;
  }

  public void setMemAppMax(long memAppMax) {
    this.memAppMax = memAppMax;
  }

  public long getMemAppTotal() {
    return memAppTotal;
  }

  public void setMemAppTotal(long memAppTotal) {
    this.memAppTotal = memAppTotal;
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this);
  }

  /**
   * Returns false for an unknown name and throws IllegalArgumentException for a wrong type or a
   * null value.
   */
  protected boolean declaredProperty(String name, Object value) {
    if ("memAppAvailable".equals(name)) {
      // instanceof Long accepts only a boxed long: set("memAppMax", 5) passes an Integer and
      // throws, while set("memAppMax", 5L) is unboxed and stored.
      if (value instanceof Long) {
        setMemAppAvailable((Long) value);
      } else {
        throw new IllegalArgumentException("property \"memAppAvailable\" is of type \"int\", but got " + (value == null ? "null" : value.getClass().toString()));
      }
      return true;
    } else {
      if ("memAppMax".equals(name)) {
        if (value instanceof Long) {
          setMemAppMax((Long) value);
        } else {
          throw new IllegalArgumentException("property \"memAppMax\" is of type \"int\", but got " + (value == null ? "null" : value.getClass().toString()));
        }
        return true;
      } else {
        if ("memAppTotal".equals(name)) {
          if (value instanceof Long) {
            setMemAppTotal((Long) value);
          } else {
            throw new IllegalArgumentException("property \"memAppTotal\" is of type \"int\", but got " + (value == null ? "null" : value.getClass().toString()));
          }
          return true;
        } else {
          // No name matched; set turns this false into "is not defined".
          return false;
        }
      }
    }
  }

  /**
   * Each primitive long is boxed to Long on return, so this method never yields null for a known
   * name.
   */
  protected Object declaredPropertyOrNotFound(String name, Object notFoundValue) {
    if ("memAppAvailable".equals(name)) {
      return getMemAppAvailable();
    } else {
      if ("memAppMax".equals(name)) {
        return getMemAppMax();
      } else {
        if ("memAppTotal".equals(name)) {
          return getMemAppTotal();
        } else {
          return notFoundValue;
        }
      }
    }
  }

  /**
   * Unchecked cast: Long v = mem.get("memAppTotal") works, but assigning the result to an Integer
   * throws ClassCastException at the call site.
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

  /**
   * Wrong types are rejected inside declaredProperty; this method adds only the unknown-name
   * error.
   */
  public void set(String name, Object value) {
    if (!declaredProperty(name, value)) {
      throw new IllegalArgumentException("property \"" + name + "\" is not defined");
    }
  }
}
