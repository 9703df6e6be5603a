package unnamed;

/**
 * A stand-in for the ID3 metadata parser: a media player decodes, this one is only chosen.
 */
public class Id3MetadataParser implements MetadataParser {

    /** Which frames to keep, or null for all of them. */
    public final Object framePredicate;

    /** A parser that keeps the frames that framePredicate accepts. */
    public Id3MetadataParser(Object framePredicate) {
        this.framePredicate = framePredicate;
    }
}
