/*
 * Runs a content resolver query that can be cancelled through the androidx cancellation signal on
 * any API level.
 */
package app.permission;


import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

public final class QueryCompat {

    public static android.database.Cursor query(ContentResolver contentResolver, Uri uri,
                                         String[] projection, String selection, String[] selectionArgs,
                                         String sortOrder, androidx.core.os.CancellationSignal holder) {
        if (Build.VERSION.SDK_INT >= 16) {
            try {
                return contentResolver.query(uri, projection, selection, selectionArgs, sortOrder,
                        (CancellationSignal) (holder != null ? holder.getCancellationSignalObject() : null));
            } catch (Exception ex) {
                // The framework exception is converted, so callers only need to catch the androidx
                // OperationCanceledException; any other failure is rethrown unchanged.
                if (ex instanceof OperationCanceledException)
                    throw new androidx.core.os.OperationCanceledException();
                else throw ex;
            }
        } else {
            // On older platforms a running query cannot be cancelled, so cancellation is checked
            // once before it starts.
            if (holder != null)
                holder.throwIfCanceled();
            return contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }
}
