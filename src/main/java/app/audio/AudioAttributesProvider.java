package app.audio;

import androidx.versionedparcelable.VersionedParcelable;

/**
 * Adds nothing to VersionedParcelable. It only groups audio attribute wrappers.
 */
public interface AudioAttributesProvider extends VersionedParcelable {
}
