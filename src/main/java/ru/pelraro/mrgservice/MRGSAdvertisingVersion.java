/*
 * Constant version, build and protocol strings that the advertising module reports.
 */
package ru.pelraro.mrgservice;

/**
 * @hide
 */
public class MRGSAdvertisingVersion {

    public static final String FRAMEWORK_BUILD   = "11327";
    public static final String FRAMEWORK_VERSION = "4.10.0";
    public static final String PROTOCOL_VERSION  = "5.0";

}
