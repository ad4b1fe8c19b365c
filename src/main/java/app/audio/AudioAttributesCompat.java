/*
 * Wraps a platform AudioAttributes, available from API 21, together with a legacy stream type
 * field. Equality, hashing and the string form all use only the wrapped attributes, so two
 * wrappers with equal attributes are equal whatever their legacyStreamType.
 */
package app.audio;

import android.annotation.TargetApi;
import android.media.AudioAttributes;

import app.util.DebugLog;

@TargetApi(21)
public class AudioAttributesCompat implements AudioAttributesProvider {
    public AudioAttributes audioAttributes;
    public int legacyStreamType = -1;

    public AudioAttributesCompat() {
    }

    public boolean equals(Object o) {
        if (!(o instanceof AudioAttributesCompat)) {
            return false;
        } else {
            return this.audioAttributes.equals(((AudioAttributesCompat) o).audioAttributes);
        }
    }

    public int hashCode() {
        return this.audioAttributes.hashCode();
    }

    public String toString() {
        StringBuilder builder = DebugLog.newBuilder("AudioAttributesCompat: audioattributes=");
        builder.append(this.audioAttributes);
        return builder.toString();
    }
}
