/*
 * Turns a set of FingerprintEntry objects into a space-separated list of name/version pairs,
 * joined once at construction. Each getFingerprint call then appends the current FingerprintExtras
 * entries after a space.
 */
package app.fingerprint;

import java.util.Iterator;
import java.util.Set;

import t7.q_2;

public class FingerprintSourceImpl implements FingerprintSource {

    public static t7.d_2<FingerprintSource> buildComponent() {
        return t7.d_2.c(FingerprintSource.class)
                .b(q_2.k(FingerprintEntry.class))
                .f(FingerprintSourceImpl::createInstance)
                .d();
    }

    private static FingerprintSource createInstance(t7.e_2 container) {
        return new FingerprintSourceImpl(container.d(FingerprintEntry.class), FingerprintExtras.getInstance());
    }

    private final String fingerprint;
    private final FingerprintExtras extras;

    FingerprintSourceImpl(Set<FingerprintEntry> sources, FingerprintExtras extras) {
        this.fingerprint = join(sources);
        this.extras = extras;
    }

    /**
     * Writes name, slash, version for each entry in the set's iteration order, putting a single
     * space only between entries; for example, entries a with version 1.0 and b with version 2.0
     * give a/1.0 b/2.0, and an empty set gives an empty string.
     */
    private static String join(Set<FingerprintEntry> entries) {
        StringBuilder sb = new StringBuilder();
        Iterator<FingerprintEntry> iterator = entries.iterator();

        while (iterator.hasNext()) {
            FingerprintEntry entry = iterator.next();
            sb.append(entry.getName());
            sb.append('/');
            sb.append(entry.getVersion());
            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }

        return sb.toString();
    }

    @Override
    public String getFingerprint() {
        // The extras are read on every call rather than at construction; if the constructor's set
        // was empty but the extras are not, the result begins with a space, so extras holding only
        // x with version 3 yield a space followed by x/3.
        if (extras.getEntries().isEmpty()) {
            return fingerprint;
        } else {
            return fingerprint + " " + join(extras.getEntries());
        }
    }
}
