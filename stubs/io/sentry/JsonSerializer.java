// Stand-in for the crash-reporting SDK's serializer (io.sentry); c writes JSON through org.json.
package io.sentry;

import java.io.Reader;

import org.json.JSONObject;

public class JsonSerializer {
    public String c(Object value) {
        return String.valueOf(JSONObject.wrap(value));
    }

    public <T> T deserialize(Reader reader, Class<T> clazz) {
        return null;
    }
}
