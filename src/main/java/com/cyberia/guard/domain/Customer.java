package com.cyberia.guard.domain;

import com.cyberia.guard.base.BaseApp;

/** Login state of the current customer, as kept by BaseApp. */
public class Customer {
    private static final Customer instance = new Customer();

    public static Customer getInstance() {
        return instance;
    }

    public boolean isLogin() {
        return ((BaseApp) BaseApp.getContext()).isLogin();
    }
}
