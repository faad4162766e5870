/*
 * Stand-in for the part of Android's package manager that Robolectric leaves out:
 * hasSigningCertificate, which checks a package's signing certificates against a given one.
 */
package stubs;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class SigningCertificates extends ShadowApplicationPackageManager {
    @Implementation
    protected boolean hasSigningCertificate(String packageName, byte[] certificate, int type) throws Exception {
        // An unknown package throws NameNotFoundException here, where Android returns false; only
        // current signers are checked, not rotated-out ones.
        Signature[] signers = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
        for (Signature signer : signers) {
            byte[] bytes = signer.toByteArray();
            if (type == PackageManager.CERT_INPUT_SHA256) bytes = MessageDigest.getInstance("SHA-256").digest(bytes);
            if (Arrays.equals(bytes, certificate)) return true;
        }
        return false;
    }
}
