/*
 * Declares an empty class with no fields or methods.
 */
package pl.renrezo.objects;

public class TestsResult {
}
