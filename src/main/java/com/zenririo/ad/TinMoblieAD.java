/*
 * Declares an empty public class with no declared fields or methods.
 */
package com.zenririo.ad;

public class TinMoblieAD {
}
