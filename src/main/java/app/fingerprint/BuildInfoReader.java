package app.fingerprint;

import me.g_2;

public final class BuildInfoReader {

    /**
     * Returns null rather than throwing when the referenced class cannot be loaded at runtime.
     */
    public static String readBuildInfo() {
        try {
            return g_2.u.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
