package unnamed;

/**
 * The format of a media track, as far as a metadata parser is chosen by it.
 */
public class TrackFormat {

    /** The MIME type of the track's samples, or null when it is unknown. */
    public final String sampleMimeType;

    /** A format with the given sample MIME type. */
    public TrackFormat(String sampleMimeType) {
        this.sampleMimeType = sampleMimeType;
    }
}
