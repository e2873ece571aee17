/*
 * Maps the sound names that scripts use to the identifiers handed to the robot's playSound call.
 * Each constant is a public static final String. BlockyJavascriptInterface.playSound finds a
 * constant by its field name through reflection and passes on the field's value, so scripts send
 * the field names, not the values.
 */
package com.fenrevia.api.engine.components.commands;

/**
 * Any public field added here can be played from scripts by its exact name, because getField looks
 * up public fields by name.
 */
public final class SpeakerConstants {

    /**
     * Every value in the class is at most ten characters long; a script sends "SOUNDFILE_BRAGGING"
     * and the robot layer receives "BRAGGING1A".
     */
    public static final String SOUNDFILE_BRAGGING = "BRAGGING1A";
    public static final String SOUNDFILE_COOL = "COOL";
    /**
     * SOUNDFILE_GIGGLE below holds the same value, so a script that asks for either name gets the
     * same identifier.
     */
    public static final String SOUNDFILE_HAHA = "HAPPYLAUGH";
    public static final String SOUNDFILE_HUH = "CURIOUS-04";
    public static final String SOUNDFILE_OOH = "HAVINGFUN1";
    public static final String SOUNDFILE_SNORING = "SNORING";
    public static final String SOUNDFILE_SURPRISED = "SURPRISE02";
    public static final String SOUNDFILE_UH_HUH = "YAUHHUH";
    public static final String SOUNDFILE_UH_OH = "WHUH_OH_20";
    public static final String SOUNDFILE_WEE = "EXCITED-01";
    public static final String SOUNDFILE_WAH = "DASH_WHAA1";
    public static final String SOUNDFILE_WEEHEE = "WHEEYEEYEE";
    public static final String SOUNDFILE_WOOHOO = "EXCITED-02";
    public static final String SOUNDFILE_WOW = "DASH_WOW_3";
    public static final String SOUNDFILE_YAWN = "TIRED_YAWN";
    public static final String SOUNDFILE_YIPPE = "YIPPEE";

    /**
     * The field name is the lookup key: if SOUNDFILE_BUZZ is renamed, a script that sends that
     * name makes getField throw, and playSound swallows the exception, so nothing plays and no
     * error shows.
     */
    public static final String SOUNDFILE_BUZZ = "US_LIPBUZZ";
    public static final String SOUNDFILE_SQUEAK = "OT_CUTE_04";
    public static final String SOUNDFILE_BEEP = "BOT_CUTE_0";
    public static final String SOUNDFILE_GRUNT = "HEAVYOBJEC";
    public static final String SOUNDFILE_CONFUSED = "CONFUSED_1";
    public static final String SOUNDFILE_BYE = "BO_V7_VARI";
    public static final String SOUNDFILE_OKAY = "BO_OKAY-03";
    public static final String SOUNDFILE_HI = "DASH_HI_VO";
    public static final String SOUNDFILE_GIGGLE = "HAPPYLAUGH";
    public static final String SOUNDFILE_SIGH = "BO_V7_YAWN";
    public static final String SOUNDFILE_LASERS = "OT_CUTE_03";
    public static final String SOUNDFILE_TAH_DAH = "TAH_DAH_01";
    public static final String SOUNDFILE_SIREN = "X_SIREN_02";
    public static final String SOUNDFILE_ELEPHANT= "ELEPHANT_0";
    public static final String SOUNDFILE_HORSE = "HORSEWHIN3";
    public static final String SOUNDFILE_DINOSAUR = "DINOSAUR_3";
    public static final String SOUNDFILE_LION = "FX_LION_01";
    public static final String SOUNDFILE_GOAT = "FX_03_GOAT";
    public static final String SOUNDFILE_DOG = "FX_DOG_02";
    public static final String SOUNDFILE_CAT = "FX_CAT_01";
    public static final String SOUNDFILE_GOBBLE = "GOBBLE_001";
    public static final String SOUNDFILE_TRUMPET = "TRUMPET_01";
    public static final String SOUNDFILE_AIRPLANE = "AIRPORTJET";
    public static final String SOUNDFILE_BOAT = "TUGBOAT_01";
    public static final String SOUNDFILE_CROCODILE = "CROCODILE";
    public static final String SOUNDFILE_HORN = "TRUCKHORN";

    // voices
    public static final String SOUNDFILE_VOICE0 = "VOICE0";
    /**
     * A script sends "SOUNDFILE_VOICE3" and the robot layer receives "VOICE3".
     */
    public static final String SOUNDFILE_VOICE1 = "VOICE1";
    public static final String SOUNDFILE_VOICE2 = "VOICE2";
    public static final String SOUNDFILE_VOICE3 = "VOICE3";
    public static final String SOUNDFILE_VOICE4 = "VOICE4";
    public static final String SOUNDFILE_VOICE5 = "VOICE5";
    public static final String SOUNDFILE_VOICE6 = "VOICE6";
    public static final String SOUNDFILE_VOICE7 = "VOICE7";
    public static final String SOUNDFILE_VOICE8 = "VOICE8";
    public static final String SOUNDFILE_VOICE9 = "VOICE9";

    //Engine noises
    public static final String SOUNDFILE_TRAIN = "TRAIN_WHIS";
    /**
     * These are looked up and passed on like every other field; the grouping comments have no
     * effect on lookup.
     */
    public static final String SOUNDFILE_ENGINE_REV = "ENGINE_REV";
    public static final String SOUNDFILE_TIRE_SQUEAL = "TIRESQUEAL";
    public static final String SOUNDFILE_SPEED_BOOST = "SHORTBOOST";
    public static final String SOUNDFILE_HELICOPTER = "HELICOPTER";
}
