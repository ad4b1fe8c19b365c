package app.audio;

import app.support.CompatItem;

/**
 * Adds nothing to CompatItem. It only groups audio attribute wrappers.
 */
public interface AudioAttributesProvider extends CompatItem {
}
