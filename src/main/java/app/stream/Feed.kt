/*
 * Declares Feed, a generic interface that inherits Source2 with the same type parameter and adds
 * no members.
 */
package app.stream

interface Feed<R> : Source2<R> { }
