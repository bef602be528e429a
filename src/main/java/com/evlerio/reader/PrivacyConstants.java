/*
 * Declares an empty class with no fields, constants or methods.
 */
package com.evlerio.reader;

public class PrivacyConstants {
}
