/*
 * Declares an empty public class with no fields or methods.
 */
package com.evromex.mydiosingapp;

public class CodaPayment {
}
