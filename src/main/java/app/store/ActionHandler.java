package app.store;

// A step run against an open store, e.g. a query on its database.
public interface ActionHandler {
    Object apply(Object input);
}
