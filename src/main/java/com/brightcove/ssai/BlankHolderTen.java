/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.brightcove.ssai;

public final class BlankHolderTen
{
}
