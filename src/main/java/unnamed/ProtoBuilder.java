package unnamed;

/**
 * Builds a message by changing its own copy of it.
 */
public class ProtoBuilder {

    /** The message being built. */
    public ProtoMessage instance;

    private boolean built;

    /** A builder that starts from instance. */
    public ProtoBuilder(ProtoMessage instance) {
        this.instance = instance;
    }

    /** Copies instance first when build has already handed it out, so that it stays unchanged. */
    public void copyOnWrite() {
        if (built) {
            instance = instance.copy();
            built = false;
        }
    }

    /** The message built so far. */
    public ProtoMessage build() {
        built = true;
        return instance;
    }
}
