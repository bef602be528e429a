/*
 * Stand-in for the phone maker's SDK system-property reader (miuipub.os.SystemProperties): the
 * properties are the JVM system properties here.
 */
package miuipub.os;

public class SystemProperties {
    public static String get(String key, String def) {
        return System.getProperty(key, def);
    }
}
