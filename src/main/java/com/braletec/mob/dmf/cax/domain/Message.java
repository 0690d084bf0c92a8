/*
 * Holds the parts of one report for Gson, which writes each @Expose field under its
 * @SerializedName key. The parts are sdk, device, environment, memory, a custom key-value list, an
 * error hash, an error message, a function and a stack trace list. The constructor runs the three
 * error strings through the inherited enforcer before storing them, while the typed setters and
 * the name-based set store values as given. Name-based access uses two string dispatch chains: set
 * calls declaredProperty, which type-checks and assigns through the matching setter, and get calls
 * declaredPropertyOrNotFound, which reads through the matching getter or returns a marker for
 * unknown names.
 */
package com.braletec.mob.dmf.cax.domain;

import com.braletec.mob.dmf.cax.handle.CustomData;
import com.braletec.mob.dmf.cax.util.DmfCaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Message extends AbstractBaseDomainObject {

    /**
     * A fresh object used only as an identity marker. No property can hold this instance, so get
     * can tell an unknown name apart from a known property whose value is null.
     */
    protected final static java.lang.Object NOT_FOUND_VALUE = new java.lang.Object();
    /**
     * Starts as an empty list, but the constructor overwrites it with its argument, so after
     * construction it is null if null was passed.
     */
    @SerializedName("stackTrace")
    @Expose
    private List<StackTrace> stackTrace = new ArrayList<StackTrace>();
    @SerializedName("sdk")
    @Expose
    private Sdk sdk;
    @SerializedName("device")
    @Expose
    private Device device;
    @SerializedName("environment")
    @Expose
    private Environment environment;
    @SerializedName("memory")
    @Expose
    private Memory memory;
    /**
     * When assigned by name, any List is accepted here; declaredProperty checks only the outer
     * type, not the elements.
     */
    @SerializedName("custom")
    @Expose
    private List<CustomData.KeyValue> custom;
    @SerializedName("errorHash")
    @Expose
    private String errorHash;
    @SerializedName("errorMessage")
    @Expose
    private String errorMessage;
    @SerializedName("function")
    @Expose
    private String function;

    /**
     * The five object arguments are stored by reference with no check. errorHash, errorMessage and
     * function are each replaced by what enforcer.enforceDpsRegExValue returns, in that order. A
     * DmfCaxException from any of those calls ends construction, so the strings after the failing
     * one are never examined.
     */
    public Message(Sdk sdk, Device device, Environment environment, Memory memory, List<com.braletec.mob.dmf.cax.handle.CustomData.KeyValue> custom, String errorHash, String errorMessage, String function, List<StackTrace> stackTrace) throws DmfCaxException {
        this.sdk = sdk;
        this.device = device;
        this.environment = environment;
        this.memory = memory;
        this.custom = custom;
        this.errorHash = enforcer.enforceDpsRegExValue(errorHash);
        this.errorMessage = enforcer.enforceDpsRegExValue(errorMessage);
        this.function = enforcer.enforceDpsRegExValue(function);
        // Assigned last, replacing the empty list set by the field initializer.
        this.stackTrace = stackTrace;
    }

    /**
     * 
     * @return
     *     The sdk
     */
    public Sdk getSdk() {
        return sdk;
    }

    /**
     * 
     * @param sdk
     *     The sdk
     */
    public void setSdk(Sdk sdk) {
        this.sdk = sdk;
    }

    /**
     * 
     * @return
     *     The device
     */
    public Device getDevice() {
        return device;
    }

    /**
     * 
     * @param device
     *     The device
     */
    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * 
     * @return
     *     The environment
     */
    public Environment getEnvironment() {
        return environment;
    }

    /**
     * 
     * @param environment
     *     The environment
     */
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    /**
     * 
     * @return
     *     The memory
     */
    public Memory getMemory() {
        return memory;
    }

    /**
     * 
     * @param memory
     *     The memory
     */
    public void setMemory(Memory memory) {
        this.memory = memory;
    }

    /**
     * 
     * @return
     *     The custom
     */
    public List<CustomData.KeyValue> getCustom() {
        return custom;
    }

    /**
     * 
     * @param custom
     *     The custom
     */
    public void setCustom(List<CustomData.KeyValue> custom) {
        this.custom = custom;
    }

    /**
     * 
     * @return
     *     The errorHash
     */
    public String getErrorHash() {
        return errorHash;
    }

    /**
     * 
     * @param errorHash
     *     The errorHash
     */
    public void setErrorHash(String errorHash) {
        // Stores the string as given; unlike the constructor, there is no enforcer pass, and
        // set("errorHash", ...) reaches this same path.
        this.errorHash = errorHash;
    }

    /**
     * 
     * @return
     *     The errorMessage
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * 
     * @param errorMessage
     *     The errorMessage
     */
    public void setErrorMessage(String errorMessage) {
        // Like setErrorHash, this skips the enforcer the constructor applies to errorMessage.
        this.errorMessage = errorMessage;
    }

    /**
     * 
     * @return
     *     The function
     */
    public String getFunction() {
        return function;
    }

    /**
     * 
     * @param function
     *     The function
     */
    public void setFunction(String function) {
        // Stores function as given, without the enforcer pass made in the constructor.
        this.function = function;
    }

    /**
     * 
     * @return
     *     The stackTrace
     */
    public List<StackTrace> getStackTrace() {
        return stackTrace;
    }

    /**
     * 
     * @param stackTrace
     *     The stackTrace
     */
    public void setStackTrace(List<StackTrace> stackTrace) {
        this.stackTrace = stackTrace;
    }

    @Override
    public String toString() {
        // Builds the text by reflection over this object's fields, so fields added later appear
        // without editing this method.
        return ToStringBuilder.reflectionToString(this);
    } 
   
    /**
     * Returns true after assigning a known property, false for an unknown name, and throws
     * IllegalArgumentException when the name is known but the value has the wrong type. A null
     * value fails every instanceof test, so a known property cannot be cleared this way. A null
     * name matches nothing and yields false. Names compare case-sensitively, so "Sdk" returns
     * false.
     */
    protected boolean declaredProperty(java.lang.String name, java.lang.Object value) {
        if ("sdk".equals(name)) {
            if (value instanceof Sdk) {
                setSdk(((Sdk) value));
                return true;
            } else {
                throw new IllegalArgumentException("property \"sdk\" is of type \"com.braletec.mob.dmf.cax.domain.Sdk\", but got " + (value == null ? "null" : value.getClass().toString()));
            }
        } else {
            if ("device".equals(name)) {
                if (value instanceof Device) {
                    setDevice(((Device) value));
                    return true;
                } else {
                    throw new IllegalArgumentException("property \"device\" is of type \"com.braletec.mob.dmf.cax.domain.Device\", but got " + (value == null ? "null" : value.getClass().toString()));
                }
            } else {
                if ("environment".equals(name)) {
                    if (value instanceof Environment) {
                        setEnvironment(((Environment) value));
                        return true;
                    } else {
                        throw new IllegalArgumentException("property \"environment\" is of type \"com.braletec.mob.dmf.cax.domain.Environment\", but got " + (value == null ? "null" : value.getClass().toString()));
                    }
                } else {
                    if ("memory".equals(name)) {
                        if (value instanceof Memory) {
                            setMemory(((Memory) value));
                            return true;
                        } else {
                            throw new IllegalArgumentException("property \"memory\" is of type \"com.braletec.mob.dmf.cax.domain.Memory\", but got " + (value == null ? "null" : value.getClass().toString()));
                        }
                    } else {
                        if ("custom".equals(name)) {
                            // Only List itself is checked, and the raw cast accepts any element
                            // type. A wrong element surfaces later, when a caller reads it as
                            // CustomData.KeyValue.
                            if (value instanceof List) {
                                setCustom(((List) value));
                                return true;
                            } else {
                                throw new IllegalArgumentException("property \"custom\" is of type \"java.util.List<com.braletec.mob.dmf.cax.domain.CustomData>\", but got " + (value == null ? "null" : value.getClass().toString()));
                            }
                        } else {
                            if ("errorHash".equals(name)) {
                                if (value instanceof String) {
                                    setErrorHash(((String) value));
                                    return true;
                                } else {
                                    throw new IllegalArgumentException("property \"errorHash\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
                                }
                            } else {
                                if ("errorMessage".equals(name)) {
                                    if (value instanceof String) {
                                        setErrorMessage(((String) value));
                                        return true;
                                    } else {
                                        throw new IllegalArgumentException("property \"errorMessage\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
                                    }
                                } else {
                                    if ("function".equals(name)) {
                                        if (value instanceof String) {
                                            setFunction(((String) value));
                                            return true;
                                        } else {
                                            throw new IllegalArgumentException("property \"function\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
                                        }
                                    } else {
                                        if ("stackTrace".equals(name)) {
                                            // Same raw-List rule as custom: elements are not
                                            // checked against StackTrace here.
                                            if (value instanceof List) {
                                                setStackTrace(((List) value));
                                                return true;
                                            } else {
                                                throw new IllegalArgumentException("property \"stackTrace\" is of type \"java.util.List<com.braletec.mob.dmf.cax.domain.StackTrace>\", but got " + (value == null ? "null" : value.getClass().toString()));
                                            }
                                        } else {
                                            // Unknown names fall through every test to false,
                                            // which set turns into an exception.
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
    
    /**
     * Uses the same nine names as declaredProperty but reads instead of writes. A property holding
     * null returns null, which is not the marker, so only names outside the nine return
     * notFoundValue.
     */
    protected java.lang.Object declaredPropertyOrNotFound(java.lang.String name, java.lang.Object notFoundValue) {
        if ("sdk".equals(name)) {
            return getSdk();
        } else {
            if ("device".equals(name)) {
                return getDevice();
            } else {
                if ("environment".equals(name)) {
                    return getEnvironment();
                } else {
                    if ("memory".equals(name)) {
                        return getMemory();
                    } else {
                        if ("custom".equals(name)) {
                            return getCustom();
                        } else {
                            if ("errorHash".equals(name)) {
                                return getErrorHash();
                            } else {
                                if ("errorMessage".equals(name)) {
                                    return getErrorMessage();
                                } else {
                                    if ("function".equals(name)) {
                                        return getFunction();
                                    } else {
                                        if ("stackTrace".equals(name)) {
                                            return getStackTrace();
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
    
    /**
     * T is inferred at the call site and the cast is unchecked. So String s = msg.get("sdk")
     * compiles and throws ClassCastException at that assignment, not inside this method.
     * get("errorHash") returns the stored string, while get("foo") throws IllegalArgumentException
     * naming foo.
     */
    public<T >T get(java.lang.String name) {
        java.lang.Object value = declaredPropertyOrNotFound(name, NOT_FOUND_VALUE);
        // Compared by identity, since the marker is a unique instance that no property value can
        // equal.
        if (NOT_FOUND_VALUE == value) {
            throw new IllegalArgumentException("property \"" + name + "\" is not defined");
        } else {
            return ((T) value);
        }
    }
    
    /**
     * Turns a false from declaredProperty into IllegalArgumentException. A wrong type already
     * throws inside declaredProperty, so both failures reach callers as the same exception type
     * with different messages.
     */
    public void set(java.lang.String name, java.lang.Object value) {
        if (declaredProperty(name, value)) {
            // Nothing left to do: declaredProperty has already assigned the value.
            ;
        } else {
            throw new IllegalArgumentException("property \"" + name + "\" is not defined");
        }
    }

}
