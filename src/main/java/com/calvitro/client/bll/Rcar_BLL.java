/*
 * Declares an empty public class with no fields or methods.
 */
package com.calvitro.client.bll;

public class Rcar_BLL {
}
