package codec;

import media.codec.AudioCodec;
import media.codec.FlacCodec;
import media.codec.PcmCodec;

import media.codec.AacCodec;
import media.codec.Ac3Codec;
import media.codec.AmrNbCodec;
import media.codec.AmrWbCodec;
import media.codec.M4aCodec;
import media.codec.Mp3Codec;
import media.codec.OpusCodec;
import media.codec.ThreeGpCodec;
import media.codec.VorbisCodec;
import media.codec.WmaCodec;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registry for all codec implementations
 *
 */
public class CodecRegistry {
    /**
     * Both lookups return the first match, so list order decides ties. The list is static, mutable
     * and shared by all callers.
     */
    public static final List<Codec> CODECS = new ArrayList<>(Arrays.asList(
            new AacCodec(),
            new M4aCodec(),
            new Mp3Codec(),
            new WmaCodec(),
            new OpusCodec(),
            new AmrNbCodec(),
            new ThreeGpCodec(),
            new AmrWbCodec(),
            new VorbisCodec(),
            new PcmCodec(),
            new FlacCodec(),
            new Ac3Codec(),
            new AudioCodec()
    ));

    /**
     * Find a codec by its display name
     */
    public static Codec findCodecByName(String name) {
        if (name == null)
            return null;

        for (Codec codec : CODECS) {
            // Case-insensitive exact match on displayName(); a null name returns null.
            if (codec.displayName().equalsIgnoreCase(name)) {
                return codec;
            }
        }

        return null;
    }

    /**
     * Find a codec by encoder name
     */
    public static Codec findCodecForFormat(String encoderName) {
        if (encoderName == null)
            return null;

        String normalized = normalizeFormat(encoderName);
        // Blank input such as "   " trims to "" and yields null here.
        if (TextUtils.isEmpty(normalized)) {
            return null;
        }

        for (Codec codec : CODECS) {
            for (String name : codec.encoderNames()) {
                // Substring match: normalized "aac" matches any encoder name containing "aac".
                if (name.toLowerCase().contains(normalized.toLowerCase())) {
                    // Renames the shared registry instance, so later callers see the normalized
                    // name.
                    codec.setName(normalized);
                    return codec;
                }
            }
        }

        return null;
    }

    /**
     * Normalize format name to handle special cases
     */
    private static String normalizeFormat(String format) {
        if (TextUtils.isEmpty(format)) {
            return "";
        }

        String lowercaseFormat = format.toLowerCase().trim();

        // Handle special case for PCM formats
        if (lowercaseFormat.startsWith("pcm_")) {
            return lowercaseFormat;
        }

        // Check for AAC formats
        if (lowercaseFormat.contains("aac") ||
                lowercaseFormat.contains("mp4") ||
                lowercaseFormat.contains("m4a")) {
            return "aac";
        }

        // Check for MP3 formats
        if (lowercaseFormat.contains("mp3")) {
            return "libmp3lame";
        }

        // Check for OGG/Vorbis formats
        if (lowercaseFormat.contains("ogg") || lowercaseFormat.contains("vorbis")) {
            return "libvorbis";
        }

        // Check for AMR formats
        if (lowercaseFormat.contains("amrwb") ||
                lowercaseFormat.contains("amr_wb") ||
                lowercaseFormat.contains("amrwbenc")) {
            return "amr_wb";
        } else if (lowercaseFormat.contains("amr")) {
            return "amr_nb";
        }

        // Check for FLAC formats
        if (lowercaseFormat.contains("flac")) {
            return "flac";
        }

        // Check for WMA formats
        if (lowercaseFormat.contains("wmav")) {
            return "wmav2";
        }

        // Check for OPUS formats
        if (lowercaseFormat.contains("opus")) {
            return "libopus";
        }

        // For any other format, return the original lowercase format
        return lowercaseFormat;
    }
}
