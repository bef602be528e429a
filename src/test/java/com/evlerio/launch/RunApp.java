package com.evlerio.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app the way a user does (launcher icon, then taps), under Robolectric, its Android host
 * here. Robolectric only runs inside a JUnit runner, so this runs {@link LaunchApp#launch} as one
 * request. Arguments: {@code click:<view id name>}, {@code back}, {@code broadcast:<action>}, or the
 * single argument {@code -} to type them on stdin. {@code -Dlaunch.screenshots=DIR} saves each screen
 * as a PNG.
 */
public final class RunApp {
    private RunApp() {}

    public static void main(String[] args) throws Exception {
        // The local API server is started only when no URL is given, so a -D URL points the app at
        // another server.
        if (System.getProperty("evlerio.server.url") == null) {
            // the app's own web API, as its stand-in on this machine
            System.setProperty("evlerio.server.url", new com.evlerio.stub.AppApiServer().start());
        }
        // Arguments are re-split on whitespace, one action per line, so ["click:a back"] and
        // ["click:a", "back"] both give "click:a\nback"; no arguments give an empty string.
        System.setProperty("launch.actions", String.join("\n", String.join(" ", args).trim().split("\\s+")));
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            // A value given with -D on the command line is kept.
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        if (System.getProperty("launch.screenshots", "").length() > 0
                && System.getProperty("robolectric.graphicsMode") == null) {
            // Saving PNGs needs real pixel rendering, so NATIVE is chosen only when a directory is
            // given and no mode was picked.
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        Result result = new JUnitCore().run(Request.method(LaunchApp.class, "launch"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 0 only when the launch run passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
