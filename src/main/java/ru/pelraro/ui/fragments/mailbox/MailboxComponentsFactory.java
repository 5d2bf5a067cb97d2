/*
 * Builds the presenters and views used by the mailbox screens. It has a method for the welcome and
 * bonus list screens, the mailbox view, the file picker and the tutorial view. Three
 * purchase-style plates (abandoned cart, fines and mobile payment) take a shared
 * PlateView.PlateDataSource, while the receipt plate takes its own ReceiptDataSource. Most methods
 * also take a Context together with a view or a presenter callback, and return the built object.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import ru.pelraro.logic.content.AccessDeniedListener;
import ru.pelraro.ui.auth.welcome.WelcomePresenter;
import ru.pelraro.ui.bonus.list.BonusListPresenter;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.FilePickerView;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.Navigator;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.NavDrawerDataSourceProvider;
import ru.pelraro.ui.fragments.mailbox.plates.PlateView;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartViewPresenter;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewPresenter;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewPresenter;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptViewPresenter;
import ru.pelraro.ui.fragments.tutorial.TutorialHost;
import ru.pelraro.ui.fragments.tutorial.TutorialView;
import ru.pelraro.ui.fragments.tutorial.editmode.EditModeListener;

public interface MailboxComponentsFactory {
	WelcomePresenter createWelcomePresenter(WelcomePresenter.WelcomeView view, Context context);

	BonusListPresenter createBonusListPresenter(BonusListPresenter.BonusListView view, Context context);

	/**
	 * The three arguments match the first three parameters of the MailboxPresenter constructor,
	 * which implements MailboxView; the EventFactory that constructor also takes is not among
	 * them.
	 */
	MailboxView createMailboxPresenter(AccessDeniedListener mailboxContent, MailboxView.MailboxViewCallbacks listener, NavDrawerDataSourceProvider dataSourceProvider);

	/**
	 * Takes the navigator, the callbacks, the permission listener and the file item info in that
	 * order; the parameter names do not describe their types.
	 */
	FilePickerView createFilePickerView(Navigator filePickerCallback, FilePickerView.FilePickerCallbacks carousel, FilePickerView.PermissionListener hintRecords, FilePickerView.FileItemInfo fileItemInfo);

	AbandonedCartViewPresenter createAbandonedCartPresenter(AbandonedCartViewPresenter.AbandonedCartPresenter presenter, PlateView.PlateDataSource dataSource, Context context);

	FinesViewPresenter createFinesPresenter(FinesViewPresenter.FinesPresenter presenter, PlateView.PlateDataSource dataSource, Context context);

	MobilesPaymentViewPresenter createMobilesPaymentPresenter(MobilesPaymentViewPresenter.MobilesPaymentPresenter presenter, PlateView.PlateDataSource dataSource, Context context);

	/**
	 * Differs from the other plate methods only in its data source type.
	 */
	ReceiptViewPresenter createReceiptPresenter(ReceiptViewPresenter.ReceiptPresenter presenter, ReceiptViewPresenter.ReceiptDataSource dataSource, Context context);

	/**
	 * Takes both the tutorial callbacks and an edit mode listener, along with the host the view
	 * attaches to.
	 */
	TutorialView createTutorialView(TutorialView.TutorialViewCallbacks callback, EditModeListener callback2, TutorialHost popup);
}
