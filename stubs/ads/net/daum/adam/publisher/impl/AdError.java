/*
 * Stand-in for the Adam ad SDK's error type, compiled with the app as the SDK's jar would be.
 */
package net.daum.adam.publisher.impl;

public enum AdError {
	NO_NETWORK
}
