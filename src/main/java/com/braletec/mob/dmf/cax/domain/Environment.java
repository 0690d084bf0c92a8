/*
 * Holds ten storage-related values of a device, exposed to Gson under their field names: six
 * strings, a nested ExternalStorageDirs and three flags. The constructor passes each of the six
 * strings through the inherited enforcer and stores the result. The setters, the with-style chain
 * methods and the name-based set and with store values unchanged. Name-based access runs through
 * two dispatchers: declaredProperty matches a name, then type-checks and assigns the value, and
 * declaredPropertyOrNotFound returns the field or a caller-supplied marker. get, set and with wrap
 * these dispatchers and turn an unknown name into IllegalArgumentException.
 */
package com.braletec.mob.dmf.cax.domain;

import com.braletec.mob.dmf.cax.util.DmfCaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Collection of storage environment values for our purposes
 * Also used for GSON conversion
 * A manual map of environment values and their names
 *
 */
public class Environment extends AbstractBaseDomainObject {

  /**
   * Identity marker for "no such property": get compares it with ==, so a property that currently
   * holds null still counts as found, and only an unmatched name produces this object.
   */
  protected static final Object NOT_FOUND_VALUE = new Object();
  @Expose
  @SerializedName("dataDirectory")
  private String dataDirectory;
  @Expose
  @SerializedName("downloadCacheDirectory")
  private String downloadCacheDirectory;
  @Expose
  @SerializedName("externalStorageDirs")
  private ExternalStorageDirs externalStorageDirs;
  @Expose
  @SerializedName("externalStorageState")
  private String externalStorageState;
  @Expose
  @SerializedName("rootDirectory")
  private String rootDirectory;
  @Expose
  @SerializedName("secureDataDirectory")
  private String secureDataDirectory;
  @Expose
  @SerializedName("storageDirectory")
  private String storageDirectory;
  /**
   * Primitive flags default to false and come back from get boxed as Boolean.
   */
  @Expose
  @SerializedName("encryptedFilesystemEnabled")
  private boolean encryptedFilesystemEnabled;
  @Expose
  @SerializedName("externalStorageEmulated")
  private boolean externalStorageEmulated;
  @Expose
  @SerializedName("externalStorageRemovable")
  private boolean externalStorageRemovable;

  /**
   * String values are passed through the enforcer; externalStorageDirs
   * and the flags are stored as given.
   *
   * @throws DmfCaxException
   */
  public Environment(String dataDirectory,
                     String downloadCacheDirectory,
                     ExternalStorageDirs externalStorageDirs,
                     String externalStorageState,
                     String rootDirectory,
                     String secureDataDirectory,
                     String storageDirectory,
                     boolean encryptedFilesystemEnabled,
                     boolean externalStorageEmulated,
                     boolean externalStorageRemovable) throws DmfCaxException {
    super();

    // Each string is replaced by what enforceDpsRegExValue returns; if any call throws
    // DmfCaxException, construction stops and the caller gets no object.
    this.dataDirectory = enforcer.enforceDpsRegExValue(dataDirectory);
    this.downloadCacheDirectory = enforcer.enforceDpsRegExValue(downloadCacheDirectory);
    // Stored as the same reference without going through the enforcer, so later changes to that
    // ExternalStorageDirs show through this Environment.
    this.externalStorageDirs = externalStorageDirs;
    this.externalStorageState = enforcer.enforceDpsRegExValue(externalStorageState);
    this.rootDirectory = enforcer.enforceDpsRegExValue(rootDirectory);
    this.secureDataDirectory = enforcer.enforceDpsRegExValue(secureDataDirectory);
    this.storageDirectory = enforcer.enforceDpsRegExValue(storageDirectory);
    this.encryptedFilesystemEnabled = encryptedFilesystemEnabled;
    this.externalStorageEmulated = externalStorageEmulated;
    this.externalStorageRemovable = externalStorageRemovable;
  }

  public String getDataDirectory() {
    return dataDirectory;
  }

  /**
   * Setters and with-methods assign the value as given, without the enforcer step the constructor
   * applies.
   */
  public void setDataDirectory(String dataDirectory) {
    this.dataDirectory = dataDirectory;
  }

  /**
   * Same assignment as the setter but returns this, so calls chain, e.g.
   * env.withDataDirectory(a).withRootDirectory(b).
   */
  public Environment withDataDirectory(String dataDirectory) {
    this.dataDirectory = dataDirectory;
    return this;
  }

  public String getDownloadCacheDirectory() {
    return downloadCacheDirectory;
  }

  public void setDownloadCacheDirectory(String downloadCacheDirectory) {
    this.downloadCacheDirectory = downloadCacheDirectory;
  }

  public Environment withDownloadCacheDirectory(String downloadCacheDirectory) {
    this.downloadCacheDirectory = downloadCacheDirectory;
    return this;
  }

  public ExternalStorageDirs getExternalStorageDirs() {
    return externalStorageDirs;
  }

  public void setExternalStorageDirs(ExternalStorageDirs externalStorageDirs) {
    this.externalStorageDirs = externalStorageDirs;
  }

  /**
   * Assigns externalStorageDirs even though the method name ends in Directory.
   */
  public Environment withExternalStorageDirectory(ExternalStorageDirs externalStorageDirs) {
    this.externalStorageDirs = externalStorageDirs;
    return this;
  }

  public String getExternalStorageState() {
    return externalStorageState;
  }

  public void setExternalStorageState(String externalStorageState) {
    this.externalStorageState = externalStorageState;
  }

  public Environment withExternalStorageState(String externalStorageState) {
    this.externalStorageState = externalStorageState;
    return this;
  }

  public String getRootDirectory() {
    return rootDirectory;
  }

  public void setRootDirectory(String rootDirectory) {
    this.rootDirectory = rootDirectory;
  }

  public Environment withRootDirectory(String rootDirectory) {
    this.rootDirectory = rootDirectory;
    return this;
  }

  public String getSecureDataDirectory() {
    return secureDataDirectory;
  }

  public void setSecureDataDirectory(String secureDataDirectory) {
    this.secureDataDirectory = secureDataDirectory;
  }

  public Environment withSecureDataDirectory(String secureDataDirectory) {
    this.secureDataDirectory = secureDataDirectory;
    return this;
  }

  public String getStorageDirectory() {
    return storageDirectory;
  }

  public void setStorageDirectory(String storageDirectory) {
    this.storageDirectory = storageDirectory;
  }

  public Environment withStorageDirectory(String storageDirectory) {
    this.storageDirectory = storageDirectory;
    return this;
  }

  public boolean isEncryptedFilesystemEnabled() {
    return encryptedFilesystemEnabled;
  }

  public void setEncryptedFilesystemEnabled(boolean encryptedFilesystemEnabled) {
    this.encryptedFilesystemEnabled = encryptedFilesystemEnabled;
  }

  public Environment withEncryptedFilesystemEnabled(boolean encryptedFilesystemEnabled) {
    this.encryptedFilesystemEnabled = encryptedFilesystemEnabled;
    return this;
  }

  public boolean isExternalStorageEmulated() {
    return externalStorageEmulated;
  }

  public void setExternalStorageEmulated(boolean externalStorageEmulated) {
    this.externalStorageEmulated = externalStorageEmulated;
  }

  public Environment withExternalStorageEmulated(boolean externalStorageEmulated) {
    this.externalStorageEmulated = externalStorageEmulated;
    return this;
  }

  public boolean isExternalStorageRemovable() {
    return externalStorageRemovable;
  }

  public void setExternalStorageRemovable(boolean externalStorageRemovable) {
    this.externalStorageRemovable = externalStorageRemovable;
  }

  public Environment withExternalStorageRemovable(boolean externalStorageRemovable) {
    this.externalStorageRemovable = externalStorageRemovable;
    return this;
  }

  @Override
  public String toString() {
    // reflectionToString prints every instance field, including the nested ExternalStorageDirs
    // through its own toString; the static NOT_FOUND_VALUE is skipped by default.
    return ToStringBuilder.reflectionToString(this);
  }

  /**
   * Returns true once a declared property is assigned and false for an unknown name, leaving the
   * error to the caller. A wrong type throws IllegalArgumentException. A null value cannot be set
   * this way: it fails every instanceof test and is rejected as a wrong type.
   */
  protected boolean declaredProperty(String name, Object value) {
    // Names are compared case-sensitively with equals on the literal, so a null name matches no
    // branch and ends in false.
    if ("dataDirectory".equals(name)) {
      if (value instanceof String) {
        setDataDirectory((String) value);
      } else {
        // The message names the runtime class, e.g. passing the Integer 5 yields "but got class
        // java.lang.Integer".
        throw new IllegalArgumentException("property \"dataDirectory\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
      }
      // true is returned only after the setter has run, so a thrown exception leaves the field
      // unchanged.
      return true;
    } else {
      if ("downloadCacheDirectory".equals(name)) {
        if (value instanceof String) {
          setDownloadCacheDirectory((String) value);
        } else {
          throw new IllegalArgumentException("property \"downloadCacheDirectory\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
        }
        return true;
      } else {
        if ("externalStorageDirs".equals(name)) {
          // Accepts an ExternalStorageDirs or any subclass of it; anything else, null included,
          // throws.
          if (value instanceof ExternalStorageDirs) {
            setExternalStorageDirs((ExternalStorageDirs) value);
          } else {
            throw new IllegalArgumentException("property \"externalStorageDirs\" is of type \"com.braletec.mob.dmf.cax.domain.ExternalStorageDirs\", but got " + (value == null ? "null" : value.getClass().toString()));
          }
          return true;
        } else {
          if ("externalStorageState".equals(name)) {
            if (value instanceof String) {
              setExternalStorageState((String) value);
            } else {
              throw new IllegalArgumentException("property \"externalStorageState\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
            }
            return true;
          } else {
            if ("rootDirectory".equals(name)) {
              if (value instanceof String) {
                setRootDirectory((String) value);
              } else {
                throw new IllegalArgumentException("property \"rootDirectory\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
              }
              return true;
            } else {
              if ("secureDataDirectory".equals(name)) {
                if (value instanceof String) {
                  setSecureDataDirectory((String) value);
                } else {
                  throw new IllegalArgumentException("property \"secureDataDirectory\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
                }
                return true;
              } else {
                if ("storageDirectory".equals(name)) {
                  if (value instanceof String) {
                    setStorageDirectory((String) value);
                  } else {
                    throw new IllegalArgumentException("property \"storageDirectory\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
                  }
                  return true;
                } else {
                  if ("encryptedFilesystemEnabled".equals(name)) {
                    if (value instanceof Boolean) {
                      // The cast unboxes to boolean; the instanceof check has already excluded
                      // null, so unboxing cannot throw NullPointerException here.
                      setEncryptedFilesystemEnabled((Boolean) value);
                    } else {
                      throw new IllegalArgumentException("property \"encryptedFilesystemEnabled\" is of type \"boolean\", but got " + (value == null ? "null" : value.getClass().toString()));
                    }
                    return true;
                  } else {
                    if ("externalStorageEmulated".equals(name)) {
                      if (value instanceof Boolean) {
                        setExternalStorageEmulated((Boolean) value);
                      } else {
                        throw new IllegalArgumentException("property \"externalStorageEmulated\" is of type \"boolean\", but got " + (value == null ? "null" : value.getClass().toString()));
                      }
                      return true;
                    } else {
                      if ("externalStorageRemovable".equals(name)) {
                        if (value instanceof Boolean) {
                          setExternalStorageRemovable((Boolean) value);
                        } else {
                          throw new IllegalArgumentException("property \"externalStorageRemovable\" is of type \"boolean\", but got " + (value == null ? "null" : value.getClass().toString()));
                        }
                        return true;
                      } else {
                        // Reached only when none of the ten names matched; set and with turn this
                        // false into "is not defined".
                        return false;
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Returns the current field value for a known name and notFoundValue otherwise; the three flags
   * come back boxed as Boolean, and a null field returns null, which is distinct from the marker.
   */
  protected Object declaredPropertyOrNotFound(String name, Object notFoundValue) {
    if ("dataDirectory".equals(name)) {
      return getDataDirectory();
    } else {
      if ("downloadCacheDirectory".equals(name)) {
        return getDownloadCacheDirectory();
      } else {
        if ("externalStorageDirs".equals(name)) {
          return getExternalStorageDirs();
        } else {
          if ("externalStorageState".equals(name)) {
            return getExternalStorageState();
          } else {
            if ("rootDirectory".equals(name)) {
              return getRootDirectory();
            } else {
              if ("secureDataDirectory".equals(name)) {
                return getSecureDataDirectory();
              } else {
                if ("storageDirectory".equals(name)) {
                  return getStorageDirectory();
                } else {
                  if ("encryptedFilesystemEnabled".equals(name)) {
                    return isEncryptedFilesystemEnabled();
                  } else {
                    if ("externalStorageEmulated".equals(name)) {
                      return isExternalStorageEmulated();
                    } else {
                      if ("externalStorageRemovable".equals(name)) {
                        return isExternalStorageRemovable();
                      } else {
                        return notFoundValue;
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * The unchecked cast defers type checking to the caller: String s = env.get("rootDirectory")
   * works, but String s = env.get("externalStorageRemovable") throws ClassCastException at that
   * assignment because the value is a Boolean.
   */
  @SuppressWarnings("unchecked")
  public <T> T get(String name) {
    Object value = declaredPropertyOrNotFound(name, NOT_FOUND_VALUE);
    // Identity comparison, not equals, so no stored value can be mistaken for the marker.
    if (NOT_FOUND_VALUE == value) {
      throw new IllegalArgumentException("property \"" + name + "\" is not defined");
    } else {
      return (T) value;
    }
  }

  /**
   * Type errors come from declaredProperty itself; this method adds only the unknown-name case.
   */
  public void set(String name, Object value) {
    if (!declaredProperty(name, value)) {
      throw new IllegalArgumentException("property \"" + name + "\" is not defined");
    }
  }

  /**
   * Behaves like set but returns this, so name-based assignments can be chained.
   */
  public Environment with(String name, Object value) {
    if (!declaredProperty(name, value)) {
      throw new IllegalArgumentException("property \"" + name + "\" is not defined");
    } else {
      return this;
    }
  }

}
