/*
 * Declares an empty public class with no fields or methods.
 */
package app.handlers;

public class EmptyStub {
}
