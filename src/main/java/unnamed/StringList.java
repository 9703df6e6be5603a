package unnamed;

import java.util.ArrayList;

/**
 * The strings of a string set message, in order.
 */
public class StringList extends ArrayList<String> {
}
