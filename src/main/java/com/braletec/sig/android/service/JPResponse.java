/*
 * Base response that collects errors from a server reply or from local failures and answers
 * questions about them. Services either parse the reply's top-level errors key with
 * setErrorMessagesFromJSONArray or record exceptions through addGenericFatalError. Callers then
 * use hasErrors, hasFatalErrors, getErrorWithCode or popErrorWithCode to decide how to react. The
 * error list is null until the first error is added or setErrors is called, so each reader checks
 * for null. Warnings are kept in a separate list that this class only stores and returns.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.android.mobilecorelib.util.ApplicationInfo;
import com.braletec.sig.android.util.PinningException;
import com.braletec.sig.android.util.Predicate;
import com.braletec.sig.android.util.Predicates;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class for holding errors / status messages from the server.
 * 
 */
public class JPResponse implements Serializable {

  /**
   * Null means no errors have been recorded, and hasErrors treats an empty list the same way.
   */
  private List<IServiceError> errors;
  private List<IServiceError> warnings;

  /**
   * Creates the list on first use, so single errors can be added without any setup.
   */
  public void addError(IServiceError error) {
    if (getErrors() == null) {
      setErrors(new ArrayList<IServiceError>());
    }

    getErrors().add(error);
  }

  /**
   * Returns this so calls can be chained, and the key becomes the error message text.
   */
  public JPResponse addGenericFatalError(Exception exception, String key, Context context,
      ApplicationInfo applicationInfo) {
    // Certificate pinning failures are reported with the SSL error code.
    if (exception != null && exception instanceof PinningException) {
      // For example, the key "Unable to load image" becomes "Unable to load image Error code
      // 1012".
      addError(context,
          key + " Error code " + IServiceError.SSL_ERROR_CODE,
          IServiceError.SSL_ERROR_CODE, true);
      return this;
    }
    // Any other exception, including null, gets the generic code with the key left unchanged.
    addError(context, key,
        IServiceError.TEMPORARILY_UNABLE_TO_COMPLETE_YOUR_REQUEST, true);
    return this;
  }

  public void addGenericFatalError(String key, Context context, ApplicationInfo applicationInfo) {
    // Passing null falls through to the generic temporarily-unable code.
    addGenericFatalError(null, key, context, applicationInfo);
  }

  public void addError(Context context, int stringId, String code, boolean fatal) {
    // Reads the message text from an Android string resource id.
    addError(new ServiceError(code, context.getResources().getString(stringId), fatal));
  }

  public void addError(Context context, String message, String code, boolean fatal) {
    addError(new ServiceError(code, message, fatal));
  }

  public boolean hasErrors() {
    return getErrors() != null && this.getErrors().size() > 0;
  }

  /**
   * Scans every error and returns true on the first fatal one, so a list with only non-fatal
   * errors gives false.
   */
  public boolean hasFatalErrors() {
    if (getErrors() == null) {
      return false;
    }

    for (int i = 0; i < getErrors().size(); ++i) {
      if (getErrors().get(i).isFatal()) {
        return true;
      }
    }

    return false;
  }

  public boolean hasNonFatalErrors() {
    if (!hasErrors()) {
      return false;
    }

    for (int i = 0; i < getErrors().size(); ++i) {
      if (!getErrors().get(i).isFatal()) {
        return true;
      }
    }
    return false;
  }

  public List<IServiceError> getErrorMessages() {
    return getErrors();
  }

  /**
   * Call this if your service returned a JSON object, and it happened to have an 'errors' key at
   * the top level in the server response.
   */
  public void setErrorMessagesFromJSONArray(JSONObject jsonObject) {
    // Returns early, keeping any existing errors, when the reply has no errors key.
    if (jsonObject == null || !jsonObject.has("errors")) {
      return;
    }

    // Once the key is present, any errors already on the response are replaced, not appended to.
    setErrors(new ArrayList<IServiceError>());

    // Errors can come as Array<ServiceError> or a single ServiceError.
    JSONObject serviceErrorJSON = jsonObject.optJSONObject("errors");
    if (serviceErrorJSON != null) {
      // For example, severity 301 gives fatal false, and a missing severity defaults to 300,
      // giving fatal true.
      int severityCode = serviceErrorJSON.optInt("severity", IServiceError.SEVERITY_FATAL);
      boolean fatal = severityCode == IServiceError.SEVERITY_FATAL;
      ServiceError serviceError =
          new ServiceError(serviceErrorJSON.optString("code"),
              serviceErrorJSON.optString("message"), parseAttributes(serviceErrorJSON), fatal);
      getErrors().add(serviceError);
    }

    JSONArray errorsJSON = jsonObject.optJSONArray("errors");
    if (errorsJSON != null) {
      for (int i = 0; i < errorsJSON.length(); i++) {
        JSONObject errorJSON = errorsJSON.optJSONObject(i);
        // Array items that are not JSON objects are skipped.
        if (errorJSON != null) {
          int severityCode = errorJSON.optInt("severity", IServiceError.SEVERITY_FATAL);
          boolean fatal = severityCode == IServiceError.SEVERITY_FATAL;
          ServiceError error =
              new ServiceError(errorJSON.optString("code"), errorJSON.optString("message"),
                  parseAttributes(errorJSON), fatal);
          getErrors().add(error);
        }
      }
    }
  }

  public void setErrorMessages(List<IServiceError> errorMessages) {
    setErrors(errorMessages);
  }

  public boolean hasErrorCode(String errorCode) {
    return getErrorWithCode(errorCode) != null;
  }

  public boolean hasConnectionError() {
    return getErrorWithCode(IServiceError.TEMPORARILY_UNABLE_TO_COMPLETE_YOUR_REQUEST) != null;
  }

  /**
   * Returns the first error whose code matches, ignoring case, or null. The list is left
   * unchanged.
   */
  public IServiceError getErrorWithCode(final String code) {
    Predicate predicate = new Predicate() {
      @Override
      public final boolean test(Object error) {
        return ((IServiceError) error).getCode().equalsIgnoreCase(code);
      }
    };

    int matchIndex = -1;
    // The index is captured inside the condition for the get below, and any negative index counts
    // as no match.
    if (errors != null && (matchIndex = new Predicates<IServiceError>().indexOf(errors, predicate)) >= 0) {
      return errors.get(matchIndex);
    }

    return null;
  }

  /**
   * Matches the same way as getErrorWithCode but also removes the first match from the list, so
   * repeated calls take matching errors out one at a time.
   */
  public IServiceError popErrorWithCode(final String code) {

    Predicate predicate = new Predicate() {
      @Override
      public final boolean test(Object error) {
        return ((IServiceError) error).getCode().equalsIgnoreCase(code);
      }
    };

    int matchIndex = -1;
    if (errors != null && (matchIndex = new Predicates<IServiceError>().indexOf(errors, predicate)) >= 0) {
      final IServiceError date = errors.get(matchIndex);
      errors.remove(matchIndex);
      return date;
    }

    return null;
  }

  /**
   * Turns an optional attributes array into key/value pairs. A missing array gives an empty list,
   * never null.
   */
  private static ArrayList parseAttributes(JSONObject json) {
    ArrayList<ServiceErrorAttribute> serviceErrorAttributeList = new ArrayList<ServiceErrorAttribute>();
    JSONArray attrsArray = json.optJSONArray("attributes");
    if (attrsArray != null) {
      for (int i = 0; i < attrsArray.length(); i++) {
        JSONObject attributeJSON = (JSONObject) attrsArray.opt(i);
        serviceErrorAttributeList.add(new ServiceErrorAttribute(attributeJSON.optString("key"),
            attributeJSON.optString("value")));
      }
    }
    return serviceErrorAttributeList;
  }

  /**
   * Gets the errors.
   * 
   * @return the errors
   */
  public List<IServiceError> getErrors() {
    // Returns the live list or null, not a copy.
    return errors;
  }

  /**
   * Sets the errors.
   * 
   * @param errors the new errors
   */
  public void setErrors(List<IServiceError> errors) {
    this.errors = errors;
  }

  /**
   * Gets the warnings.
   * 
   * @return the warnings
   */
  public List<IServiceError> getWarnings() {
    // Nothing in this class adds warnings; they arrive only through setWarnings.
    return warnings;
  }

  /**
   * Sets the warnings.
   * 
   * @param warnings the new warnings
   */
  public void setWarnings(List<IServiceError> warnings) {
    this.warnings = warnings;
  }

}
