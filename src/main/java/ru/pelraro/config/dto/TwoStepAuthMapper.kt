/*
 * Builds Configuration.TwoStepAuth from its flag by resolving two enum names case-insensitively
 * and passing the other fields straight through. The universal-auth sub-config is wrapped in its
 * own UniversalAuthVariant.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.AppConfigSource.FeatureFlags.AuthFlowConfig.TwoStepAuthConfig

class TwoStepAuthMapper {

    fun map(from: TwoStepAuthConfig): Configuration.TwoStepAuth {
        // first throws NoSuchElementException when enterBtnPosition matches no constant, so an
        // unknown value fails the whole mapping.
        val loginButtonPosition = Configuration.TwoStepAuth.LoginButtonPosition.values().first {
            it.name.equals(from.enterBtnPosition, true)
        }

        // Unlike the button position, an unknown design name falls back to WINDOW, and both
        // "window" and "WINDOW" match that constant.
        val universalAuthDesign = Configuration.UniversalAuthVariant.UniversalAuthDesign.values()
            .firstOrNull { it.name.equals(from.universalAuthVariants.authDesign, true) }
            ?: Configuration.UniversalAuthVariant.UniversalAuthDesign.WINDOW

        val universalAuthVariant = Configuration.UniversalAuthVariant(
            universalAuthDesign,
            from.universalAuthVariants.keyboardOpen,
            from.universalAuthVariants.lockedWhileEmpty,
            from.universalAuthVariants.hyperlink
        )

        return Configuration.TwoStepAuth(
            from.enabled,
            from.skipDomainChooser,
            universalAuthVariant,
            loginButtonPosition,
            from.immediateCodeAuthEnabled,
            from.codeAuthEnabled,
            from.immediateCodeAuthUrl
        )
    }
}
