/*
 * Names the payment plates a letter can show and ties each one to the key used for it in the
 * configuration.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public enum PayFromLetterPlate {
	RECEIPT_VIEW("dataset"),
	ABANDONED_CART_VIEW("promo"),
	FINES_VIEW("gibdd"),
	MOBILES_PAYMENT_VIEW("mobiles_payment");

	private final String configName;

	PayFromLetterPlate(String configName) {
		this.configName = configName;
	}

	/**
	 * Matching ignores case, so "Promo" gives ABANDONED_CART_VIEW; an unknown key gives null.
	 */
	@Nullable
	public static PayFromLetterPlate from(@NonNull String configValue) {
		for (PayFromLetterPlate letterPlate : values()) {
			if (letterPlate.configName.equalsIgnoreCase(configValue)) {
				return letterPlate;
			}
		}

		return null;
	}

	public String getConfigName() {
		return configName;
	}
}
