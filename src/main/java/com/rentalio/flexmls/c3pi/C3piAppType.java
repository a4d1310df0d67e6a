/*
 * Lists the kinds of c3pi app; only ShowingService is defined.
 */
package com.rentalio.flexmls.c3pi;

public enum C3piAppType
{
	ShowingService
}
