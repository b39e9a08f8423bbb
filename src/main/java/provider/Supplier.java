/*
 * Produces an Object on demand; each implementation decides what get returns.
 */
package provider;

public interface Supplier {
    Object get();
}
