/*
 * Describes a sound to play as a directory, a file name and a volume, and converts it to and from
 * JSON. The setters trim and upper-case the names, pad the directory on the left with X to four
 * characters, and turn a blank file name into "X". toJson joins directory and name into one "file"
 * string, and parseJson splits such a string after its fourth character, so "SYSTCOOL"
 * round-trips. Volume is clamped to [0, 1] and sent as "volume".
 */
package com.w2.api.engine.components.commands;

import com.w2.api.engine.components.RobotCommand;
import com.w2.api.engine.errorhandling.APIException;

import org.json.JSONException;
import org.json.JSONObject;

public final class Speaker implements RobotCommand {
    public static final String SOUNDFILE_AIRPLANE = "AIRPORTJET";
    public static final String SOUNDFILE_BEEP = "BOT_CUTE_0";
    public static final String SOUNDFILE_BOAT = "TUGBOAT_01";
    public static final String SOUNDFILE_BRAGGING = "BRAGGING1A";
    public static final String SOUNDFILE_BUZZ = "US_LIPBUZZ";
    public static final String SOUNDFILE_BYE = "BO_V7_VARI";
    public static final String SOUNDFILE_CAT = "FX_CAT_01";
    public static final String SOUNDFILE_CONFUSED = "CONFUSED_1";
    public static final String SOUNDFILE_COOL = "COOL";
    public static final String SOUNDFILE_CROCODILE = "CROCODILE";
    public static final String SOUNDFILE_DINOSAUR = "DINOSAUR_3";
    public static final String SOUNDFILE_DOG = "FX_DOG_02";
    public static final String SOUNDFILE_ELEPHANT = "ELEPHANT_0";
    public static final String SOUNDFILE_ENGINE_REV = "ENGINE_REV";
    public static final String SOUNDFILE_GIGGLE = "HAPPYLAUGH";
    public static final String SOUNDFILE_GOAT = "FX_03_GOAT";
    public static final String SOUNDFILE_GOBBLE = "GOBBLE_001";
    public static final String SOUNDFILE_GRUNT = "HEAVYOBJEC";
    public static final String SOUNDFILE_HAHA = "HAPPYLAUGH";
    public static final String SOUNDFILE_HELICOPTER = "HELICOPTER";
    public static final String SOUNDFILE_HI = "DASH_HI_VO";
    public static final String SOUNDFILE_HORN = "TRUCKHORN";
    public static final String SOUNDFILE_HORSE = "HORSEWHIN3";
    public static final String SOUNDFILE_HUH = "CURIOUS-04";
    public static final String SOUNDFILE_LASERS = "OT_CUTE_03";
    public static final String SOUNDFILE_LETS_GO = "LETS_GO";
    public static final String SOUNDFILE_LION = "FX_LION_01";
    public static final String SOUNDFILE_OKAY = "BO_OKAY-03";
    public static final String SOUNDFILE_OOH = "HAVINGFUN1";
    public static final String SOUNDFILE_SIGH = "BO_V7_YAWN";
    public static final String SOUNDFILE_SIREN = "X_SIREN_02";
    public static final String SOUNDFILE_SNORING = "SNORING";
    public static final String SOUNDFILE_SPEED_BOOST = "SHORTBOOST";
    public static final String SOUNDFILE_SQUEAK = "OT_CUTE_04";
    public static final String SOUNDFILE_SURPRISED = "SURPRISE02";
    public static final String SOUNDFILE_TAH_DAH = "TAH_DAH_01";
    public static final String SOUNDFILE_TIRE_SQUEAL = "TIRESQUEAL";
    public static final String SOUNDFILE_TRAIN = "TRAIN_WHIS";
    public static final String SOUNDFILE_TRUMPET = "TRUMPET_01";
    public static final String SOUNDFILE_UH_HUH = "YAUHHUH";
    public static final String SOUNDFILE_UH_OH = "WHUH_OH_20";
    public static final String SOUNDFILE_WAH = "DASH_WHAA1";
    public static final String SOUNDFILE_WEE = "EXCITED-01";
    public static final String SOUNDFILE_WEEHEE = "WHEEYEEYEE";
    public static final String SOUNDFILE_WOOHOO = "EXCITED-02";
    public static final String SOUNDFILE_WOW = "DASH_WOW_3";
    public static final String SOUNDFILE_YAWN = "TIRED_YAWN";
    public static final String SOUNDFILE_YIPPE = "YIPPEE";

    /**
     * With the four-character directory, the joined "file" string is at most 18 characters.
     */
    private static final int MAX_FILENAME_LENGTH = 14;
    /**
     * extractDirectory and extractFileName split at this index, and normalizeDirectory pads to
     * this width.
     */
    private static final int DIRECTORY_LENGTH = 4;
    private static final String tag = Speaker.class.getSimpleName();
    private double volume;
    /**
     * After setFileName returns, this is "" for null input or 1 to 14 characters.
     */
    private String fileName;
    /**
     * After setDirectory returns, this is "" for null input or exactly four characters.
     */
    private String directory;

    public Speaker() {
        // Null names normalize to "", so toJson sends an empty "file" and volume 0 until the
        // setters are called.
        this(null, null, 0);
    }

    public Speaker(String filename) {
        // Uses the SYST directory at full volume. For example, new Speaker("cool") serializes
        // "file" as "SYSTCOOL".
        this(filename, "SYST", 1.0);
    }

    public Speaker(String fileName, double volume) {
        this(fileName, "SYST", volume);
    }

    /** Initiates a speaker command for the sound file with the dedicated filename and directory.
     *
     * @param filename The sound file name
     * @param directory The sound directory name
     */
    public Speaker(String filename, String directory) {
        this(filename, directory, 1.0);
    }

    /** Initiates a speaker command for the sound file with the dedicated filename, directory and volume.
     *
     * @param filename The sound file name
     * @param directory The sound directory name
     * @param volume 0 to 1, where 0 = no sound and 1 = full volume
     */
    public Speaker(String filename, String directory, double volume) {
        setVolume(volume);
        setDirectory(directory);
        setFileName(filename);
    }

    /**
     * A string of exactly four characters is returned whole, so "SYST" gives "SYST". A shorter
     * string gives null.
     */
    static private String extractDirectory(String filenameWithDirectory)
    {
        String result = null;
        if (filenameWithDirectory.length() >= DIRECTORY_LENGTH)
        {
            result = filenameWithDirectory.substring(0, DIRECTORY_LENGTH);
        }

        return result;
    }

    /**
     * The name follows the 4-character directory directly, as toJson writes it: "SYSTCOOL" gives
     * "COOL". A string of 4 characters or fewer gives null.
     */
    static private String extractFileName(String filenameWithDirectory)
    {
        String result = null;
        if (filenameWithDirectory.length() > DIRECTORY_LENGTH)
        {
            result = filenameWithDirectory.substring(DIRECTORY_LENGTH, filenameWithDirectory.length());
        }
        return result;
    }

    private String normalizeDirectory(String uncheckedDirectory)
    {
        String result = "";
        // Null stays empty rather than padded, and toJson treats an empty directory as no sound. A
        // blank string instead becomes "XXXX".
        if (null == uncheckedDirectory) {
            result = "";
        } else {
            result = uncheckedDirectory.trim().toUpperCase();

            if (result.length() > DIRECTORY_LENGTH)
            {
                // The assignment below runs only if throwException returns. It cuts the argument
                // as given to its first four characters.
                APIException.throwException(APIException.ErrorCode.SOUND_DIRECTORYNAME_TOO_LONG,
                        "The sound directory name \"%s\" is too long, maximum %d characters are supported",
                        uncheckedDirectory, DIRECTORY_LENGTH);

                result = uncheckedDirectory.substring(0, DIRECTORY_LENGTH);
            }
            // Fill string to correct length by padding with 'X' at the beginning
            String paddingChars = new String(new char[DIRECTORY_LENGTH - result.length()]).replace("\0", "X");
            result = paddingChars + result;
        }
        return result;
    }

    private String normalizeFileName(String uncheckedFilename)
    {
        String result = "";
        if (null == uncheckedFilename) {
            result = "";
        } else {
            result = uncheckedFilename.trim().toUpperCase();

            if (result.length() > MAX_FILENAME_LENGTH)
            {
                // As with the directory, the cut below applies only if throwException returns,
                // keeping the first 14 characters of the argument as given.
                APIException.throwException(APIException.ErrorCode.SOUND_FILENAME_TOO_LONG,
                        "The sound file name \"%s\" is too long, maximum %d characters are supported",
                        uncheckedFilename, MAX_FILENAME_LENGTH);

                result = uncheckedFilename.substring(0, MAX_FILENAME_LENGTH);
            }
            // Only a name that is blank after trimming reaches this branch. Here 1 - length is 1,
            // so the name becomes "X".
            if (result.length() < 1)
                // Fill string to correct length by padding with 'X' at the beginning
            {
                String paddingChars = new String(new char[1 - result.length()]).replace("\0", "X");
                result = paddingChars + result;
            }
        }
        return result;
    }

    public String getDirectory() {
        return directory;
    }

    public String getFileName() {
        return fileName;
    }

    public double getVolume() {
        return volume;
    }

    @Override
    public void parseJson(JSONObject json) {
        try {
            if (null != json) {
                // Absent keys fall back to full volume and no file, so {} produces volume 1.0 and
                // an empty "file" on output.
                double newVol = 1.0;
                if (json.has("volume")) {
                    newVol = json.getDouble("volume");
                }
                String newFileName = null;
                if (json.has("file")) {
                    newFileName = json.getString("file");
                }
                String newDirectory = null;
                String newFile = null;
                // "SYSTCOOL" splits into directory "SYST" and file "COOL". "SYST" gives a null
                // file, and a shorter string makes both parts null. A null part normalizes to "",
                // and toJson then sends an empty "file".
                if (null != newFileName && newFileName.length() != 0) {
                    newDirectory = extractDirectory(newFileName);
                    newFile = extractFileName(newFileName);
                }

                try {
                    // Because of this order, a failure in setDirectory still leaves the new volume
                    // applied. A failure in setFileName also leaves the new directory applied.
                    setVolume(newVol);
                    setDirectory(newDirectory);
                    setFileName(newFile);
                } catch (APIException e) {
                    // The APIException becomes a JSONException that carries it as its cause, so
                    // bad input surfaces as one exception type.
                    JSONException jsonEx = new JSONException(e.getDescription());
                    jsonEx.initCause(e);
                    throw jsonEx;
                }
            }
        } catch (JSONException e) {
            // JSON errors propagate unchecked, as this method declares no exceptions
            throw Speaker.<RuntimeException>rethrowUnchecked(e);
        }
    }

    public void setDirectory(String directory)
    {
        this.directory = normalizeDirectory(directory);
    }

    public void setFileName(String fileName)
    {
        this.fileName = normalizeFileName(fileName);
    }

    public void setVolume(double volume) {
        this.volume = Math.max(0, Math.min(1, volume));
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        // Both parts must be non-empty, otherwise "file" is "". A directory alone, or a file name
        // alone, is never sent.
        if ((null != directory && directory.length() != 0) && (null != fileName && fileName.length() != 0)) {
            json.put("file", directory + fileName);
        } else {
            json.put("file", "");
        }

        json.put("volume", volume);
        return json;
    }

    /**
     * Type erasure makes the cast to T unchecked at run time, so a checked exception can leave a
     * method that does not declare it. The call site fixes T as RuntimeException.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
