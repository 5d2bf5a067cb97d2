/*
 * Copies the edit mode tutorial section of the app config into immutable Configuration objects.
 * toEditModeTutorial reads the launch counters and the type string, then builds the slide flag
 * holder and the list animation holder from their sub-configs and wraps all of them in
 * EditModeTutorialImpl. The type and animation strings are kept raw inside the data classes. They
 * are turned into enum values only when getType or getListType is called, by matching them against
 * the private constants declared in this file.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.AppConfigSource

/**
 * getType compares the config type string against these values exactly and case-sensitively, so
 * "List" falls through to the default.
 */
private const val TUTORIAL_TYPE_LIST = "list"
private const val TUTORIAL_TYPE_SLIDE = "slide"
/**
 * getListType matches the list animation string against these values in the same exact way.
 */
private const val TUTORIAL_ANIMATION_ICON = "icon"
private const val TUTORIAL_ANIMATION_PULSAR = "pulsar"

internal class EditModeTutorialMapper {

    fun toEditModeTutorial(
        editModeTutorial: AppConfigSource.FeatureFlags.EditModeTutorialConfig
    ): Configuration.EditModeTutorial {
        // The sub-configs are read once here, and only their Boolean and String values are copied
        // into the holders.
        val slideConfig = editModeTutorial.editModeTutorialSlide
        val listConfig = editModeTutorial.editModeTutorialList
        return EditModeTutorialImpl(
            editModeTutorial.enabled,
            editModeTutorial.minLaunchesBeforeFirstShowing,
            editModeTutorial.minLaunchesBeforeSecondShowing,
            editModeTutorial.minLaunchesWithoutUserInteractionBeforeFirstShowing,
            editModeTutorial.minLaunchesWithoutUserInteractionBeforeSecondShowing,
            editModeTutorial.editModeTutorialType,
            EditModeTutorialSlideImpl(
                slideConfig.addPulsarOnEditModeTutorialSlide,
                slideConfig.addCloseOnEditModeTutorialSlide,
                slideConfig.closeOnClickEverywhereInEditModeTutorialSlide
            ),
            EditModeTutorialListImpl(listConfig.animationType)
        )
    }

    private data class EditModeTutorialImpl(
        private val isEnabled: Boolean,
        private val launchesBeforeFirstShowing: Int,
        private val launchesBeforeSecondShowing: Int,
        private val launchesWithoutUserInteractionBeforeFirstShowing: Int,
        private val launchesWithoutUserInteractionBeforeSecondShowing: Int,
        private val editModeTutorialType: String,
        private val slideConfig: Configuration.TutorialFlags,
        private val listConfig: Configuration.EditModeTutorialListProvider
    ) : Configuration.EditModeTutorial {

        override fun isEnabled() = isEnabled

        /**
         * Each launch counter is exposed under a getter with a different name. In order, getDelay,
         * getDuration, getRepeatCount and getStepCount return the launches before the first
         * showing, the launches before the second showing, and the launches without user
         * interaction before the first and second showings.
         */
        override fun getDelay() = launchesBeforeFirstShowing

        override fun getDuration() = launchesBeforeSecondShowing

        override fun getRepeatCount() = launchesWithoutUserInteractionBeforeFirstShowing

        override fun getStepCount() = launchesWithoutUserInteractionBeforeSecondShowing

        // Unknown tutorial types fall back to the slide tutorial
        override fun getType(): Configuration.EditModeTutorialType =
            when (editModeTutorialType) {
                // For example, "list" yields LIST, while "slide" or "grid" yields SLIDE.
                TUTORIAL_TYPE_LIST -> Configuration.EditModeTutorialType.LIST
                TUTORIAL_TYPE_SLIDE -> Configuration.EditModeTutorialType.SLIDE
                else -> Configuration.EditModeTutorialType.SLIDE
            }

        override fun getFlags() = slideConfig

        override fun getListProvider() = listConfig
    }

    private data class EditModeTutorialListImpl(
        private val editModeTutorialAnimationType: String
    ) : Configuration.EditModeTutorialListProvider {

        // Unknown animation types fall back to the pulsar animation
        override fun getListType(): Configuration.EditModeTutorialListType =
            when (editModeTutorialAnimationType) {
                // For example, "icon" yields ICON, while "pulsar" or "fade" yields PULSAR.
                TUTORIAL_ANIMATION_ICON -> Configuration.EditModeTutorialListType.ICON
                TUTORIAL_ANIMATION_PULSAR -> Configuration.EditModeTutorialListType.PULSAR
                else -> Configuration.EditModeTutorialListType.PULSAR
            }
    }

    /**
     * Holds the three slide flags in the order toEditModeTutorial passes them; each getter returns
     * its flag unchanged.
     */
    private data class EditModeTutorialSlideImpl(
        private val isAddPulsarOnEditModeTutorialSlide: Boolean,
        private val isAddCloseOnEditModeTutorialSlide: Boolean,
        private val isCloseOnClickEverywhereInEditModeTutorialSlide: Boolean
    ) : Configuration.TutorialFlags {
        override fun isAddPulsarOnEditModeTutorialSlide() = isAddPulsarOnEditModeTutorialSlide

        override fun isAddCloseOnEditModeTutorialSlide() = isAddCloseOnEditModeTutorialSlide

        override fun isCloseOnClickEverywhereInEditModeTutorialSlide() = isCloseOnClickEverywhereInEditModeTutorialSlide
    }

}
