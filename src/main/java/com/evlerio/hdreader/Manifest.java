/*
 * Holds an empty permission class, so the HD package declares no custom permission constants here.
 */
package com.evlerio.hdreader;

public final class Manifest
{
	public final static class permission {
	}
}
