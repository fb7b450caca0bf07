/*
 * Client-side proxy that turns each AdvertisingIdService call into a synchronous binder
 * transaction through the base proxy's helpers. Each method builds a request headed by the
 * interface token, adds any argument, transacts with a fixed code, reads one value from the reply
 * and then recycles the reply, because transactAndRead hands reply ownership to the caller.
 */
package app.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdServiceProxy extends BaseServiceProxy implements AdvertisingIdService {

    AdvertisingIdServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        // Transaction code 1 answers with the ID as a string.
        Parcel parcel = transactAndRead(1, obtainRequestParcel());
        String result = parcel.readString();
        parcel.recycle();
        return result;
    }

    @Override
    public final boolean isAdTrackingLimited() throws RemoteException {
        // Code 6 answers with an int that is read as true when nonzero.
        Parcel parcel = transactAndRead(6, obtainRequestParcel());
        boolean response = ParcelUtils.readBoolean(parcel);
        parcel.recycle();
        return response;
    }

    @Override
    public final boolean setOptOut(boolean isOptOut) throws RemoteException {
        Parcel request = obtainRequestParcel();
        // The flag goes in as 1 or 0 before the transaction, and transactAndRead recycles the
        // request.
        ParcelUtils.writeBoolean(request, isOptOut);
        Parcel parcel = transactAndRead(2, request);
        boolean result = ParcelUtils.readBoolean(parcel);
        parcel.recycle();
        return result;
    }
}
