package unnamed;

/**
 * A stand-in for the SCTE-35 splice information parser: a media player decodes, this one is only
 * chosen.
 */
public class SpliceMetadataParser implements MetadataParser {
}
