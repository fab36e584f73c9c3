/*
 * Declares CorsUtils, a class with no fields or methods.
 */
package com.evvivex.web.utils;

public class CorsUtils {
}
