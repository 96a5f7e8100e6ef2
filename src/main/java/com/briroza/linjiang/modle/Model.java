/*
 * Empty class with no fields or methods.
 */
package com.briroza.linjiang.modle;

public class Model {
}
