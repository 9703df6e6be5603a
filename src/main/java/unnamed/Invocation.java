package unnamed;

/**
 * A method call: the method's name and its arguments.
 */
public class Invocation {

    /** The name of the method called. */
    public final String method;

    /** The arguments, or null when there are none. */
    public final Object arguments;

    /** A call of method with arguments; the variant is not kept. */
    public Invocation(int variant, String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
