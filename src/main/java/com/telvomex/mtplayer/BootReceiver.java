/*
 * Declares an empty class with no fields, methods or base type.
 */
package com.telvomex.mtplayer;

public class BootReceiver  {
}
