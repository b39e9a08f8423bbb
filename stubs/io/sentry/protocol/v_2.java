// Stand-in for the crash-reporting SDK's id (io.sentry); b is the empty id.
package io.sentry.protocol;

public class v_2 {
    public static final v_2 b = new v_2("00000000000000000000000000000000");
    private final String id;

    public v_2(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof v_2 && id.equals(((v_2) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
