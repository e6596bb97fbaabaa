/*
 * An empty public class in this package, with no fields or methods.
 */
package com.obrotec.tools;

public class NewClass {

}
