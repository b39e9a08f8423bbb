// Stand-in for the crash-reporting SDK's base event (io.sentry).
package io.sentry;

import io.sentry.protocol.DebugMeta;
import io.sentry.protocol.Request;
import io.sentry.protocol.SdkVersion;
import io.sentry.protocol.SentryId;
import io.sentry.protocol.User;
import io.sentry.protocol.c_2;

import java.util.List;
import java.util.Map;

public class SentryBaseEvent {
    public SentryId eventId;
    public final c_2 contexts = new c_2();
    public SdkVersion sdk;
    public Request request;
    public Map<String, String> tags;
    public String release;
    public String environment;
    public String platform;
    public User user;
    public String serverName;
    public String dist;
    public List<Breadcrumb> breadcrumbs;
    public DebugMeta debugMeta;
    public Map<String, Object> extra;
}
