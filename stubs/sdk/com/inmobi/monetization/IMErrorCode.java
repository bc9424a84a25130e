/*
 * Stand-in for the InMobi SDK's error codes, which no registry serves.
 */
package com.inmobi.monetization;

public enum IMErrorCode {
	NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
}
