/*
 * Encodes booleans in parcels as ints, writing 1 or 0 and reading any nonzero value as true.
 */
package app.identifier;

import android.os.Parcel;

public class ParcelUtils {
    private ParcelUtils() {
    }

    public static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }
}
