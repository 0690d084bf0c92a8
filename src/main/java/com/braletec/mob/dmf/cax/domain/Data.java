/*
 * Holds three string fields and a Message, each annotated for Gson under a key equal to its field
 * name, and offers two ways to reach them: typed getters and setters, and name-keyed get and set.
 * The name-keyed pair goes through declaredProperty and declaredPropertyOrNotFound, which compare
 * the name against each key in turn and delegate to the matching setter or getter. Only the
 * constructor passes a value through the inherited enforcer; the setters, and therefore set, store
 * values as given.
 */
package com.braletec.mob.dmf.cax.domain;

import com.braletec.mob.dmf.cax.util.DmfCaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Data extends AbstractBaseDomainObject
{
  /**
   * Private sentinel that no field can hold, so get can tell a known property whose value is null
   * from an unknown name; it is compared by identity, never with equals.
   */
  protected final static Object            NOT_FOUND_VALUE          = new Object();
  @Expose  @SerializedName ( "level" )
  private String                           level;
  @Expose  @SerializedName ( "userAppStartDate" )
  private String                           userAppStartDate;
  @Expose  @SerializedName ( "userCrashDate" )
  private String                           userCrashDate;
  @Expose  @SerializedName ( "message" )
  private Message                          message;

  public Data(String level, String userAppStartDate, String userCrashDate, Message message)
                                                                                           throws DmfCaxException
  {
    // If the enforcer throws, construction fails with DmfCaxException before any field is
    // assigned; the two date strings and the message are stored without any check.
    this.level = enforcer.enforceDpsRegExValue( level );
    this.userAppStartDate = userAppStartDate;
    this.userCrashDate = userCrashDate;
    this.message = message;
  }

  public String getLevel()
  {
    return level;
  }

  public void setLevel(String level)
  {
    this.level = level;
  }

  public String getUserAppStartDate()
  {
    return userAppStartDate;
  }

  public void setUserAppStartDate(String userAppStartDate)
  {
    this.userAppStartDate = userAppStartDate;
  }

  public String getUserCrashDate()
  {
    return userCrashDate;
  }

  public void setUserCrashDate(String userCrashDate)
  {
    this.userCrashDate = userCrashDate;
  }

  public Message getMessage()
  {
    return message;
  }

  public void setMessage(Message message)
  {
    this.message = message;
  }

  @Override
  public String toString()
  {
    return ToStringBuilder.reflectionToString( this );
  }

  /**
   * Returns true when the name matches and the value was stored, and false for an unknown name; a
   * matching name with a value of the wrong type throws instead of returning false, so set reports
   * the two failures with different messages.
   */
  protected boolean declaredProperty(String propertyName, Object value)
  {
    if ( "level".equals( propertyName ) )
    {
      // A null value fails instanceof and is rejected, so set cannot clear a property to null.
      if ( !( value instanceof String ) )
      {
        throw new IllegalArgumentException(
            "property \"level\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()) );
      }
      setLevel( (java.lang.String) value );
      return true;
    }
    else if ( "userAppStartDate".equals( propertyName ) )
    {
      if ( !( value instanceof String ) )
      {
        throw new IllegalArgumentException(
            "property \"userAppStartDate\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()) );
      }
      setUserAppStartDate( (java.lang.String) value );
      return true;
    }
    else if ( "userCrashDate".equals( propertyName ) )
    {
      if ( !( value instanceof String ) )
      {
        throw new IllegalArgumentException(
            "property \"userCrashDate\" is of type \"java.lang.String\", but got " + (value == null ? "null" : value.getClass().toString()) );
      }
      setUserCrashDate( (java.lang.String) value );
      return true;
    }
    else if ( "message".equals( propertyName ) )
    {
      if ( !( value instanceof Message ) )
      {
        throw new IllegalArgumentException(
            "property \"message\" is of type \"com.braletec.mob.dmf.cax.domain.Message\", but got "
                + (value == null ? "null" : value.getClass().toString()) );
      }
      setMessage( (com.braletec.mob.dmf.cax.domain.Message) value );
      return true;
    }
    return false;
  }

  /**
   * Returns the field's current value, possibly null, for a known name, and the caller-supplied
   * defaultValue otherwise; passing NOT_FOUND_VALUE is what lets get detect unknown names.
   */
  protected Object declaredPropertyOrNotFound(String propertyName, Object defaultValue)
  {
    if ( "level".equals( propertyName ) )
    {
      return getLevel();
    }
    else if ( "userAppStartDate".equals( propertyName ) )
    {
      return getUserAppStartDate();
    }
    else if ( "userCrashDate".equals( propertyName ) )
    {
      return getUserCrashDate();
    }
    else if ( "message".equals( propertyName ) )
    {
      return getMessage();
    }
    return defaultValue;
  }

  /**
   * The cast to T is unchecked, so String s = get("message") compiles but throws
   * ClassCastException at the call site, where the compiler inserts the real cast.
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
    // Wrong types have already thrown inside declaredProperty, so a false return here can only
    // mean the name matched no field.
    if ( !declaredProperty( propertyName, value ) )
    {
      throw new IllegalArgumentException( "property \"" + propertyName + "\" is not defined" );
    }
  }
}
