package unnamed;

/**
 * A stand-in for the ICY stream title parser: a media player decodes, this one is only chosen.
 */
public class IcyMetadataParser implements MetadataParser {
}
