/*
 * Builds a user-agent string from key/label pairs. The constructor formats the injected label
 * providers once into libraryName. getUserAgent appends the registry's listeners on each call, so
 * later registrations appear in the result. createComponent describes this class for the Firebase
 * components framework.
 */
package unnamed;

import java.util.Iterator;
import java.util.Set;

public class LibraryVersionComponent implements VersionInfo {
    private final String libraryName;
    private final ListenerRegistry versionProvider;

    LibraryVersionComponent(Set<LabelProvider> labelProviders, ListenerRegistry versionProvider) {
        this.libraryName = formatVersions(labelProviders);
        this.versionProvider = versionProvider;
    }

    public static com.google.firebase.components.d<VersionInfo> createComponent() {
        com.google.firebase.components.d.b builder =
                com.google.firebase.components.d.a(VersionInfo.class);
        builder.a(com.google.firebase.components.p.c(LabelProvider.class));
        builder.a(VersionFactory.getInstance());
        return builder.a();
    }

    public String getUserAgent() {
        // With an empty registry the stored string is returned alone, with no trailing space.
        if (versionProvider.getListeners().isEmpty()) {
            return libraryName;
        }
        return libraryName + ' ' + formatVersions(versionProvider.getListeners());
    }

    /**
     * Joins each provider as key/label, separated by single spaces, in the set's iteration order;
     * for example, keys x and y with labels 1 and 2 give "x/1 y/2". An empty set gives an empty
     * string.
     */
    private static String formatVersions(Set<LabelProvider> labelProviders) {

        StringBuilder builder = new StringBuilder();
        Iterator<LabelProvider> iterator = labelProviders.iterator();
        while (iterator.hasNext()) {
            LabelProvider versionProvider = iterator.next();
            builder.append(versionProvider.getKey());
            builder.append('/');
            builder.append(versionProvider.getLabel());
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }
}
