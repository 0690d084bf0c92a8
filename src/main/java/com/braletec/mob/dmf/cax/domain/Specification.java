/*
 * Holds nine string descriptors of a build (id, make, model, model and OS versions, OS build,
 * hardware, build UUID) as a Gson-serialisable domain object. The constructor passes every
 * argument through the inherited enforcer's enforceDpsRegExValue before storing it. After
 * construction, values change through plain setters, chainable with-methods, or the by-name set
 * and with. Reads by name go through get. The by-name methods share two dispatchers:
 * declaredProperty for writes and declaredPropertyOrNotFound for reads. These use the
 * NOT_FOUND_VALUE sentinel to tell an unknown name apart from a property that is simply null.
 */
package com.braletec.mob.dmf.cax.domain;

import com.braletec.mob.dmf.cax.util.DmfCaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Model a Generic CAX Metadata Object
 */
public class Specification extends AbstractBaseDomainObject {

/**
 * A private object compared only by identity, so no stored String can ever equal it. With os null,
 * get("os") returns null, while get("foo") throws.
 */
protected static final Object NOT_FOUND_VALUE = new Object();

@Expose
@SerializedName("id")
private String id;
@Expose
@SerializedName("make")
private String make;
@Expose
@SerializedName("model")
private String model;
@Expose
@SerializedName("modelVer")
private String modelVer;
@Expose
@SerializedName("os")
private String os;
@Expose
@SerializedName("osVer")
private String osVer;
@Expose
@SerializedName("osVerBuild")
private String osVerBuild;
@Expose
@SerializedName("hardware")
private String hardware;
@Expose
@SerializedName("buildUuid")
private String buildUuid;

	/**
	 * Specification Constructor
	 *
	 * @param id
	 * @param make
	 * @param model
	 * @param modelVer
	 * @param os
	 * @param osVer
	 * @param osVerBuild
	 * @param hardware
	 * @param buildUuid
	 * @throws DmfCaxException
	 */
	public Specification (String id,
						String make,
						String model,
						String modelVer,
						String os,
						String osVer,
						String osVerBuild,
						String hardware,
						String buildUuid
						) throws DmfCaxException {

		// Only the constructor passes values through enforceDpsRegExValue; the set, with and
		// by-name mutators store what they are given unchanged.
		this.id = enforcer.enforceDpsRegExValue(id);
		this.make = enforcer.enforceDpsRegExValue(make);
		this.model = enforcer.enforceDpsRegExValue(model);
		this.modelVer = enforcer.enforceDpsRegExValue(modelVer);
		this.os = enforcer.enforceDpsRegExValue(os);
		this.osVer = enforcer.enforceDpsRegExValue(osVer);
		this.osVerBuild = enforcer.enforceDpsRegExValue(osVerBuild);
		this.hardware = enforcer.enforceDpsRegExValue(hardware);
		this.buildUuid = enforcer.enforceDpsRegExValue(buildUuid);
	}

	/**
	 * Member accessors and mutators
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Each with-method assigns the field and returns this so calls can be chained. For example,
	 * spec.withOs(a).withOsVer(b) mutates and returns the same instance, not a copy.
	 */
	public Specification withId(String id) {
		this.id = id;
		return this;
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public Specification withMake(String make) {
		this.make = make;
		return this;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public Specification withModel(String model) {
		this.model = model;
		return this;
	}

	public String getModelVer() {
		return modelVer;
	}

	public void setModelVer(String modelVer) {
		this.modelVer = modelVer;
	}

	public Specification withModelVer(String modelVer) {
		this.modelVer = modelVer;
		return this;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public Specification withOs(String os) {
		this.os = os;
		return this;
	}

	public String getOsVer() {
		return osVer;
	}

	public void setOsVer(String osVer) {
		this.osVer = osVer;
	}

	public Specification withOsVer(String osVer) {
		this.osVer = osVer;
		return this;
	}

	public String getOsVerBuild() {
		return osVerBuild;
	}

	public void setOsVerBuild(String osVerBuild) {
		this.osVerBuild = osVerBuild;
	}

	public Specification withOsVerBuild(String osVerBuild) {
		this.osVerBuild = osVerBuild;
		return this;
	}

	public String getHardware() {
		return hardware;
	}

	public void setHardware(String hardware) {
		this.hardware = hardware;
	}

	public Specification withHardware(String hardware) {
		this.hardware = hardware;
		return this;
	}

	public String getBuildUuid() {
		return buildUuid;
	}

	public void setBuildUuid(String buildUuid) {
		this.buildUuid = buildUuid;
	}

	public Specification withBuildUuid(String buildUuid) {
		this.buildUuid = buildUuid;
		return this;
	}


	@Override
	public String toString() {
		// Lists the instance fields by reflection. The static NOT_FOUND_VALUE is left out because
		// ToStringBuilder skips static fields by default.
		return ToStringBuilder.reflectionToString(this);
	}

	// Property lookup by name

	protected boolean declaredProperty(String name, Object value) {
		// Returns false for an unknown name so the caller can decide how to report it. A known
		// name with a value that is not a String throws IllegalArgumentException instead. Because
		// null fails instanceof, set("make", null) throws; clearing a field to null is only
		// possible through its typed setter.
		if ("id".equals(name)) {
			if (!(value instanceof String)) {
				throw new IllegalArgumentException("property \"id\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
			}
			// Stores through the typed setter, so the value is not passed through
			// enforceDpsRegExValue as it would be in the constructor.
			setId(((String) value));
			return true;
		} else if ("make".equals(name)) {
			if (!(value instanceof String)) {
				throw new IllegalArgumentException("property \"make\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
			}
			setMake(((String) value));
			return true;
		} else if ("model".equals(name)) {
			if (!(value instanceof String)) {
				throw new IllegalArgumentException("property \"model\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
			}
			setModel(((String) value));
			return true;
		} else if ("modelVer".equals(name)) {
			if (!(value instanceof String)) {
				throw new IllegalArgumentException("property \"modelVer\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
			}
			setModelVer(((String) value));
			return true;
		} else if ("os".equals(name)) {
			if (!(value instanceof String)) {
				throw new IllegalArgumentException("property \"os\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
			}
			setOs(((String) value));
			return true;
		} else if ("osVer".equals(name)) {
			if (!(value instanceof String)) {
				throw new IllegalArgumentException("property \"osVer\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
			}
			setOsVer(((String) value));
			return true;
		} else if ("osVerBuild".equals(name)) {
			if (!(value instanceof String)) {
				throw new IllegalArgumentException("property \"osVerBuild\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
			}
			setOsVerBuild(((String) value));
			return true;
		} else if ("hardware".equals(name)) {
			if (!(value instanceof String)) {
				throw new IllegalArgumentException("property \"hardware\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
			}
			setHardware(((String) value));
			return true;
		} else if ("buildUuid".equals(name)) {
			if (!(value instanceof String)) {
				throw new IllegalArgumentException("property \"buildUuid\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()));
			}
			setBuildUuid(((String) value));
			return true;
		}
		// No branch matched, so the name is not a property of this class. set and with turn this
		// false into a "not defined" exception.
		return false;
	}

	/**
	 * The caller supplies the sentinel to return on a miss, which lets it separate "no such
	 * property" from a property whose getter returns null.
	 */
	protected Object declaredPropertyOrNotFound(String name, Object notFound) {
		if ("id".equals(name)) {
			return getId();
		} else if ("make".equals(name)) {
			return getMake();
		} else if ("model".equals(name)) {
			return getModel();
		} else if ("modelVer".equals(name)) {
			return getModelVer();
		} else if ("os".equals(name)) {
			return getOs();
		} else if ("osVer".equals(name)) {
			return getOsVer();
		} else if ("osVerBuild".equals(name)) {
			return getOsVerBuild();
		} else if ("hardware".equals(name)) {
			return getHardware();
		} else if ("buildUuid".equals(name)) {
			return getBuildUuid();
		}
		return notFound;
	}

	/**
	 * Dynamic access to the properties by name
	 */
	public <T> T get(String name) {
		// Asks the dispatcher with the shared sentinel. An identity match means no branch handled
		// the name.
		Object value = declaredPropertyOrNotFound(name, NOT_FOUND_VALUE);
		if (NOT_FOUND_VALUE == value) {
			throw new IllegalArgumentException("property \"" + name + "\" is not defined");
		}
		// The cast to T is unchecked at runtime here. A mismatched target type, such as Integer n
		// = spec.get("id"), fails with ClassCastException at the caller's assignment.
		return ((T) value);
	}


	public void set(String name, Object value) {
		// Fails for an unknown name. A wrong value type has already thrown inside declaredProperty
		// before reaching this check.
		if (!declaredProperty(name, value)) {
			throw new IllegalArgumentException("property \"" + name + "\" is not defined");
		}
	}


	public Specification with(String name, Object value) {
		// Same validation as set, but returns this so by-name updates can be chained with the
		// typed with-methods.
		if (!declaredProperty(name, value)) {
			throw new IllegalArgumentException("property \"" + name + "\" is not defined");
		}
		return this;
	}

}
