/*
 * Declares an empty final class with no fields or methods.
 */
package com.brightcove.ssai.data.source;

public final class DataSourceDefaults {
}
