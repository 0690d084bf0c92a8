/*
 * Carries platform version details: a code name, an incremental build string, a release string, an
 * int level and a security patch string, serialized by Gson under the @SerializedName keys. The
 * constructor passes codeName, incremental and release through the inherited enforcer; sdk and
 * securityPatch are stored directly. Name-based get and set work like the other domain classes,
 * with the int field boxed on read and requiring an Integer on write.
 */
package com.braletec.mob.dmf.cax.domain;

import com.braletec.mob.dmf.cax.util.DmfCaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Sdk extends AbstractBaseDomainObject {

    protected final static java.lang.Object NOT_FOUND_VALUE = new java.lang.Object();
    @SerializedName("codeName")
    @Expose
    private String codeName;
    @SerializedName("incremental")
    @Expose
    private String incremental;
    @SerializedName("release")
    @Expose
    private String release;
    /**
     * A field named sdk inside class Sdk. Message.get("sdk") returns this whole object, while
     * Sdk.get("sdk") returns the Integer level.
     */
    @SerializedName("sdk")
    @Expose
    private int sdk;
    @SerializedName("securityPatch")
    @Expose
    private String securityPatch;

    /**
     * The enforcer runs in the order codeName, incremental, release. The first DmfCaxException
     * stops construction, so later fields are never assigned.
     */
    public Sdk(String codeName, String incremental, String release, int sdk, String securityPatch) throws DmfCaxException {
        this.codeName = enforcer.enforceDpsRegExValue(codeName);
        this.incremental = enforcer.enforceDpsRegExValue(incremental);
        this.release = enforcer.enforceDpsRegExValue(release);
        this.sdk = sdk;
        // Stored without the enforcer pass applied to the three strings above.
        this.securityPatch = securityPatch;
    }

    /**
     * 
     * @return
     *     The codeName
     */
    public String getCodeName() {
        return codeName;
    }

    /**
     * 
     * @param codeName
     *     The codeName
     */
    public void setCodeName(String codeName) {
        // Like the other setters here, this stores the value as given, without the enforcer.
        this.codeName = codeName;
    }

    /**
     * 
     * @return
     *     The incremental
     */
    public String getIncremental() {
        return incremental;
    }

    /**
     * 
     * @param incremental
     *     The incremental
     */
    public void setIncremental(String incremental) {
        this.incremental = incremental;
    }

    /**
     * 
     * @return
     *     The release
     */
    public String getRelease() {
        return release;
    }

    /**
     * 
     * @param release
     *     The release
     */
    public void setRelease(String release) {
        this.release = release;
    }

    /**
     * 
     * @return
     *     The sdk
     */
    public int getSdk() {
        return sdk;
    }

    /**
     * 
     * @param sdk
     *     The sdk
     */
    public void setSdk(int sdk) {
        this.sdk = sdk;
    }

    /**
     * 
     * @return
     *     The securityPatch
     */
    public String getSecurityPatch() {
        return securityPatch;
    }

    /**
     * 
     * @param securityPatch
     *     The securityPatch
     */
    public void setSecurityPatch(String securityPatch) {
        this.securityPatch = securityPatch;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    } 
   
    /**
     * Names match case-sensitively. String fields need a String and sdk needs exactly an Integer,
     * so set("sdk", 30L) or set("sdk", "30") throws IllegalArgumentException, as does null for any
     * known name.
     */
    protected boolean declaredProperty(java.lang.String name, java.lang.Object value) {
        if ("codeName".equals(name)) {
            if (value instanceof String) {
                setCodeName(((String) value));
                return true;
            } else {
                throw new IllegalArgumentException("property \"codeName\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
            }
        } else {
            if ("incremental".equals(name)) {
                if (value instanceof String) {
                    setIncremental(((String) value));
                    return true;
                } else {
                    throw new IllegalArgumentException("property \"incremental\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
                }
            } else {
                if ("release".equals(name)) {
                    if (value instanceof String) {
                        setRelease(((String) value));
                        return true;
                    } else {
                        throw new IllegalArgumentException("property \"release\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
                    }
                } else {
                    if ("sdk".equals(name)) {
                        if (value instanceof Integer) {
                            // Unboxes the Integer that passed the instanceof test above.
                            setSdk(((int) value));
                            return true;
                        } else {
                            throw new IllegalArgumentException("property \"sdk\" is of type \"int\", but got " + (value == null ? "null" : value.getClass().toString()));
                        }
                    } else {
                        if ("securityPatch".equals(name)) {
                            if (value instanceof String) {
                                setSecurityPatch(((String) value));
                                return true;
                            } else {
                                throw new IllegalArgumentException("property \"securityPatch\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
                            }
                        } else {
                            // An unknown name returns false with no field changed; set converts
                            // this into an exception.
                            return false;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * getSdk is autoboxed to Integer, and string fields holding null come back as null, not the
     * marker.
     */
    protected java.lang.Object declaredPropertyOrNotFound(java.lang.String name, java.lang.Object notFoundValue) {
        if ("codeName".equals(name)) {
            return getCodeName();
        } else {
            if ("incremental".equals(name)) {
                return getIncremental();
            } else {
                if ("release".equals(name)) {
                    return getRelease();
                } else {
                    if ("sdk".equals(name)) {
                        return getSdk();
                    } else {
                        if ("securityPatch".equals(name)) {
                            return getSecurityPatch();
                        } else {
                            return notFoundValue;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Integer level = s.get("sdk") works, but String level = s.get("sdk") throws
     * ClassCastException at the caller's assignment.
     */
    @java.lang.SuppressWarnings(value = "unchecked")
    public<T >T get(java.lang.String name) {
        java.lang.Object value = declaredPropertyOrNotFound(name, NOT_FOUND_VALUE);
        if (NOT_FOUND_VALUE == value) {
            throw new IllegalArgumentException("property \"" + name + "\" is not defined");
        } else {
            return ((T) value);
        }
    }
    
    /**
     * Throws IllegalArgumentException for unknown names; type mismatches throw from
     * declaredProperty first.
     */
    public void set(java.lang.String name, java.lang.Object value) {
        if (declaredProperty(name, value)) {
            ;
        } else {
            throw new IllegalArgumentException("property \"" + name + "\" is not defined");
        }
    }

}
