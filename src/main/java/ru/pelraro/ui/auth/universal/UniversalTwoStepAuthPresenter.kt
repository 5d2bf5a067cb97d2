/*
 * Fits the two-step auth presenter to the universal auth variant from configuration. resolveTheme
 * reads the configuration each time it is called, maps the design to a theme, and attaches an
 * AuthConfiguration built from the variant's flags. Input changes record whether the field is
 * empty and, when the variant locks empty input, stop before handleInput. An error re-shows the
 * current step, and the SMS password step maps to PASSWORD_WITH_SMS.
 */
package ru.pelraro.ui.auth.universal

import android.content.Context
import ru.pelraro.config.Configuration.UniversalAuthVariant.UniversalAuthDesign
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.ui.auth.TwoStepAuthPresenter
import ru.pelraro.ui.auth.TwoStepAuthPresenterImpl

class UniversalTwoStepAuthPresenter(appContext: Context,
                                    loginFlowInitiator: TwoStepAuthPresenter.Finishable,
                                    themeListener: TwoStepAuthPresenter.ThemeConsumer
) : TwoStepAuthPresenterImpl(appContext, loginFlowInitiator, themeListener) {
    override fun resolveTheme(): TwoStepAuthPresenter.View.Theme {
        val configuration = ConfigurationRepository.from(mAppContext).configuration
        return with(configuration.twoStepAuth) {
            toTheme(authVariant.universalAuthDesign).apply {
                authConfiguration = AuthConfiguration(authVariant.isKeyboardOpen,
                        authVariant.isLockedWhileEmpty,
                        authVariant.isHyperLink)
            }

        }
    }

    /**
     * The error text is ignored; the presenter simply shows mStep again.
     */
    override fun onTwoStepAuthError(error: String?) {
        showStep(mStep)
    }

    override fun showSmsPasswordStep() {
        showStep(TwoStepAuthPresenter.View.Step.PASSWORD_WITH_SMS)
    }

    override fun onInputChanged(input: String?) {
        val inputEmpty = input.isNullOrEmpty()
        setInputEmpty(inputEmpty)
        // The theme is rebuilt from configuration on each change. With isLockedWhileEmpty true,
        // input "" calls setInputEmpty(true) and returns without handleInput, while "a" reaches
        // handleInput. With the flag false, empty input is handled too.
        if (resolveTheme().authConfiguration.isLockedWhileEmpty && inputEmpty) {
            return
        }
        handleInput(input)
    }

    /**
     * The `when` is an expression with no else, so a new UniversalAuthDesign value must get a
     * branch here before this compiles.
     */
    private fun toTheme(design: UniversalAuthDesign): TwoStepAuthPresenter.View.Theme {
        return when (design) {
            UniversalAuthDesign.WINDOW -> TwoStepAuthPresenter.View.Theme.UNIVERSAL_WINDOW
            UniversalAuthDesign.WINDOW_ROUND_ICONS -> TwoStepAuthPresenter.View.Theme.UNIVERSAL_WINDOW_ROUND_ICONS
            UniversalAuthDesign.PLAIN_TOP_WITHOUT_DOTS -> TwoStepAuthPresenter.View.Theme.UNIVERSAL_PLAIN_TOP_WITHOUT_DOTS
            UniversalAuthDesign.PLAIN_TOP -> TwoStepAuthPresenter.View.Theme.UNIVERSAL_PLAIN_TOP
            UniversalAuthDesign.PLAIN_BOTTOM -> TwoStepAuthPresenter.View.Theme.UNIVERSAL_PLAIN_BOTTOM
            UniversalAuthDesign.PLAIN_EXTRA_HEADER -> TwoStepAuthPresenter.View.Theme.UNIVERSAL_PLAIN_EXTRA_HEADER
            UniversalAuthDesign.PLAIN_ROUND_ICONS -> TwoStepAuthPresenter.View.Theme.UNIVERSAL_PLAIN_ROUND_ICONS
        }
    }
}
