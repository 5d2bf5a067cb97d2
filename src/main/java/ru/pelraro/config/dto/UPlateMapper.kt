/*
 * Copies itemId and level from the menu-item promo flag into Configuration.DisplayModeConfig, in
 * that order.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.AppConfigSource.FeatureFlags.MenuItemPromoConfig

class UPlateMapper {

    fun map(from: MenuItemPromoConfig): Configuration.DisplayModeConfig {
        return Configuration.DisplayModeConfig(from.itemId, from.level)
    }
}
