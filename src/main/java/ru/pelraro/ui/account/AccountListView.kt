/*
 * Drives the account switcher in a navigation header. Construction builds the presenter and a
 * horizontal carousel list, bindHeader wires them to the header's views, and start asks the
 * presenter for data. Results come back through the AccountLoadListener callbacks, which fill the
 * login and name labels and the adapter. Item taps go back to the presenter, and long taps copy
 * the login.
 */
package ru.pelraro.ui.account

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.my.mail.R

import ru.pelraro.MailApplication
import ru.pelraro.access.AccessProcessorState
import ru.pelraro.access.ActivityLifecycle
import ru.pelraro.access.BinderFactory
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.content.AccessDeniedListener
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.MailboxProfileCallback
import ru.pelraro.ui.fragments.adapter.AccountItemDecoration
import ru.pelraro.ui.fragments.adapter.AccountListAdapter
import ru.pelraro.ui.fragments.adapter.CarouselLayoutManager
import ru.pelraro.ui.fragments.adapter.ItemListener
import ru.pelraro.ui.fragments.adapter.LastItemSnapHelper
import ru.pelraro.ui.fragments.adapter.ProfileWrapper
import ru.pelraro.ui.fragments.mailbox.CopyToClipboardListener
import ru.pelraro.util.NullSafeInvoker

/**
 * One instance serves as both the presenter's view and the adapter's item listener, so init passes
 * `this` to both.
 */
class AccountListView(private val context: Context,
                      lifecycle: ActivityLifecycle,
                      accessProcessorState: AccessProcessorState,
                      accountSelectionListener: MailboxProfileCallback,
                      errorDelegate: AccessDeniedListener,
                      private val navigator: AccountNavigator) : AccountSelectionListener.AccountLoadListener, ItemListener<MailboxProfile> {

    private val presenter: AccountSelectionListener
    /**
     * Stays null until bindHeader runs, so any credentials that arrive earlier are dropped by the
     * safe calls below.
     */
    private var loginView: TextView? = null
    private var nameView: TextView? = null
    private val layoutManager: LinearLayoutManager
    private val adapter: AccountListAdapter

    interface AccountNavigator {
        fun openAddAccount()
    }

    init {
        // The presenter gets this factory and builds its event controller from it, tying events to
        // the given lifecycle and access state.
        val binderFactory = BinderFactory<AccountPresenterImpl>(lifecycle, accessProcessorState, errorDelegate)
        // The application context must be a MailApplication; any other type makes this cast throw.
        val mailApplication = context.applicationContext as MailApplication
        presenter = AccountPresenterImpl(this, mailApplication.accountManagerWrapper, CommonDataManager.getInstance(context), accountSelectionListener, binderFactory)
        layoutManager = CarouselLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = AccountListAdapter(context, this)
    }

    /**
     * Call this before start so the labels and list exist when the presenter's results arrive.
     */
    fun bindHeader(header: View) {
        loginView = header.findViewById(R.id.current_account_login)
        nameView = header.findViewById(R.id.current_account_name)
        setupAccountsList(header)
    }

    private fun setupAccountsList(view: View) {
        // If the header has no accounts_recycler, setup stops here and the adapter is never
        // attached to any view.
        val recyclerView = view.findViewById<RecyclerView>(R.id.accounts_recycler) ?: return
        recyclerView.layoutManager = layoutManager
        // A null animator turns off RecyclerView's change animations, so list updates apply at
        // once.
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(AccountItemDecoration())
        recyclerView.adapter = adapter
        val snap = LastItemSnapHelper(layoutManager, adapter)
        snap.attachToRecyclerView(recyclerView)
    }

    override fun onCredentialsEntered(login: String, firstName: String?, lastName: String?) {
        val name = buildDisplayName(firstName, lastName)
        loginView?.text = login
        nameView?.text = name
        // When both name parts are null or empty, the label is hidden instead of showing as a
        // blank line.
        nameView?.visibility = if (name.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Skips null or empty parts and joins the rest with one space: ("Ann", null) gives "Ann",
     * ("Ann", "Lee") gives "Ann Lee", and (null, "") gives "".
     */
    private fun buildDisplayName(firstName: String?, lastName: String?): String {
        val values = ArrayList<String>()
        if (firstName != null && !firstName.isEmpty()) {
            values.add(firstName)
        }
        if (lastName != null && !lastName.isEmpty()) {
            values.add(lastName)
        }
        return TextUtils.join(" ", values)
    }

    // Resets the avatar of the selected account to the placeholder
    fun updateAvatars() {
        NullSafeInvoker.ifBothNonNull(adapter, layoutManager) { adapter, layoutManager ->
            val firstAvaView = layoutManager.findViewByPosition(adapter.selectedPosition)
            firstAvaView?.findViewById<ImageView>(R.id.account_avatar)?.setImageResource(R.drawable.avatar_placeholder)
        }
    }

    fun start() {
        presenter.onRefresh()
    }

    /**
     * Only redraws the selected avatar; it does not reload accounts, which happens only through
     * start.
     */
    fun refresh() {
        updateAvatars()
    }

    override fun onItemLongClick(profile: MailboxProfile?) {
        CopyToClipboardListener(R.string.clipboard_label_email, profile?.login, R.string.copied_to_clipboard_toast_email).onCopy(context)
    }

    override fun onItemClick(profile: MailboxProfile?) {
        // A null profile is ignored, so the presenter only ever gets a real profile.
        profile?.let { presenter.onProfileSelected(it) }
    }

    override fun onLoadStarted() {
        // The presenter calls this when the accounts load is cancelled, and the screen then opens
        // add-account.
        navigator.openAddAccount()
    }

    override fun onItemsLoaded(accounts: List<ProfileWrapper>, activeLogin: String) {
        adapter.updateItems(accounts, activeLogin)
    }

}
