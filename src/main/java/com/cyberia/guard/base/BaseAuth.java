/*
 * Answers login checks by delegating to the Customer singleton's isLogin.
 */
package com.cyberia.guard.base;

import com.cyberia.guard.domain.Customer;

public class BaseAuth {

	public static boolean isLogin(){
		return Customer.getInstance().isLogin();
	}

	public static void setCustomer(Customer cms) {

	}
}
