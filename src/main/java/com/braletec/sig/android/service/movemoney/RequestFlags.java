/*
 * A fixed set of serializable flag pairs that tell a request generator whether to only validate,
 * and whether to act on the repeating model or on a single transaction.
 */
package com.braletec.sig.android.service.movemoney;

import java.io.Serializable;

public class RequestFlags implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final RequestFlags	VALIDATE_SINGLE;
	public static final RequestFlags	VALIDATE_MODEL;
	public static final RequestFlags	UPDATE_MODEL;
	public static final RequestFlags	UPDATE_SINGLE;
	public static final RequestFlags	ADD_NO_VALIDATION;

	private boolean						forValidation;	// Is this a validation or
															// add/update call?
	private boolean						updateModel;	// Is this a single
														// transaction or
														// repeating?

	static {
		VALIDATE_SINGLE = new RequestFlags();
		VALIDATE_SINGLE.forValidation = true;
		VALIDATE_SINGLE.updateModel = false;

		VALIDATE_MODEL = new RequestFlags();
		VALIDATE_MODEL.forValidation = true;
		VALIDATE_MODEL.updateModel = true;

		UPDATE_MODEL = new RequestFlags();
		UPDATE_MODEL.forValidation = false;
		UPDATE_MODEL.updateModel = true;

		UPDATE_SINGLE = new RequestFlags();
		UPDATE_SINGLE.forValidation = false;
		UPDATE_SINGLE.updateModel = false;

		// Holds the same two values as UPDATE_SINGLE, so the getters alone cannot tell these two
		// apart.
		ADD_NO_VALIDATION = new RequestFlags();
		ADD_NO_VALIDATION.forValidation = false;
		ADD_NO_VALIDATION.updateModel = false;
	}

	/**
	 * Because the constructor is private, the five constants built in the static block are the
	 * only instances made in code; a deserialized copy is a new object, so read it through the
	 * getters.
	 */
	private RequestFlags() {
		// Standard flags cannot be created outside this class.
	}

	public boolean isForValidation() {
		return forValidation;
	}

	public boolean isUpdateModel() {
		return updateModel;
	}
}
