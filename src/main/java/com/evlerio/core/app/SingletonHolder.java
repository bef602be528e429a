package com.evlerio.core.app;

/**
 * Holds the one instance of an application component.
 */
public class SingletonHolder<T> {
    /**
     * Volatile, so a value set on one thread is seen by get() on other threads.
     */
    private volatile T instance;

    public void set(T instance) {
        this.instance = instance;
    }

    public T get() {
        return instance;
    }
}
