package app.util;

import androidx.annotation.RecentlyNonNull;

public class Murmur3Hash {

    /**
     * Computes and returns the 32-bit Murmur3 hash of the given byte array, aka
     * murmurHash3_x86_32.
     *
     * @param input  byte array to compute the hash over.
     * @param offset the start position in the byte array.
     * @param length the length of the portion of the byte array to be hashed.
     * @param seed   an optional seed to randomize the hash function for a particular use.
     */
    public static int murmurHash3_32(@RecentlyNonNull byte[] input, int offset, int length, int seed) {
        int hash = seed;
        // Clearing the low two bits rounds down to whole blocks, e.g. length 10 hashes 8 bytes
        // here and 2 in the tail. offset + length must lie within input.
        final int roundedEnd = offset + (length & 0xfffffffc);  // round down to 4 byte block

        // Each block loads four bytes little-endian; the top byte needs no mask because shifting
        // by 24 drops its sign-extension bits.
        for (int i = offset; i < roundedEnd; i += 4) {
            // little endian load order
            int k = (input[i] & 0xff)
                    | ((input[i + 1] & 0xff) << 8)
                    | ((input[i + 2] & 0xff) << 16)
                    | (input[i + 3] << 24);
            // Products wrap modulo 2^32, which the hash relies on.
            k *= 0xcc9e2d51;
            k = (k << 15) | (k >>> 17);
            k *= 0x1b873593;

            hash ^= k;
            hash = (hash << 13) | (hash >>> 19);
            hash = hash * 5 + 0xe6546b64;
        }

        int k = 0;
        // A tail of 1 to 3 bytes falls through so each case adds its byte; a tail of 0 skips
        // mixing.
        switch (length & 0x03) {
            case 3:
                k = (input[roundedEnd + 2] & 0xff) << 16;
                // fallthrough
            case 2:
                k |= (input[roundedEnd + 1] & 0xff) << 8;
                // fallthrough
            case 1:
                k |= (input[roundedEnd] & 0xff);
                k *= 0xcc9e2d51;
                k = (k << 15) | (k >>> 17);
                k *= 0x1b873593;
                hash ^= k;
        }

        // Mixing in the length separates inputs that differ only by trailing zero bytes.
        hash ^= length;

        // fmix(h);
        hash ^= hash >>> 16;
        hash *= 0x85ebca6b;
        hash ^= hash >>> 13;
        hash *= 0xc2b2ae35;
        hash ^= hash >>> 16;

        return hash;
    }

}
