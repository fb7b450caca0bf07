/*
 * Gives an item its display name through one accessor.
 */
package app.loader.api;

public interface Labeled {
    String getName();
}
