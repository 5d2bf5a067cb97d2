/*
 * Gathers the current notification settings into a snapshot and reports it to analytics only when
 * it differs from the last one. The snapshot is built from several sources: app preferences,
 * system permission, channel groups and importance, notification volume, the sound setting, and
 * push filters and muted senders read from the database. updateState must run on a thread that may
 * block, because each database command is awaited with get(). Before each snapshot,
 * checkStateChange compares the system permission with the previous snapshot and logs an enable or
 * disable event with from=system. Callers log from=app events through the public track methods
 * instead. isFirstUsage is attached to every event and combines a flag set from outside with a
 * stored preference.
 */
package ru.pelraro.logic.analytics;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.support.v4.app.NotificationManagerCompat;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.GetAllSenderFiltersDbCmd;
import ru.pelraro.data.cmd.database.GetFilterByTypeCommand;
import ru.pelraro.data.cmd.database.pushfilters.LoadFiltersDbCommand;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.NotificationSound;

@LogConfig(logLevel = Level.D, logTag = "MailNotificationsManagerImpl")
public class NotificationAnalyticsManagerImpl implements NotificationAnalyticsManager {
	/**
	 * Null until the first updateState. checkStateChange reads it, and updateState replaces it
	 * only when the settings differ.
	 */
	private NotificationsSettingsState lastSnapshot;
	private final Log log = Log.getLog(NotificationAnalyticsManagerImpl.class);
	private Context context;
	private NotificationManager notificationManager;
	/**
	 * Set by setFirstUsage. It is OR'ed with the stored preference, so setting it to false cannot
	 * hide a stored first launch.
	 */
	private boolean firstUsage = false;

	public NotificationAnalyticsManagerImpl(Context context) {
		this.context = context;
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	}

	@Override
	public void updateState(CommandContext cmdContext) {
		// Must run before lastSnapshot is replaced, or the system flag would be compared with
		// itself and no change would ever be logged.
		checkStateChange();
		// Evaluating the filter checks makes up to seven blocking database commands. Any that fail
		// count as false.
		NotificationsSettingsState snapshot = new NotificationsSettingsState(isInAppSettingsEnabled(), areNotificationsAllowed(),
				isNotificationsEnabledOverall(), isFirstUsage(), isNotificationVolumeOn(), getSoundSetting(), hasHighImportanceChannel(),
				hasMutedSenders(cmdContext), hasFolderFilterEnabled(cmdContext), hasSocialFilterEnabled(cmdContext),
				hasServiceFilterEnabled(cmdContext));
		// A null lastSnapshot never equals a real snapshot under the equals contract, so the first
		// call always reports.
		if (!snapshot.equals(lastSnapshot)) {
			lastSnapshot = snapshot;
			lastSnapshot.reportToAnalytics(context);
		}
	}

	@Analytics
	@Override
	public void trackNotificationsDisabled() {
		// Both app-triggered events carry from=app, and the system-triggered ones carry
		// from=system. All four share the two event names, so "from" is what tells them apart.
		Context context = getContext();
		Map<String, String> analyticsData = new LinkedHashMap<>();
		analyticsData.put("from", String.valueOf("app"));
		analyticsData.put("firstUsage", String.valueOf(isFirstUsage()));
		// Events are logged only when the context is not an AnalyticsContext.
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.getLogger(context)
					.logEvent("NotificationsDisable_Event", analyticsData);
		}
	}

	@Analytics
	@Override
	public void trackNotificationsEnabled() {
		Context context = getContext();
		Map<String, String> analyticsData = new LinkedHashMap<>();
		analyticsData.put("from", String.valueOf("app"));
		analyticsData.put("firstUsage", String.valueOf(isFirstUsage()));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.getLogger(context)
					.logEvent("NotificationsEnabled_Event", analyticsData);
		}
	}

	@Keep
	private Context getContext() {
		 return context;
	}

	private boolean isInAppSettingsEnabled() {
		return BaseSettingsActivity.areNotificationsEnabled(context);
	}

	private String getSoundSetting() {
		// On Android O and later the sound belongs to each channel, so the constant "post-o" is
		// reported instead of a per-app value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return "post-o";
		} else {
			String sound = new NotificationSound().getSound(context).getSummary(context);
			// Compares the sound summary with the localized "no sound" label. Any other summary is
			// reported as "true".
			if (!sound.equals(context.getResources().getString(R.string.sound_no))) {
				return "true";
			} else {
				return "false";
			}
		}
	}

	private boolean hasHighImportanceChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Returns true if any channel in the new-message group has importance DEFAULT or
			// higher, for example HIGH.
			for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
				if ("new_message_channel_group_id".equals(channel.getGroup()) &&
						channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT) {
					return true;
				}
			}
			return false;
		} else {
			// Before O, only DEFAULT or UNSPECIFIED importance counts as high. Every other value
			// returns false.
			int importance = NotificationManagerCompat.from(context).getImportance();
			return importance == NotificationManager.IMPORTANCE_DEFAULT
					|| importance == NotificationManagerCompat.IMPORTANCE_UNSPECIFIED;
		}
	}

	private boolean hasFolderFilterEnabled(CommandContext cmdContext) {
		// Two stages: the FOLDER group filter must be on, and at least one FOLDER filter entity
		// must have its state set. An empty or null list, or a failed read, yields false.
		if (hasEnabledFilter(PushFilter.Type.FOLDER, cmdContext)) {
			GetFilterByTypeCommand cmd = new GetFilterByTypeCommand(context, PushFilter.Type.FOLDER);
			try {
				List<PushFilterEntity> filterEntities = ((AsyncDbHandler.CommonResponse<PushFilterEntity, Long>) cmd.execute(cmdContext).get()).getList();
				if (filterEntities != null) {
					for (PushFilterEntity entity : filterEntities) {
						if (entity.getState()) {
							return true;
						}
					}
				}
			} catch (ExecutionException | InterruptedException e) {
				log.e("Failed get folder filter settings", e);
			}
		}
		return false;
	}

	private boolean hasSocialFilterEnabled(CommandContext cmdContext) {
		// Same two-stage check as the folder filter, for SOCIAL filters.
		if (hasEnabledFilter(PushFilter.Type.SOCIAL, cmdContext)) {
			GetFilterByTypeCommand cmd = new GetFilterByTypeCommand(context, PushFilter.Type.SOCIAL);
			try {
				List<PushFilterEntity> filterEntities = ((AsyncDbHandler.CommonResponse<PushFilterEntity, Long>) cmd.execute(cmdContext).get()).getList();
				if (filterEntities != null) {
					for (PushFilterEntity entity : filterEntities) {
						if (entity.getState()) {
							return true;
						}
					}
				}
			} catch (ExecutionException | InterruptedException e) {
				log.e("Failed get social filter settings", e);
			}
		}
		return false;
	}

	private boolean hasServiceFilterEnabled(CommandContext cmdContext) {
		// Same two-stage check as the folder filter, for SERVICE filters.
		if (hasEnabledFilter(PushFilter.Type.SERVICE, cmdContext)) {
			GetFilterByTypeCommand cmd = new GetFilterByTypeCommand(context, PushFilter.Type.SERVICE);
			try {
				List<PushFilterEntity> filterEntities = ((AsyncDbHandler.CommonResponse<PushFilterEntity, Long>) cmd.execute(cmdContext).get()).getList();
				if (filterEntities != null) {
					for (PushFilterEntity entity : filterEntities) {
						if (entity.getState()) {
							return true;
						}
					}
				}
			} catch (ExecutionException | InterruptedException e) {
				log.e("Failed get new letters filter settings", e);
			}
		}
		return false;
	}

	private boolean hasMutedSenders(CommandContext cmdContext) {
		// When sender filters are turned off in configuration, it returns false without querying
		// the database.
		if (!ConfigurationProvider.getProvider(context).getConfiguration().isSenderFiltersEnabled()) {
			return false;
		}
		GetAllSenderFiltersDbCmd allSenders = new GetAllSenderFiltersDbCmd(context);
		try {
			List<?> senderList = ((AsyncDbHandler.CommonResponse<?, ?>) allSenders.execute(cmdContext).get()).getList();
			// One stored sender filter is enough to report true.
			if (senderList != null && senderList.size() > 0) {
				return true;
			}
		} catch (InterruptedException | ExecutionException e) {
			log.e("Failed get number of muted users for analytics", e);
		}
		return false;
	}

	private boolean hasEnabledFilter(PushFilter.Type filterType, CommandContext cmdContext) {
		LoadFiltersDbCommand loadCmd = new LoadFiltersDbCommand(context);
		try {
			// Blocks until the command finishes. A response carrying an exception, an object that
			// is not a FilterAccessor, or a disabled accessor all fall through to false.
			AsyncDbHandler.CommonResponse<PushFilterEntity, Integer> response = (AsyncDbHandler.CommonResponse<PushFilterEntity, Integer>) loadCmd.execute(cmdContext).get();
			if (!response.hasException()) {
				Object obj = response.getObj();
				if (obj instanceof FilterAccessor) {
					FilterAccessor accessor = (FilterAccessor) obj;
					if (accessor.isEnabled()) {
						if (accessor.getGroupFilter(filterType).getState()) {
							return true;
						}
					}
				}
			}
		} catch (InterruptedException | ExecutionException e) {
			log.e("Failed get number of muted users for analytics", e);
		}
		return false;
	}

	private boolean areNotificationsAllowed() {
		// If the app is blocked at the system level, nothing further is checked. Before O this is
		// the only check.
		if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Blocking a whole channel group is possible only from Android P, so the group check
			// is limited to P and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				for (NotificationChannelGroup notificationChannelGroup : notificationManager.getNotificationChannelGroups()) {
					if ("new_message_channel_group_id".equals(notificationChannelGroup.getId())) {
						if (notificationChannelGroup.isBlocked()) {
							return false;
						}
					}
				}
			}
			for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
				if ("new_message_channel_group_id".equals(channel.getGroup())) {
					// A single channel in the new-message group set to IMPORTANCE_NONE counts as
					// notifications not allowed, even if other channels in that group are still
					// enabled.
					if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
						return false;
					}
				}
			}
		}
		return true;
	}

	private boolean isNotificationsEnabledOverall() {
		// True only when both the in-app setting and the system permission allow notifications.
		return isInAppSettingsEnabled() && areNotificationsAllowed();
	}

	private boolean isNotificationVolumeOn() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Any notification stream volume above zero counts as on.
		if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) > 0) return true;
		return false;
	}

	// Reports a change of the system-level notification permission since the last snapshot
	private void checkStateChange() {
		// Nothing is logged on the first call, because there is no previous snapshot to compare
		// with.
		boolean enabledNow = areNotificationsAllowed();
		if (lastSnapshot != null) {
			if (enabledNow != lastSnapshot.getEnabledSystem()) {
				if (enabledNow) {
					trackSystemEnabled();
				} else {
					trackSystemDisabled();
				}
			}
		}
	}

	@Analytics
	private void trackSystemDisabled() {
		Context context = getContext();
		Map<String, String> analyticsData = new LinkedHashMap<>();
		analyticsData.put("from", String.valueOf("system"));
		analyticsData.put("firstUsage", String.valueOf(isFirstUsage()));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.getLogger(context)
					.logEvent("NotificationsDisable_Event", analyticsData);
		}
	}

	@Analytics
	private void trackSystemEnabled() {
		Context context = getContext();
		Map<String, String> analyticsData = new LinkedHashMap<>();
		analyticsData.put("from", String.valueOf("system"));
		analyticsData.put("firstUsage", String.valueOf(isFirstUsage()));
		if (!(context instanceof AnalyticsContext)) {
			AnalyticsLoggers.getLogger(context)
					.logEvent("NotificationsEnabled_Event", analyticsData);
		}
	}

	private boolean isFirstUsage() {
		// The preference defaults to true when it has never been written, so a fresh install
		// reports first usage.
		return firstUsage || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("app_first_launch", true);
	}

	@Override
	public void setFirstUsage(boolean firstUsage) {
		this.firstUsage = firstUsage;
	}
}
