/*
 * Shows the quoted original message in a WebView beneath a new mail, and lets the user expand,
 * edit or remove that quote. The WebViewState enum holds the current mode. Each constant pairs an
 * action that sets view visibility with a strategy that picks the HtmlBodyFactory, so
 * onCreateContentView, updateViews and setState apply the visibility, while getHtmlBodyFactory
 * picks the body builder. fillBody starts the quoted body: FormatHtmlBodyTask formats it in the
 * background, appendScript then configures the WebView and sends an AppendScriptToMessageEvent,
 * and that event's callback loads the final HTML. Edit and delete go through confirm dialogs whose
 * results come back to onRequestResult. The mode is saved in the instance-state bundle and read
 * back when the view is recreated.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.entity.ContentType;

import com.my.mail.R;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.HtmlFormatter;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.SingleDetach;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.attachmentsgallery.AsyncTaskDetachable;
import ru.pelraro.ui.dialogs.ConfirmDialog;
import ru.pelraro.ui.fragments.mailbox.MailWebViewClient;
import ru.pelraro.ui.fragments.mailbox.MessageRenderJsBridge;
import ru.pelraro.ui.fragments.mailbox.SubmitHandlerJsBridge;
import ru.pelraro.ui.fragments.mailbox.InlineAttachSource;
import ru.pelraro.ui.fragments.mailbox.CounterListener;
import ru.pelraro.ui.fragments.mailbox.MainThreadCallback;
import ru.pelraro.utils.Locator;

/**
 * Subclasses supply createBodyFactory and onEditStarted, and may override getDefaultState to start
 * in a mode other than CLOSED.
 */
public abstract class FilledWithWebViewMailFragment extends FilledMailFragment implements CounterListener, MainThreadCallback {

	/**
	 * Bundle key under which onSaveInstanceState stores mState and from which restoreState reads
	 * it back.
	 */
	private static final String WEBVIEW_STATE_ARGUMENT = "webview_state_argument";

	private WebView mWebView;
	/**
	 * Null until onCreateContentView assigns it through restoreState, so updateViews, setState and
	 * getHtmlBodyFactory rely on that having run first.
	 */
	private WebViewState mState;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private View mReplyButtons;
	private View mWebViewOpenButton;
	private View mDeleteButton;
	private View mEditButton;

	/**
	 * Expands the collapsed quote: switches to OPENED, shows the WebView and reply buttons, and
	 * hides the open button, then logs an ExpandQuote action.
	 */
	private View.OnClickListener mOpenClickListener = new View.OnClickListener() {
		@Analytics
		@Override
		public void onClick(View v) {
			mState = WebViewState.OPENED;
			setButtonsVisibility(View.VISIBLE);
			mWebViewOpenButton.setVisibility(View.GONE);
			final ContextWrapper context;
			if (isAdded()) {
				context = getActivity();
			} else {
				context = new AnalyticsContext();
			}
			Map<String, String> params = new LinkedHashMap<>();
			params.put("Action", String.valueOf("ExpandQuote"));
			// When the fragment is not added, the context is an AnalyticsContext, and this check
			// then skips logging instead of using a context with no activity.
			if (!(context instanceof AnalyticsContext)) {
				AnalyticsLoggers.from(context).logEvent("EditMessage_Action", params);
			}
		}
	};

	/**
	 * Does not change the state itself; it only asks for confirmation, and a confirmed result
	 * arrives in onRequestResult as EDIT_WEB_VIEW. It logs an EditQuote action.
	 */
	private View.OnClickListener mEditClickListener = new View.OnClickListener() {
		@Analytics
		@Override
		public void onClick(View v) {
			ConfirmDialog editDialog = ConfirmDialog.create(R.string.mailbox_edit_web_view_dialog_title,
					R.string.mailbox_edit_web_view_dialog_message);
			editDialog.setTarget(FilledWithWebViewMailFragment.this, RequestCode.EDIT_WEB_VIEW);
			editDialog.show(getFragmentManager(), "edit_web_view_dialog");
			final ContextWrapper context;
			if (isAdded()) {
				context = getActivity();
			} else {
				context = new AnalyticsContext();
			}
			Map<String, String> params = new LinkedHashMap<>();
			params.put("Action", String.valueOf("EditQuote"));
			if (!(context instanceof AnalyticsContext)) {
				AnalyticsLoggers.from(context).logEvent("EditMessage_Action", params);
			}
		}
	};

	/**
	 * Same flow as the edit listener, but the confirmed result arrives as DELETE_WEB_VIEW and the
	 * logged action is RemoveQuote.
	 */
	private View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
		@Analytics
		@Override
		public void onClick(View v) {
			ConfirmDialog deleteDialog = ConfirmDialog.create(R.string.mailbox_delete_web_view_dialog_title,
					R.string.mailbox_delete_web_view_dialog_message);
			deleteDialog.setTarget(FilledWithWebViewMailFragment.this, RequestCode.DELETE_WEB_VIEW);
			deleteDialog.show(getFragmentManager(), "delete_web_view_dialog");
			final ContextWrapper context;
			if (isAdded()) {
				context = getActivity();
			} else {
				context = new AnalyticsContext();
			}
			Map<String, String> params = new LinkedHashMap<>();
			params.put("Action", String.valueOf("RemoveQuote"));
			if (!(context instanceof AnalyticsContext)) {
				AnalyticsLoggers.from(context).logEvent("EditMessage_Action", params);
			}
		}
	};

	@Override
	public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
		super.onRequestResult(requestCode, resultCode, data);
		// Only a confirmed dialog changes anything; a cancelled one leaves the current mode and
		// views as they were.
		if (resultCode == Activity.RESULT_OK){
			switch(requestCode){
				case EDIT_WEB_VIEW:
					mState = WebViewState.EDIT;
					setButtonsVisibility(View.GONE);
					// Edit and delete both drop the attachments that fillBody took from the quoted
					// message, because the quote is no longer sent as it was.
					resetAttaches();
					onEditStarted();
					break;
				case DELETE_WEB_VIEW:
					mState = WebViewState.DELETED;
					setButtonsVisibility(View.GONE);
					// Scrolls back to the top, since the hidden quote can leave the container
					// scrolled past the remaining content.
					getMessageContainer().scrollTo(0, 0);
					resetAttaches();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Replaces the list with an empty one rather than clearing it in place.
	 */
	private void resetAttaches() {
		getAttachController().setAttaches(new ArrayList<Attach>());
	}

	protected abstract void onEditStarted();

	@Override
	protected boolean hasMessageContent() {
		// True as soon as messageData is set, whatever the current quote mode is.
		return messageData != null;
	}

	@Override
	void updateViews() {
		// The mode's visibility is applied before the superclass refreshes the rest of the views.
		mState.apply(this);
		super.updateViews();
	}

	@Override
	protected void setMessageContent(MailMessageContent content) {
		// Only EMPTY_CONTENT moves to CLOSED here; if the user had chosen OPENED, EDIT or DELETED,
		// that choice is kept when content is set again.
		if (mState == WebViewState.EMPTY_CONTENT) {
			mState = WebViewState.CLOSED;
		}
		super.setMessageContent(content);
	}

	@Override
	protected void clearContent() {
		// EMPTY_CONTENT keeps the WebView visible but hides both the open button and the reply
		// buttons.
		mState = WebViewState.EMPTY_CONTENT;
		super.clearContent();
	}

	/**
	 * Leaves the open button alone; each caller sets it as needed.
	 */
	private void setButtonsVisibility(int visibility) {
		mWebView.setVisibility(visibility);
		mReplyButtons.setVisibility(visibility);
	}

	WebViewState getState() {
		return mState;
	}

	/**
	 * Unlike assignState, which only stores the value, this also applies the new mode's visibility
	 * at once.
	 */
	void setState(WebViewState state){
		assignState(state);
		mState.apply(this);
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass must inflate first, because the buttons are looked up in the view it
		// returns and the WebView comes from its message container.
		View view = super.onCreateContentView(inflater, container, savedInstanceState);
		mWebView = getMessageContainer().getWebView();
		mReplyButtons = view.findViewById(R.id.reply_buttons);
		mWebViewOpenButton = view.findViewById(R.id.webview_open_button);
		mWebViewOpenButton.setOnClickListener(mOpenClickListener);
		mDeleteButton = view.findViewById(R.id.delete_button);
		mDeleteButton.setOnClickListener(mDeleteClickListener);
		mEditButton = view.findViewById(R.id.edit_button);
		mEditButton.setOnClickListener(mEditClickListener);
		// Restored only after every view is bound, because apply writes to those fields.
		mState = restoreState(savedInstanceState);
		mState.apply(this);
		return view;
	}

	protected void setReplyButtonsVisibility(int visibility) {
		mReplyButtons.setVisibility(visibility);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Falls back to getDefaultState when there is no bundle or no saved value, as on first
	 * creation.
	 */
	WebViewState restoreState(Bundle savedInstanceState) {
		return (savedInstanceState != null && savedInstanceState.getSerializable(WEBVIEW_STATE_ARGUMENT) != null) ?
				(WebViewState) savedInstanceState.getSerializable(WEBVIEW_STATE_ARGUMENT) : getDefaultState();
	}

	protected WebViewState getDefaultState() {
		return WebViewState.CLOSED;
	}

	protected View getEditButton() {
		return mEditButton;
	}

	protected View getDeleteButton() {
		return mDeleteButton;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// WebViewState is an enum, so it can go straight into the bundle as a Serializable.
		outState.putSerializable(WEBVIEW_STATE_ARGUMENT, mState);
		super.onSaveInstanceState(outState);
	}

	void assignState(WebViewState state) {
		mState = state;
	}

	/**
	 * Runs each time a formatted body arrives, through appendScript. An initial scale of 1,
	 * together with a wide viewport and overview mode, makes the page start fitted to the screen.
	 * Pinch zoom stays on while the on-screen zoom controls are hidden. Two JavaScript bridges are
	 * registered under the names that page scripts use to call back into this fragment.
	 */
	private void setupWebView() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.setInitialScale(1);
		mWebView.addJavascriptInterface(new MessageRenderJsBridge(this), "MessageRenderJsBridge");
		mWebView.addJavascriptInterface(new SubmitHandlerJsBridge(this, getContext().getApplicationContext()), "SubmitHandlerJsBridge");
		mWebView.getSettings().setMixedContentMode(getMixedContentMode());
		initWebViewClient(mWebView, getMailData(), getBodyRenderer(), null);
	}

	/**
	 * setMixedContentMode exists only from Lollipop on. The configuration flag chooses between
	 * allowing all mixed content and allowing none.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private int getMixedContentMode() {
		return !getConfiguration().isWebviewMixedSourcesEnabled() ? WebSettings.MIXED_CONTENT_NEVER_ALLOW : WebSettings.MIXED_CONTENT_ALWAYS_ALLOW;
	}

	private Configuration getConfiguration() {
		return Locator.from(getContext()).locate(ConfigurationProvider.class).getConfiguration();
	}

	protected MessageData getMailData() {
		return messageData;
	}

	/**
	 * Builds a new InlineAttachSource over the current messageData on every call.
	 */
	protected MailWebViewClient.AttachSource getBodyRenderer() {
		return new InlineAttachSource(messageData);
	}

	/**
	 * Passes the running total straight to the container as its content height; decreases are
	 * ignored.
	 */
	@Override
	public void onCounterIncreased(int totalDownloaded) {
		getMessageContainer().setContentHeight(totalDownloaded);

	}

	@Override
	public void onCounterDecreased(int totalDownloaded) {
	}

	@Override
	public void onSubmitClick() {
		refreshMessageView();
	}

	/**
	 * Clears the typed body, then renders the quote from an empty plain body plus the attachment
	 * info from the body factory's header factory. The inline attachments of the original are put
	 * into the attach controller. The HTML is formatted asynchronously, so the WebView is filled
	 * later.
	 */
	@Override
	protected void fillBody() {
		super.fillBody();
		body = "";
		HtmlBodyFactory factory = getBodyFactory();
		HtmlBodyFactory.PlainBody plainBody = HtmlBodyFactory.PlainBody.of("");
		formatBody(factory, plainBody,
				HtmlBodyFactory.AttachMetadata.fromAttachInfo(factory.getHeaderFactory().createAttachInfo(getContext(), messageData)),
				getMailData());
		getAttachController().setAttaches(getAttachesByDisposition(Attach.Disposition.INLINE));
	}

	/**
	 * getBodyHtml runs on the calling thread with its last flag false; only the HtmlFormatter step
	 * runs in the background task.
	 */
	protected void formatBody(HtmlBodyFactory factory, HtmlBodyFactory.PlainBody plainBody, HtmlBodyFactory.AttachMetadata attachInfo, MessageData data) {
		new FormatHtmlBodyTask(this).execute(factory.getBodyHtml(
				getContext(), plainBody,
				getLogin(), getLocale(), data, attachInfo, false
		));
	}

	/**
	 * Called when formatting completes. It configures the WebView first, then hands the HTML to
	 * the data manager through the access provider; loadHtml runs when the data manager calls
	 * back.
	 */
	private void appendScript(HtmlFormatter.Result result) {
		setupWebView();
		getAccessProvider().execute(new AppendScriptToMessageEvent(this, result.getHtml()));
	}

	/**
	 * The base URL is https with one of two configured hosts; the null host is used when the main
	 * profile passes the IMAP_BASIC rule. The page is loaded as UTF-8 text/html with no history
	 * URL.
	 */
	private void loadHtml(String result) {
		boolean useNullHost = CommonDataManager.getInstance(getContext()).getMainProfile().check(FeatureRule.IMAP_BASIC);
		mWebView.loadDataWithBaseURL(
				"https://" + getString(useNullHost ? R.string.null_webview_base_host : R.string.webview_base_host),
				result, ContentType.TEXT_HTML.getMimeType(), "utf-8", null);
	}

	/**
	 * Adds the inline-attachment flag and the linked original fields. The mail category is set
	 * only when mail info is present.
	 */
	@Override
	protected void fillSendParams(SendMessagePersistParamsImpl persistParams) {
		super.fillSendParams(persistParams);
		setInlineAttaches(persistParams);
		setLinkedFields(persistParams);
		if (getMailInfo() != null) {
			persistParams.setTransactionCategory(getMailInfo().getMailCategory());
		}
	}

	private void setInlineAttaches(SendMessagePersistParamsImpl persistParams) {
		persistParams.setHasInlineAttaches(hasInlineAttaches());
	}

	/**
	 * Copies the original message's bodies, addresses, date, subject and attachment metadata, so
	 * the sent mail can refer to the quoted one; getMailData must be non-null here.
	 */
	private void setLinkedFields(SendMessagePersistParamsImpl persistParams) {
		persistParams.setLinkedHtmlBody(getMailData().getBodyHTML());
		persistParams.setLinkedHtmlBodyPlain(getMailData().getBodyPlain());
		persistParams.setLinkedCc(getMailData().getCC());
		persistParams.setLinkedBcc(getMailData().getBcc());
		persistParams.setLinkedDate(getMailData().getFullDate());
		persistParams.setLinkedFromFull(getMailData().getFromFull());
		persistParams.setLinkedFrom(getMailData().getFrom());
		persistParams.setLinkedAttachMetadata(getLinkedAttachMetadata());
		persistParams.setLinkedSubject(getMailData().getSubject());
		persistParams.setLinkedTo(getMailData().getTo());
	}

	protected String getLinkedAttachMetadata() {
		return getBodyFactory().getAttachMetadata(getContext(), getMessageData());
	}

	protected boolean hasInlineAttaches() {
		return messageData.hasInlineAttaches();
	}

	/**
	 * Uses the application context and the mode-dependent factory, and passes true as the last
	 * flag, where formatBody passes false. For example, in DELETED the factory is
	 * FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_DELETE.
	 */
	@Override
	public String buildHtmlBody(HtmlBodyFactory.PlainBody plainBody) {
		Context appContext = getContext().getApplicationContext();
		HtmlBodyFactory factory = getHtmlBodyFactory();
		HtmlBodyFactory.AttachMetadata attachInfo =
				HtmlBodyFactory.AttachMetadata.fromAttachInfo(factory.getHeaderFactory().createAttachInfo(appContext, getMessageData()));
		return factory.getBodyHtml(appContext, plainBody,
				getLogin(), getLocale(), getMessageData(), attachInfo, true);
	}

	protected HtmlBodyFactory getEditBodyFactory() {
		return HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EDIT_DEFAULT;
	}

	@Override
	public HtmlBodyFactory getHtmlBodyFactory() {
		// The superclass factory is passed in, but none of the three strategies in this class use
		// it.
		return mState.mHtmlBodyForState.getHtmlBody(this, super.getHtmlBodyFactory());
	}

	/**
	 * Each call asks the subclass for a factory through createBodyFactory.
	 */
	public HtmlBodyFactory getBodyFactory() {
		return createBodyFactory();
	}

	@NonNull
	protected abstract HtmlBodyFactory createBodyFactory();

	@Override
	protected int getLayoutId() {
		return R.layout.reply_header;
	}

	/**
	 * EDIT reuses the deleted-state visibility, with everything hidden, but builds its body with
	 * the edit factory. CLOSED, OPENED and EMPTY_CONTENT all build with getBodyFactory.
	 */
	enum WebViewState {
		CLOSED(new SwitchToClosedStateAction(), new HtmlBodyForExistingWebView()),
		OPENED(new SwitchToOpenStateAction(), new HtmlBodyForExistingWebView()),
		DELETED(new SwitchToDeletedWebViewState(), new HtmlBodyForDeletedWebView()),
		EDIT(new SwitchToDeletedWebViewState(), new HtmlBodyEditWebView()),
		EMPTY_CONTENT(new SwitchToEmptyMessageContentState(), new HtmlBodyForExistingWebView());

		private final SwitchToStateAction mSwitchToStateAction;
		private final HtmlBodyForState mHtmlBodyForState;

		WebViewState(SwitchToStateAction switchToStateAction, HtmlBodyForState htmlBodyForState) {
			mSwitchToStateAction = switchToStateAction;
			mHtmlBodyForState = htmlBodyForState;
		}

		void apply(FilledWithWebViewMailFragment fragment) {
			mSwitchToStateAction.switchToState(fragment);
		}
	}

	private interface SwitchToStateAction extends Serializable {
		void switchToState(FilledWithWebViewMailFragment fragment);
	}

	/**
	 * Collapsed quote: only the open button is visible.
	 */
	private static class SwitchToClosedStateAction implements SwitchToStateAction {

		private static final long serialVersionUID = 4238063076994050984L;

		@Override
		public void switchToState(FilledWithWebViewMailFragment fragment) {
			fragment.mWebViewOpenButton.setVisibility(View.VISIBLE);
			fragment.mWebView.setVisibility(View.GONE);
			fragment.mReplyButtons.setVisibility(View.GONE);
		}
	}

	/**
	 * Goes through setReplyButtonsVisibility, so a subclass override of that method takes effect
	 * in OPENED.
	 */
	private static class SwitchToOpenStateAction implements SwitchToStateAction {

		private static final long serialVersionUID = 5458644702514818091L;

		@Override
		public void switchToState(FilledWithWebViewMailFragment fragment) {
			fragment.mWebViewOpenButton.setVisibility(View.GONE);
			fragment.mWebView.setVisibility(View.VISIBLE);
			fragment.setReplyButtonsVisibility(View.VISIBLE);
		}
	}

	private static class SwitchToDeletedWebViewState implements SwitchToStateAction {

		private static final long serialVersionUID = 5985824331450371742L;

		@Override
		public void switchToState(FilledWithWebViewMailFragment fragment) {
			fragment.mWebViewOpenButton.setVisibility(View.GONE);
			fragment.mWebView.setVisibility(View.GONE);
			fragment.mReplyButtons.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the WebView with no open or reply buttons while the message has no content.
	 */
	private static class SwitchToEmptyMessageContentState implements SwitchToStateAction {

		private static final long serialVersionUID = -3898896795104315197L;

		@Override
		public void switchToState(FilledWithWebViewMailFragment fragment) {
			fragment.mWebViewOpenButton.setVisibility(View.GONE);
			fragment.mWebView.setVisibility(View.VISIBLE);
			fragment.mReplyButtons.setVisibility(View.GONE);
		}
	}

	private interface HtmlBodyForState extends Serializable {
		HtmlBodyFactory getHtmlBody(FilledWithWebViewMailFragment fragment, HtmlBodyFactory defaultFactory);
	}

	private static class HtmlBodyForExistingWebView implements HtmlBodyForState {
		private static final long serialVersionUID = 869415015949140898L;

		@Override
		public HtmlBodyFactory getHtmlBody(FilledWithWebViewMailFragment fragment, HtmlBodyFactory defaultFactory) {
			return fragment.getBodyFactory();
		}
	}

	private static class HtmlBodyForDeletedWebView implements HtmlBodyForState {
		private static final long serialVersionUID = 3714199856963783992L;

		@Override
		public HtmlBodyFactory getHtmlBody(FilledWithWebViewMailFragment fragment, HtmlBodyFactory defaultFactory) {
			return HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_DELETE;
		}
	}

	private static class HtmlBodyEditWebView implements HtmlBodyForState {
		private static final long serialVersionUID = -5992991940955848099L;

		@Override
		public HtmlBodyFactory getHtmlBody(FilledWithWebViewMailFragment fragment, HtmlBodyFactory defaultFactory) {
			return fragment.getEditBodyFactory();
		}
	}

	/**
	 * Formats one HTML string off the main thread and passes the result to the fragment's
	 * appendScript. The context is transient, so it is not part of the task's serialized form.
	 */
	private static class FormatHtmlBodyTask extends AsyncTaskDetachable<String, Void, HtmlFormatter.Result, FilledWithWebViewMailFragment> {
		private static final long serialVersionUID = -6707855512385053854L;

		private final transient Context context;
		private final HtmlFormatter.FormatterParams mFormatterParams;

		public FormatHtmlBodyTask(FilledWithWebViewMailFragment fragment) {
			super(fragment);
			context = fragment.getContext();
			mFormatterParams = new HtmlFormatter.FormatterParams(context);
		}

		@Override
		protected void onPreExecute() {
			// Registers with the access provider so that onDetach runs when the fragment goes
			// away.
			getFragment().getAccessProvider().attachWithDetach(this, new SingleDetach.True());
		}

		@Override
		protected HtmlFormatter.Result doInBackground(String... params) {
			// Only the first parameter is formatted; execute is called with exactly one string.
			return new HtmlFormatter(context, mFormatterParams).format(params[0]);
		}

		@Override
		protected void onComplete(@NonNull FilledWithWebViewMailFragment fragment, HtmlFormatter.Result result) {
			fragment.appendScript(result);
		}

		@Override
		public void onDetach() {
			super.onDetach();
			// Cancels without interrupting doInBackground.
			cancel(false);
		}
	}

	/**
	 * Sends the formatted HTML to the data manager's appendScriptToMessage, with this event as the
	 * callback. The TextCallback returned by getCallHandler then loads the returned page into the
	 * fragment's WebView.
	 */
	private static class AppendScriptToMessageEvent extends FragmentAccessEvent<FilledWithWebViewMailFragment, MailContentApi.TextCallback> {

		private static final long serialVersionUID = 19838128101005591L;

		private final String mHtml;

		private AppendScriptToMessageEvent(@NonNull FilledWithWebViewMailFragment fragment, @NonNull String html) {
			super(fragment);
			mHtml = html;
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			// Declared to throw AccessibilityException when no data manager is available.
			getDataManagerOrThrow().appendScriptToMessage(mHtml, this);
		}

		@NonNull
		@Override
		protected MailContentApi.TextCallback getCallHandler(@NonNull final FilledWithWebViewMailFragment fragment) {
			return new MailContentApi.TextCallback() {
				@Override
				public void onResult(String result) {
					fragment.loadHtml(result);
				}
			};
		}
	}
}
