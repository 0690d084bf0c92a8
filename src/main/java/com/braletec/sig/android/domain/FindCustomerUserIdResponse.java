package com.braletec.sig.android.domain;

import com.braletec.sig.android.service.JPResponse;
import java.util.ArrayList;

/**
 * Response of finding a customer's user ids.
 */
public class FindCustomerUserIdResponse extends JPResponse {

	private ArrayList<User> users;

	public ArrayList<User> getUsers() {
		return users;
	}
}
