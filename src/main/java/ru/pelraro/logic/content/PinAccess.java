/*
 * Gates access on the PIN. When PIN protection is enabled in settings, the validation state comes
 * from the located PinValidationService, and ensurePinValid throws PinAccessException while the
 * PIN is not validated.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import ru.pelraro.ui.fragments.settings.pin.ProtectionSettingsActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.pin.PinValidationService;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "PinAccess")
public class PinAccess extends ProfileHolder {

	private static final Log log = Log.getLog(PinAccess.class);

	private final Context mContext;

	public PinAccess(Context context) {
		super(null);
		mContext = context;
	}

	public void ensurePinValid() throws PinAccessException {
		if (!isPinValid()) {
			throw new PinAccessException();
		}
	}

	/**
	 * With PIN protection off the check always passes, and no service lookup happens.
	 */
	private boolean isPinValid() {
		boolean result;
		if (ProtectionSettingsActivity.isPinEnabled(mContext)) {
			PinValidationService pinValidationService = Locator.from(mContext).locate(PinValidationService.class);
			result = pinValidationService.isPinValidated();
			log.d("isPinValid() =" + result);
		} else {
			log.d("isPinValid() isPinEnabled = false");
			result = true;
		}
		return result;
	}

	/**
	 * ensurePinValid throws this through the no-argument constructor, which carries no message.
	 */
	public static class PinAccessException extends AccessibilityException {
		private static final long serialVersionUID = 7382991207582821361L;

		public PinAccessException() {
			// do nothing
		}

		public PinAccessException(String detailMessage) {
			super(detailMessage);
		}

		public PinAccessException(Throwable cause) {
			super(cause);
		}

		public PinAccessException(String detailMessage, Throwable cause) {
			super(detailMessage, cause);
		}
	}
}
