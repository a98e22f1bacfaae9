/*
 * Declares an empty public class with no fields or methods.
 */
package com.belroro.entry;

public class MyWish {

}
