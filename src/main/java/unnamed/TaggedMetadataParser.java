package unnamed;

/**
 * A stand-in for the parser of event messages (variant 1) and application information tables
 * (variant 0): a media player decodes, this one is only chosen.
 */
public class TaggedMetadataParser implements MetadataParser {

    /** 1 for event messages, 0 for application information tables. */
    public final int variant;

    /** A parser for the given variant. */
    public TaggedMetadataParser(int variant) {
        this.variant = variant;
    }
}
