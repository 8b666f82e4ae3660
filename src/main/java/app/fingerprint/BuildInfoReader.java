/*
 * Returns KotlinVersion.CURRENT as a string, or null when that Kotlin class is missing at run
 * time.
 */
package app.fingerprint;

import kotlin.KotlinVersion;

public final class BuildInfoReader {

    public static String readBuildInfo() {
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
