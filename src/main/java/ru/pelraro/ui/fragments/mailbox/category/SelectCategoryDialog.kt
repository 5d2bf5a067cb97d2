/*
 * Shows a dialog listing mail categories for one message and passes the user's choice to the
 * target fragment as a result. newInstance packs the header, its current category view model and
 * the view type into arguments. onCreate reads them back and builds the presenter, which must
 * exist before onCreateDialog, because that method hands the presenter the preselected category
 * and routes list clicks to it. showCategories fills the composite adapter created in
 * onCreateDialog, so it needs that adapter to exist first. The presenter is stopped on dismissal
 * or on cancellation after a configuration change.
 */
package ru.pelraro.ui.fragments.mailbox.category

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.my.mail.R
import java.io.Serializable
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.category.CategoryViewModelFactory
import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.logic.content.MetaThreadCategory
import ru.pelraro.logic.header.HeaderInfo
import ru.pelraro.ui.RequestCode
import ru.pelraro.ui.dialogs.ResultReceiverDialog
import ru.pelraro.ui.fragments.adapter.CompositeListAdapter
import ru.pelraro.uikit.dialog.AlertDialog

class SelectCategoryDialog : ResultReceiverDialog(), SelectCategoryPresenter.View {

    companion object {
        private const val EXTRA_HIGHLIGHTED_CATEGORY = "hig_cat"
        private const val EXTRA_HEADER_INFO = "header_info"
        private const val EXTRA_VIEW_TYPE = "view_type"

        /**
         * The highlighted category is computed here from the header and stored next to it, so the
         * dialog can preselect it later.
         */
        @JvmStatic
        fun newInstance(
            headerInfo: HeaderInfo,
            context: Context,
            type: Configuration.CategoryChangeBehavior.ViewType
        ): SelectCategoryDialog {
            return SelectCategoryDialog().apply {
                val bundle = Bundle().apply {
                    putSerializable(
                        EXTRA_HIGHLIGHTED_CATEGORY,
                        CategoryViewModelFactory.create(headerInfo, context)
                    )
                    putSerializable(EXTRA_HEADER_INFO, headerInfo)
                    putSerializable(EXTRA_VIEW_TYPE, type)
                }
                // The flag is applied to the same bundle that becomes the arguments, so it is kept
                // together with them.
                markCancelAfterConfigChange(bundle)
                arguments = bundle
            }
        }
    }

    private lateinit var mSectionedListAdapter: CompositeListAdapter
    private lateinit var mSelectCategoryPresenter: SelectCategoryPresenter
    private lateinit var headerInfo: HeaderInfo
    private lateinit var viewType: Configuration.CategoryChangeBehavior.ViewType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a context, a no-op listener still gives the presenter a listener, one that shows
        // no messages.
        val selectionListener = context?.let { CategoryMessenger(it) } ?: NoOpCategoryListener()
        // Arguments from newInstance are required, because without them headerInfo is never set
        // and reading it below throws UninitializedPropertyAccessException.
        arguments?.let {
            viewType = it.getSerializable(EXTRA_VIEW_TYPE) as Configuration.CategoryChangeBehavior.ViewType
            headerInfo = it.getSerializable(EXTRA_HEADER_INFO) as HeaderInfo
        }
        val configuration = ConfigurationRepository.from(context).configuration
        mSelectCategoryPresenter = SelectCategoryPresenterImpl(
            this,
            context,
            headerInfo,
            configuration,
            viewType,
            selectionListener
        )
    }

    /**
     * Sections are added in a fixed order: metathread, then transaction, then no-category. A
     * missing metathread entry counts as empty, and in that case its section is skipped. Whether
     * it is non-empty is passed as the transaction section's second argument, while the
     * no-category section always passes true.
     */
    override fun showCategories(cats: Map<SelectCategoryPresenter.View.ViewModel.Type, List<SelectCategoryPresenter.View.ViewModel>>) {
        val aiCategories = cats[SelectCategoryPresenter.View.ViewModel.Type.METATHREAD] ?: listOf()
        if (aiCategories.isNotEmpty()) {
            mSectionedListAdapter.addSection(
                CompositeListAdapter.AdapterSection(
                    CategoryListAdapter(
                        context,
                        aiCategories
                    )
                )
            )
        }
        mSectionedListAdapter.addSection(
            CompositeListAdapter.AdapterSection(
                CategoryListAdapter(
                    context,
                    cats[SelectCategoryPresenter.View.ViewModel.Type.TRANSACTION]
                ),
                aiCategories.isNotEmpty()
            )
        )
        mSectionedListAdapter.addSection(
            CompositeListAdapter.AdapterSection(
                CategoryListAdapter(
                    context,
                    cats[SelectCategoryPresenter.View.ViewModel.Type.NO_CATEGORY]
                ),
                true
            )
        )
    }

    /**
     * A metathread choice ends the flow here: the dialog closes and RESULT_OK carries the category
     * under extra_selected_category.
     */
    override fun onMetaThreadCategorySelected(category: MetaThreadCategory?) {
        dismissAllowingStateLoss()
        sendResult(Activity.RESULT_OK, createResultIntent(category))
    }

    /**
     * A transaction choice opens a confirmation dialog instead. It targets this dialog's own
     * target fragment with CHANGE_CATEGORY_WITH_FILTER, so both dialogs report to the same
     * receiver.
     */
    override fun onTransactionCategorySelected(category: MailItemTransactionCategory?) {
        dismissAllowingStateLoss()
        ConfirmSelectCategoryDialog
            .newInstance(headerInfo, category, viewType)
            .apply {setTargetFragment(this@SelectCategoryDialog.targetFragment, RequestCode.CHANGE_CATEGORY_WITH_FILTER) }
            .show(fragmentManager, "confirm")
        // The result uses code 8500 rather than RESULT_OK, which sets it apart from the metathread
        // path.
        sendResult(8500, createResultIntent(category))
    }


    /**
     * A null category is stored as a null extra under the same key.
     */
    private fun createResultIntent(serializable: Serializable?): Intent {
        return Intent().apply {
            putExtra("extra_selected_category", serializable)
        }
    }

    /**
     * Stops the presenter on dismissal, and onCancelledOnConfigChange below does the same after a
     * configuration change.
     */
    override fun onDismissed() {
        mSelectCategoryPresenter.onStop()
    }

    override fun onCancelledOnConfigChange() {
        mSelectCategoryPresenter.onStop()
    }

    /**
     * Requires an attached activity, since the non-null assertion throws otherwise. The adapter is
     * created first, and only then does the presenter receive the preselected category.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val parent = activity!!
        mSectionedListAdapter = createAdapter(parent)

        // The safe cast means that a missing value, or one of another type, skips preselection.
        val viewModel =
            arguments?.getSerializable(EXTRA_HIGHLIGHTED_CATEGORY) as? SelectCategoryPresenter.View.ViewModel
        viewModel?.let {
            mSelectCategoryPresenter.onViewModelSelected(it)
        }

        // No click listener is given to setAdapter, because clicks are handled on the list view
        // below. The Cancel button calls the presenter's onStart.
        val dialog = AlertDialog.Builder(parent, R.style.SelectCategoryDialog)
            .setTitle(R.string.mail_category)
            .setAdapter(mSectionedListAdapter, null)
            .setCancelable(true)
            .setNegativeButton(R.string.cancel) { _, _ ->
                mSelectCategoryPresenter.onStart()
            }.create()
        // The divider and the selector highlight are cleared, so rows show only what the adapter
        // items draw.
        dialog.listView.apply {
            setDivider(null)
            setSelector(ColorDrawable(Color.TRANSPARENT))
            // The position is a flat index across all sections, and the item is cast to ViewModel,
            // so an item of any other type throws ClassCastException.
            setOnItemClickListener { _, _, position, _ ->
                mSelectCategoryPresenter.onViewModelHighlighted(mSectionedListAdapter.getItem(position) as SelectCategoryPresenter.View.ViewModel)
            }
        }

        // Returns the Dialog held by the built uikit AlertDialog.
        return dialog.dialog
    }

    private fun createAdapter(context: Context) =
        (DividerAdapter(context) as CompositeListAdapter)

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
