/*
 * Holds the version name string as a mutable public static field.
 */
package com.talletia.shared;

public class Version {
    public static String NAME = "v1.13.23.0506";
}
