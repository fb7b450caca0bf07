/*
 * Binder interface for reading an advertising ID and a tracking-limit flag, and for setting an
 * opt-out flag.
 */
package app.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {
    String getId() throws RemoteException;

    boolean isAdTrackingLimited() throws RemoteException;

    boolean setOptOut(boolean isOptOut) throws RemoteException;
}
