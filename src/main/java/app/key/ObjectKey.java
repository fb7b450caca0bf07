/*
 * Lets any non-null object act as a Glide cache key. Memory-cache equality and hashing come from
 * the wrapped object, and the disk-cache digest comes from its string form.
 */
package app.key;

import com.bumptech.glide.load.Key;

import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

/**
 * A key based on a wrapped object's equals, hashCode and toString.
 */
public final class ObjectKey implements Key {
    private final Object object;

    public ObjectKey(Object object) {
        // Null is rejected here, so equals, hashCode and toString never see a null object.
        this.object = Preconditions.checkNotNull(object);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return object.equals(other.object);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{" + "object=" + object + '}';
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Objects that are equal but print differently produce different disk keys, so the wrapped
        // type's toString output decides disk cache hits.
        messageDigest.update(object.toString().getBytes(Key.CHARSET));
    }
}
