// Stand-in for AndroidX loader's Loader (androidx.loader.content).
package androidx.loader.content;

public class Loader {
}
