/*
 * Describes a notification sound stored as a raw resource that plays only when the configuration
 * from ConfigurationProvider lists its SoundKey and the user has not turned its preference off.
 * setUp runs both checks, then builds and prepares a MediaPlayer for the resource and wraps it as
 * a Playable. It returns null when a check fails or preparation throws. The skippable and
 * interruptable flags are only stored here and are read through the Sound interface. Instances can
 * be written to a Parcel, and preset() gives a variant of the same resource that ignores both
 * checks.
 */
package ru.pelraro.util.sound;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.Locator;

public class PreferenceSound implements Parcelable, Sound {
    /**
     * Needed because Sound extends Serializable; changing it makes previously serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = -8932975284280716134L;
    private static final Log log = Log.getLog(PreferenceSound.class);
    /** The raw resource id. */
    private final int mResId;

    /** The sound preference key. */
    @NonNull
    private final String mKey;

    /** The mIsSkippable flag. */
    private final boolean mIsSkippable;

    /**
     * When true, SoundService stops this sound as soon as another sound is requested while it
     * plays.
     */
    private final boolean mIsInterruptable;

    /**
     * Checked against the configuration's sound keys; it is null after reading a -1 ordinal from a
     * Parcel.
     */
    private final Configuration.SoundKey mSoundKey;

    /**
     * Instantiates a new preference sound.
     *
     * @param key the sound preference key
     * @param resId the raw resource id
     */
    public PreferenceSound(@NonNull String key, Configuration.SoundKey soundkey, int resId) {
        // Neither skippable nor interruptable by default.
        this(key, soundkey, false, false, resId);
    }

    /**
     * Instantiates a new preference sound.
     *
     * @param key the sound preference key
     * @param isSkippable the mIsSkippable
     * @param resId the raw resource id
     */
    public PreferenceSound(@NonNull String key, Configuration.SoundKey soundkey, boolean isSkippable, int resId) {
        this(key, soundkey, isSkippable, false, resId);
    }

    public PreferenceSound(@NonNull String key, Configuration.SoundKey soundkey, boolean isSkippable, boolean isInterruptable, int resId){
        mSoundKey = soundkey;
        mResId = resId;
        mKey = key;
        mIsSkippable = isSkippable;
        mIsInterruptable = isInterruptable;
    }

    @Override
    public Playable setUp(Context context){
        // The configuration check runs first; the user preference is read only if the
        // configuration allows the sound.
        if (isEnabledInConfig(context) && isEnabledByUser(context)) {
            final MediaPlayer player = createPlayer(context, mResId);
            if(player != null) {
                return new MediaPlayerWrapper(player);
            }
        }
        return null;
    }

    @Nullable
    private static MediaPlayer createPlayer(Context context, int resourceId) {
        MediaPlayer player = new MediaPlayer();

        try {
            // The notification stream, a 0.1 volume on both channels and a synchronous prepare
            // leave the returned player ready to start at once.
            player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            player.setDataSource(context, buildResourceUri(context, resourceId));
            player.setVolume(0.1f, 0.1f);
            player.prepare();
        } catch (IOException e) {
            // The partly set-up player is released before null is returned, so its native
            // resources are freed.
            player.release();
            player = null;
            log.e("Cant prepare sound", e);
        }

        return player;
    }

    private static Uri buildResourceUri(Context context, int resourceId) {
        final Resources resources = context.getResources();
        return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(resources.getResourcePackageName(resourceId))
                .appendPath(String.valueOf(resourceId)).build();
    }

    public Sound preset(){
        return new PresetSound(mResId);
    }

    /**
     * Uses the same resource, but setUp skips the configuration and user checks, and the sound is
     * never skippable or interruptable; it keeps Object identity equality.
     */
    private static class PresetSound implements Sound {

        private static final long serialVersionUID = -6402629705873545937L;

        private final int mResIs;

        PresetSound(int resId) {
            mResIs = resId;
        }

        @Nullable
        @Override
        public Playable setUp(Context context) {
            MediaPlayer player = createPlayer(context, mResIs);
            if (player != null) {
                return new MediaPlayerWrapper(player);
            }
            return null;
        }

        @Override
        public boolean isSkippable() {
            return false;
        }

        @Override
        public boolean isInterruptable() {
            return false;
        }

        @Override
        public String toString() {
            return "PresetSound { id: " + mResIs + " }";
        }
    }

    /**
     * Gets the sound preference key.
     *
     * @return the sound preference key
     */
    @NonNull
    public String getKey() {
        return mKey;
    }

    /**
     * Gets the mIsSkippable flag.
     *
     * @return the mIsSkippable flag
     */
    @Override
    public boolean isSkippable() {
        return mIsSkippable;
    }

    @Override
    public boolean isInterruptable() {
        return mIsInterruptable;
    }

    /**
     * Checks whether the user enabled this sound.
     *
     * @param context the context
     * @return <tt>true</tt> if enabled, <tt>false</tt> otherwise
     */
    public boolean isEnabledByUser(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A preference key that has never been stored counts as enabled.
        return preferences.getBoolean(mKey, true);
    }

    public boolean isEnabledInConfig(Context context){
        final Locator locator = Locator.from(context);
        final ConfigurationProvider configurationProvider = locator.locate(ConfigurationProvider.class);
        // Enabled only when the current configuration's key collection contains this sound's
        // SoundKey.
        return configurationProvider.getConfiguration().getSoundKeys().contains(mSoundKey);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PreferenceSound that = (PreferenceSound) o;

        // Only the resource id counts, so two instances with different keys or flags but the same
        // resource are equal and share one cached player in SoundService's map.
        return mResId == that.mResId;

    }

    @Override
    public int hashCode() {
        // Matches equals by using the resource id alone.
        return mResId;
    }

    //region Parcelable implementation
    public static final Creator<PreferenceSound> CREATOR = new Creator<PreferenceSound>() {
        @Override
        public PreferenceSound createFromParcel(Parcel source) {
            return parseSound(source);
        }

        public PreferenceSound parseSound(Parcel source) {
            return new PreferenceSound(source);
        }

        @Override
        public PreferenceSound[] newArray(int size) {
            return newSoundArray(size);
        }

        public PreferenceSound[] newSoundArray(int size) {
            return new PreferenceSound[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly, because the values are
        // read back by position.
        dest.writeInt(this.mResId);
        dest.writeString(this.mKey);
        dest.writeByte(mIsSkippable ? (byte) 1 : (byte) 0);
        dest.writeByte(mIsInterruptable ? (byte) 1 : (byte) 0);
        // The enum is stored by its ordinal, with -1 for null, so reordering the SoundKey
        // constants changes what previously written parcels decode to.
        dest.writeInt(mSoundKey == null ? -1 : mSoundKey.ordinal());
    }

    protected PreferenceSound(Parcel in) {
        this.mResId = in.readInt();
        this.mKey = in.readString();
        this.mIsSkippable = in.readByte() != 0;
        this.mIsInterruptable = in.readByte() != 0;
        final int tmpMSoundKey = in.readInt();
        // -1 restores null; any other value indexes SoundKey.values().
        this.mSoundKey = tmpMSoundKey == -1 ? null : Configuration.SoundKey.values()[tmpMSoundKey];
    }
    //endregion

    @Override
    public String toString() {
        return "PrefSound { key: " + mSoundKey.toString() + " }";
    }
}
