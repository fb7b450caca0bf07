/*
 * Declares an empty public class with no fields or methods and no supertypes.
 */
package markers;

public class MarkerImpl {}
