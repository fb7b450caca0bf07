/*
 * Pairs a media bucket id with its display name. toString returns only the name, so the name is
 * what shows wherever the object is turned into text.
 */
package model;

/**
 * A media folder as the media store groups it: its bucket id and display name.
 */
public class Bucket {

    public long id;
    public String name;

    public Bucket(long id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
