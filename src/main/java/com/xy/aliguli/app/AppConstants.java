/*
 * Declares an empty final class with no constants or methods.
 */
package com.xy.aliguli.app;

public final class AppConstants {
}
