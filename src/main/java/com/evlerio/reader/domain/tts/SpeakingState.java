/*
 * Playback states for text-to-speech: idle, busy, pausing and paused.
 */
package com.evlerio.reader.domain.tts;

public enum SpeakingState {
    IDLE,
    BUSY,
    PAUSING,
    PAUSED;
}
