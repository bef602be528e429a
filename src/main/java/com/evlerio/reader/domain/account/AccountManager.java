/*
 * Process-wide lazy singleton that keeps one account object per class and creates it by reflection
 * the first time it is requested.
 */
package com.evlerio.reader.domain.account;

import java.util.HashMap;

/**
 * Holds the app's account objects, one per kind, each made on first use.
 */
public class AccountManager {
    private static AccountManager instance;

    /**
     * Keyed by the requested class, and each value is an instance of its key.
     */
    private final HashMap<Class<?>, Object> accounts = new HashMap<>();

    private AccountManager() {
    }

    public static synchronized AccountManager get() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public synchronized <T> T getAccount(Class<T> type) {
        Object account = accounts.get(type);
        if (account == null) {
            try {
                // Needs an accessible no-argument constructor. Without one,
                // IllegalArgumentException is thrown and nothing is cached.
                account = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Unknown account type " + type.getName(), e);
            }
            accounts.put(type, account);
        }
        return type.cast(account);
    }
}
