/*
 * Reports a fixed version label string for the device API.
 */
package com.rscja.deviceapi;

public class VersionInfo {
	public static String getVersion() {
        return "ver20190726";
	}
}
