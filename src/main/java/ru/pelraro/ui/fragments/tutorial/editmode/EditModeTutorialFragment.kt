/*
 * Hosts the edit-mode tutorial slide. It inflates the layout, uses configuration flags to hide or
 * wire the close button and to enable the pulsar, and binds the avatar parameters into
 * EditModeTutorialView with a callback that drives the owning activity's tutorial steps. The
 * activity must implement both TutorialOwner and Refreshable, since both come from
 * ActivityLocator.checkedCastTo. The owner is looked up again on every callback rather than
 * cached.
 */
package ru.pelraro.ui.fragments.tutorial.editmode

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.my.mail.R
import ru.pelraro.config.Configuration.TutorialFlags
import ru.pelraro.config.ConfigurationProvider
import ru.pelraro.logic.content.Refreshable
import ru.pelraro.ui.TutorialOwner
import ru.pelraro.ui.fragments.mailbox.DeferredOptionsMenuFragment
import ru.pelraro.ui.fragments.tutorial.AvatarParams
import ru.pelraro.ui.fragments.view.EditModeTutorialView
import ru.pelraro.utils.ActivityLocator

class EditModeTutorialFragment : DeferredOptionsMenuFragment() {
    private var editModeView : EditModeTutorialView? = null

    /**
     * Because the property is private, its inferred type is the anonymous object, so the close
     * button can still call onClose even though TutorialCallback does not declare it. onNext
     * finishes the tutorial, onClose advances to the next step, and onPrevious skips the step.
     */
    private val callback = object : TutorialCallback {
        override fun onNext() {
            getResolver().tutorialCallbacks.onFinishTutorial()
        }

        fun onClose() {
            getResolver().tutorialCallbacks.onNextStep()
        }

        override fun onPrevious() {
            getResolver().tutorialCallbacks.onSkipStep()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.tutorial_edit_mode, container, false)

        val closeButton = root.findViewById<View>(R.id.tutorial_close)
        val conf = slideConfiguration
        if (!conf.isAddCloseOnEditModeTutorialSlide) {
            closeButton?.visibility = View.GONE
        } else {
            closeButton?.setOnClickListener { callback.onClose() }
        }
        editModeView = root.findViewById(R.id.tutorial_view) as EditModeTutorialView?
        updateAvatarParams(arguments?.getParcelable<Parcelable>("avatar_params") as AvatarParams)
        ActivityLocator.checkedCastTo(activity, Refreshable::class.java).refresh()
        return root
    }

    /**
     * Does nothing until onCreateView has found the tutorial view. Each call re-attaches the same
     * callback.
     */
    fun updateAvatarParams(avatarsParams: AvatarParams) {
        editModeView?.apply {
            setTutorialCallback(callback)
            bindAvatar(avatarsParams, slideConfiguration.isAddPulsarOnEditModeTutorialSlide)
        }
    }

    /**
     * Recomputed on every access. Fragment context is null while the fragment is detached.
     */
    private val slideConfiguration: TutorialFlags
        get() {
            val configuration = ConfigurationProvider.getProvider(context?.applicationContext).configuration
            val editModeTutorialPages = configuration.editModeTutorial
            return editModeTutorialPages.flags
        }

    private fun getResolver() : TutorialOwner = ActivityLocator.checkedCastTo(activity, TutorialOwner::class.java)

    interface TutorialCallback {
        fun onNext()
        fun onPrevious()
    }

    companion object
}
