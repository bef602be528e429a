package com.evlerio.core.app;

/**
 * Marks an application-wide component (a singleton that lives as long as the app).
 */
public interface AppComponent {
}
