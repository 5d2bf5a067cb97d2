package ru.pelraro.ui.fragments.tutorial.editmode

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.my.mail.R
import ru.pelraro.config.Configuration.TutorialFlags
import ru.pelraro.config.ConfigurationProvider
import ru.pelraro.ui.Refreshable
import ru.pelraro.ui.TutorialHost
import ru.pelraro.ui.fragments.mailbox.DeferredOptionsMenuFragment
import ru.pelraro.ui.fragments.tutorial.AvatarParams
import ru.pelraro.ui.fragments.view.EditModeTutorialView
import ru.pelraro.utils.ActivityLocator

class EditModeTutorialFragment : DeferredOptionsMenuFragment() {
    private var editModeView : EditModeTutorialView? = null

    private val callback = object : TutorialCallback {
        override fun onNext() {
            getResolver().tutorialCallbacks.onAvatarClick()
        }

        fun onClose() {
            getResolver().tutorialCallbacks.onCloseClick()
        }

        override fun onPrevious() {
            getResolver().tutorialCallbacks.onOutsideClick()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.tutorial_edit_mode, container, false)

        val closeButton = root.findViewById<View>(R.id.tutorial_close)
        val conf = slideConfiguration
        if (!conf.isCloseEnabled) {
            closeButton.visibility = View.GONE
        } else {
            closeButton.setOnClickListener { callback.onClose() }
        }
        editModeView = root.findViewById(R.id.tutorial_view) as EditModeTutorialView?
        setAvatarParams(arguments?.getParcelable<Parcelable>("avatar_params") as AvatarParams)
        ActivityLocator.checkedCastTo(activity, Refreshable::class.java).refresh()
        return root
    }

    fun setAvatarParams(avatarsParams: AvatarParams) {
        editModeView?.apply {
            setTutorialCallback(callback)
            bindAvatar(avatarsParams, slideConfiguration.isHighlightEnabled)
        }
    }

    private val slideConfiguration: TutorialFlags
        get() {
            val configuration = ConfigurationProvider.getProvider(context?.applicationContext).configuration
            val editModeTutorialPages = configuration.editModeTutorial
            return editModeTutorialPages.slideConfiguration
        }

    private fun getResolver() : TutorialHost = ActivityLocator.checkedCastTo(activity, TutorialHost::class.java)

    interface TutorialCallback {
        fun onNext()
        fun onPrevious()
    }

    companion object
}
