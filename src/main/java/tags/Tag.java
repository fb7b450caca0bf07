/*
 * Carries the title, artist, album and genre for an output file. Being Serializable with a fixed
 * serialVersionUID, an instance can be put into an Intent or Bundle extra as one object.
 */
package tags;

import java.io.Serializable;

/**
 * The tags written into an output file. Empty fields are left out of the ffmpeg command.
 */
public class Tag implements Serializable {
    /**
     * The id is fixed, so serialized instances keep matching this class as long as its changes
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The genre choices of the tag editor; entry 0 stands for no genre.
     */
    public static final String[] GENRES = {
            "None", "Blues", "Classic Rock", "Country", "Dance", "Disco", "Funk", "Grunge",
            "Hip-Hop", "Jazz", "Metal", "New Age", "Oldies", "Other", "Pop", "R&B", "Rap",
            "Reggae", "Rock", "Techno", "Industrial", "Alternative", "Ska", "Death Metal",
            "Pranks", "Soundtrack", "Euro-Techno", "Ambient", "Trip-Hop", "Vocal", "Jazz+Funk",
            "Fusion", "Trance", "Classical", "Instrumental", "Acid", "House", "Game",
            "Sound Clip", "Gospel", "Noise", "Alternative Rock", "Bass", "Soul", "Punk", "Space",
            "Meditative", "Instrumental Pop", "Instrumental Rock", "Ethnic", "Gothic", "Darkwave",
            "Techno-Industrial", "Electronic", "Pop-Folk", "Eurodance", "Dream", "Southern Rock",
            "Comedy", "Cult", "Gangsta", "Top 40", "Christian Rap", "Pop/Funk", "Jungle",
            "Native American", "Cabaret", "New Wave", "Psychedelic", "Rave", "Showtunes",
            "Trailer", "Lo-Fi", "Tribal", "Acid Punk", "Acid Jazz", "Polka", "Retro", "Musical",
            "Rock & Roll", "Hard Rock"
    };

    /**
     * These are plain public fields with no checks, and any of them may stay null. Nothing in this
     * class ties genre to an entry of GENRES.
     */
    public String title;
    public String artist;
    public String album;
    public String genre;
}
