package function;

/** A parameterless action run by a click handler; the result is ignored. */
public interface Action {
    Object invoke();
}
