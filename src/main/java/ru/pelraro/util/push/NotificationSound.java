/*
 * Reads the choice from the stored Sound name, falling back to DEFAULT, and turns it into a Uri:
 * the copied file for FILE, otherwise a raw resource of the app. The verify methods check whether
 * a picked file is a readable file, whether its size fits, and whether MediaPlayer can prepare it.
 * setSoundFile copies the file and records only its display name, not the choice itself.
 */
package ru.pelraro.util.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.my.mail.R;

import java.io.File;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;

/**
 * The sound chosen for new mail notifications: a sound of the app, none, or a file the user
 * picked. The choice is kept in the default shared preferences under "push_sound" (a Sound name);
 * a picked file is copied into the app's files and its name kept under "push_sound_file_name".
 */
@LogConfig(logLevel = Level.D, logTag = "NotificationSound")
public class NotificationSound {

    private static final Log LOG = Log.getLog(NotificationSound.class);

    static final String PREF_SOUND = "push_sound";
    static final String PREF_SOUND_FILE_NAME = "push_sound_file_name";
    /**
     * Name of the copy inside the app's files directory; every newly picked file overwrites this
     * same copy.
     */
    private static final String SOUND_FILE = "push_sound";
    /**
     * Largest sound file accepted, 1 MB.
     */
    private static final long MAX_SOUND_FILE_SIZE = 1024L * 1024L;

    public enum Sound {
        DEFAULT(R.raw.push_default, R.string.sound_default),
        /**
         * Has no raw or summary resource: its sound is the copied file and its summary is the
         * stored file name.
         */
        FILE(0, 0),
        EMPTY(0, R.string.sound_no);

        private final int rawId;
        private final int summaryId;

        Sound(int rawId, int summaryId) {
            this.rawId = rawId;
            this.summaryId = summaryId;
        }

        public int getRawId() {
            return rawId;
        }

        /**
         * How the choice is shown: the name of the picked file for FILE.
         */
        public String getSummary(Context context) {
            if (this == FILE) {
                // Gives empty text when no file name has been stored yet.
                return prefs(context).getString(PREF_SOUND_FILE_NAME, "");
            }
            return context.getString(summaryId);
        }
    }

    @NonNull
    public Sound getDefaultSound(Context context) {
        return Sound.DEFAULT;
    }

    /**
     * The chosen sound; the default one when none is chosen or the stored value is unknown.
     */
    @NonNull
    public Sound getSound(Context context) {
        String value = prefs(context).getString(PREF_SOUND, null);
        if (value != null) {
            try {
                // valueOf needs the exact constant name, such as FILE; any other text is logged,
                // and the default is used.
                return Sound.valueOf(value);
            } catch (IllegalArgumentException e) {
                LOG.w("unknown push sound " + value);
            }
        }
        return getDefaultSound(context);
    }

    public Uri getSoundUri(Context context, Sound sound) {
        if (sound == Sound.FILE) {
            return Uri.fromFile(getSoundFile(context));
        }
        // Builds a resource Uri from the package name and the numeric raw id.
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + sound.getRawId());
    }

    public boolean verifySoundFile(File file) {
        return file.isFile() && file.canRead();
    }

    public boolean verifySoundSize(File file) {
        // Accepts 1 to 1048576 bytes, so an empty file or one of 1048577 bytes is rejected.
        // length() is 0 for a missing file, so a missing file fails too.
        return file.length() > 0 && file.length() <= MAX_SOUND_FILE_SIZE;
    }

    public boolean verifyCanBePlayed(Context context, File file) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context, Uri.fromFile(file));
            // prepare() decodes synchronously, so an unsupported or broken file throws here, and
            // any exception means false.
            player.prepare();
            return true;
        } catch (Exception e) {
            LOG.w("cannot play " + file, e);
            return false;
        } finally {
            // Runs in every case, so the player is always released whether or not preparation
            // succeeded.
            player.release();
        }
    }

    /**
     * Copies the file into the app's files and keeps its name; false when it cannot be copied.
     */
    public boolean setSoundFile(Context context, File file) {
        // A failed copy leaves the stored name unchanged, so the summary keeps naming the last
        // file that was copied successfully.
        if (!FileUtils.copyFile(file, getSoundFile(context))) {
            return false;
        }
        prefs(context).edit().putString(PREF_SOUND_FILE_NAME, file.getName()).apply();
        return true;
    }

    private static File getSoundFile(Context context) {
        return new File(context.getFilesDir(), SOUND_FILE);
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
