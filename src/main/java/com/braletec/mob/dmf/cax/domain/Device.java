/*
 * Groups four nested objects, a Specification, a State, a Display and an AndroidFeatures, under
 * Gson keys equal to the field names, with typed accessors plus name-keyed get and set that
 * dispatch through declaredProperty and declaredPropertyOrNotFound. Unlike Data and Display, the
 * constructor has no enforcer step and declares no checked exception, storing all four references
 * as passed, nulls included. The name-keyed set checks the value's runtime type against the field
 * before calling the setter, while get returns the field value as it is.
 */
package com.braletec.mob.dmf.cax.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Device extends AbstractBaseDomainObject
{
  /**
   * Identity-only sentinel that no property can hold; it lets get distinguish a property that is
   * null from a name that matches nothing.
   */
  protected final static Object            NOT_FOUND_VALUE          = new Object();
  @Expose  @SerializedName ( "specification" )
  private Specification                    specification;
  @Expose  @SerializedName ( "state" )
  private State                            state;
  @Expose  @SerializedName ( "display" )
  private Display                          display;
  @Expose  @SerializedName ( "features" )
  private AndroidFeatures                  features;

  public Device(Specification specification, State state, Display display, AndroidFeatures features)
  {
    this.specification = specification;
    this.state = state;
    this.display = display;
    this.features = features;
  }

  public Specification getSpecification()
  {
    return specification;
  }

  public void setSpecification(Specification specification)
  {
    this.specification = specification;
  }

  public State getState()
  {
    return state;
  }

  public void setState(State state)
  {
    this.state = state;
  }

  public Display getDisplay()
  {
    return display;
  }

  public void setDisplay(Display display)
  {
    this.display = display;
  }

  public AndroidFeatures getFeatures()
  {
    return features;
  }

  public void setFeatures(AndroidFeatures features)
  {
    this.features = features;
  }

  @Override
  public String toString()
  {
    return ToStringBuilder.reflectionToString( this );
  }

  /**
   * The branches are separate if statements rather than else-if, but each one returns or throws,
   * so at most one branch runs and the order of the checks does not matter. A wrong type throws
   * IllegalArgumentException naming the received class; false means only that the name is unknown.
   */
  protected boolean declaredProperty(String propertyName, Object value)
  {
    if ( "specification".equals( propertyName ) )
    {
      // Subclasses of the declared type pass the check. A null value is rejected.
      if ( !( value instanceof Specification ) )
      {
        throw new IllegalArgumentException(
            "property \"specification\" is of type \"com.braletec.mob.dmf.cax.domain.Specification\", but got "
                + (value == null ? "null" : value.getClass().toString()) );
      }
      setSpecification( (Specification) value );
      return true;
    }
    if ( "state".equals( propertyName ) )
    {
      if ( !( value instanceof State ) )
      {
        throw new IllegalArgumentException(
            "property \"state\" is of type \"com.braletec.mob.dmf.cax.domain.State\", but got "
                + (value == null ? "null" : value.getClass().toString()) );
      }
      setState( (State) value );
      return true;
    }
    if ( "display".equals( propertyName ) )
    {
      if ( !( value instanceof Display ) )
      {
        throw new IllegalArgumentException(
            "property \"display\" is of type \"com.braletec.mob.dmf.cax.domain.Display\", but got "
                + (value == null ? "null" : value.getClass().toString()) );
      }
      setDisplay( (Display) value );
      return true;
    }
    if ( "features".equals( propertyName ) )
    {
      if ( !( value instanceof AndroidFeatures ) )
      {
        throw new IllegalArgumentException(
            "property \"features\" is of type \"com.braletec.mob.dmf.cax.domain.AndroidFeatures\", but got "
                + (value == null ? "null" : value.getClass().toString()) );
      }
      setFeatures( (AndroidFeatures) value );
      return true;
    }
    return false;
  }

  /**
   * Returns the getter's result for a matching name, which is null if the field was constructed or
   * set with null, and defaultValue for every other name; a null name matches no key because the
   * literals' equals returns false for null.
   */
  protected Object declaredPropertyOrNotFound(String propertyName, Object defaultValue)
  {
    if ( "specification".equals( propertyName ) )
    {
      return getSpecification();
    }
    if ( "state".equals( propertyName ) )
    {
      return getState();
    }
    if ( "display".equals( propertyName ) )
    {
      return getDisplay();
    }
    if ( "features".equals( propertyName ) )
    {
      return getFeatures();
    }
    return defaultValue;
  }

  /**
   * An unknown name throws; because the cast to T is unchecked, assigning get("state") to a
   * Display variable fails with ClassCastException at the call site rather than here.
   */
  @SuppressWarnings ( "unchecked" )
  public <T> T get(String propertyName)
  {
    Object result = declaredPropertyOrNotFound( propertyName, NOT_FOUND_VALUE );
    if ( NOT_FOUND_VALUE == result )
    {
      throw new IllegalArgumentException( "property \"" + propertyName + "\" is not defined" );
    }
    return (T) result;
  }

  public void set(String propertyName, Object value)
  {
    if ( !declaredProperty( propertyName, value ) )
    {
      throw new IllegalArgumentException( "property \"" + propertyName + "\" is not defined" );
    }
  }
}
