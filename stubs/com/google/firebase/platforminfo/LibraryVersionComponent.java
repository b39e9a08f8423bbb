// Stand-in for the Firebase platform-info SDK's version component (com.google.firebase.platforminfo).
package com.google.firebase.platforminfo;

public class LibraryVersionComponent {
    public interface VersionExtractor<T> {
        String extract(T context);
    }
}
