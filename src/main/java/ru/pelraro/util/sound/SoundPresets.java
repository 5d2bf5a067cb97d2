/*
 * Factory for the app's five preference-backed sounds, each pairing a preference key, a SoundKey
 * and a raw resource. Every call builds a new PreferenceSound, but these compare equal to earlier
 * ones through their resource id. allSounds returns a fixed-size list of all five.
 */
package ru.pelraro.util.sound;

import com.my.mail.R;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.config.Configuration.SoundKey;

public class SoundPresets {

    public static Sound errorSound() {
        return createErrorSound();
    }

    public static Sound sendSound(){
        return createSendSound();
    }

    public static Sound spamSound(){
        return createSpamSound();
    }

    public static Sound removeSound(){
        return createRemoveSound();
    }

    public static Sound selectSound(){
        return createSelectSound();
    }

    private static PreferenceSound createErrorSound(){
        // Error requests are skippable, so they are dropped while a non-interruptable sound is
        // playing.
        return new PreferenceSound("sound_error", SoundKey.ERROR, true, R.raw.refresh_messages_failed_09);
    }

    private static PreferenceSound createSendSound(){
        return new PreferenceSound("sound_send_mail", SoundKey.SEND, R.raw.send_message_08);
    }

    private static PreferenceSound createSpamSound(){
        return new PreferenceSound("sound_mark_spam", SoundKey.SPAM, R.raw.mark_as_spam_10);
    }

    private static PreferenceSound createRemoveSound(){
        return new PreferenceSound("sound_remove_mail", SoundKey.REMOVE, R.raw.delete_message_1);
    }

    private static PreferenceSound createSelectSound(){
        // Select is both skippable and interruptable, so any later request cuts it short.
        return new PreferenceSound("sound_select", SoundKey.SELECT, true, true, R.raw.select_messages_03);
    }

    public static List<PreferenceSound> allSounds(){
        return Arrays.asList(createErrorSound(), createRemoveSound(), createSendSound(), createSpamSound(), createSelectSound());
    }
}
