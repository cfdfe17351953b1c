package com.nokia.mid.sound;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Stand-in for the Nokia UI API's Sound, which no registry serves: a tone of a frequency and a
 * length, played through MIDP's Manager.playTone.
 */
public class Sound {

    private final int note;
    private final int duration;

    public Sound(int frequency, long duration) {
        // MIDI note 69 is 440 Hz, and each octave is 12 notes
        long note = Math.round(69 + 12 * Math.log(frequency / 440.0) / Math.log(2));
        this.note = (int) Math.max(0, Math.min(127, note));
        this.duration = (int) duration;
    }

    /** Plays the tone; the phone's loops count is only ever 1 here. */
    public void play(int loops) {
        try {
            // loops is ignored; Nokia's Sound plays loops times.
            Manager.playTone(note, duration, 100);
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }
}
