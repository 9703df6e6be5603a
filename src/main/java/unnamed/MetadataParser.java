package unnamed;

/**
 * A parser for one kind of timed metadata. Decoding the metadata itself is a media player's
 * work, outside this project; here a parser is only chosen.
 */
public interface MetadataParser {
}
