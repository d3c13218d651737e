/*
 * Plain mutable holder pairing an integer width with a height.
 */
package com.evromex.library;

public class Size {
	public int width;
	public int height;
}
