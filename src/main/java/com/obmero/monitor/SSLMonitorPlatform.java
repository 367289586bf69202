/*
 * Declares an empty class with no fields or methods.
 */
package com.obmero.monitor;

public class SSLMonitorPlatform {

}
