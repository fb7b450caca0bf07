package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PackageSignatures {
    /**
     * Returns a MessageDigest instance for the given algorithm, trying twice.
     *
     * @return a MessageDigest instance, or {@code null} if the instance cannot be created.
     */
    @RecentlyNullable
    public static MessageDigest getMessageDigest(@RecentlyNonNull String algoName) {
        // getInstance is tried twice; if the algorithm is missing both times, null is returned
        // rather than an exception.
        for (int i = 0; i < 2; i++) {
            try {
                MessageDigest digest = MessageDigest.getInstance(algoName);
                if (digest != null) {
                    return digest;
                }
            } catch (NoSuchAlgorithmException unused) {
            }
        }
        return null;
    }

    /**
     * Returns the SHA1 digest of the single signature of a given app.
     *
     * @param context         The application context.
     * @param packageName The package name of the app to compute the signature for.
     * @return The SHA1 digest, or {@code null} if the app has not exactly one signature or the digest can't be computed.
     */
    @Deprecated
    @RecentlyNullable
    public static byte[] getPackageSignatureDigest(@RecentlyNonNull Context context, @RecentlyNonNull String packageName) throws PackageManager.NameNotFoundException {
        // NameNotFoundException from the lookup propagates to the caller.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        Signature[] packageSignatures = packageInfo.signatures;
        // Zero or several signers give null, so only a package with exactly one signer yields a
        // digest.
        if (packageSignatures == null || packageSignatures.length != 1) {
            return null;
        }
        MessageDigest md = getMessageDigest("SHA1");
        if (md != null) {
            // The digest covers the encoded signature bytes; for SHA-1 the result is 20 bytes.
            return md.digest(packageInfo.signatures[0].toByteArray());
        }
        return null;
    }
}
