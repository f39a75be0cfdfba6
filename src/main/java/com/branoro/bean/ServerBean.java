/*
 * Declares an empty class with no fields or methods.
 */
package com.branoro.bean;

public class ServerBean {
}
