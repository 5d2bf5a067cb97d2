/*
 * Builds presenters for the mailbox screens. The constructor resolves shared services once, from
 * the service locator and getInstance calls, and hands them to each presenter this class creates.
 * The file picker path does the most wiring: it points the thumbnail loader at the image cache
 * adapter and connects the presenter to one MediaChangeObserver. The other methods create a new
 * presenter on each call from their arguments, adding the stored event factory or tutorial manager
 * where the presenter takes one.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.Context;

import ru.pelraro.filemanager.loaders.AsyncThumbnailLoaderImpl;
import ru.pelraro.filemanager.loaders.ThumbnailLoader;
import ru.pelraro.filemanager.thumbsource.ThumbnailSource;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.cmd.ResultListener;
import ru.pelraro.logic.content.AccessDeniedListener;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.ui.auth.welcome.WelcomePresenter;
import ru.pelraro.ui.auth.welcome.WelcomePresenterImpl;
import ru.pelraro.ui.bonus.list.BonusListPresenter;
import ru.pelraro.ui.bonus.list.BonusListPresenterImpl;
import ru.pelraro.ui.fragments.mailbox.MailboxComponentsFactory;
import ru.pelraro.ui.fragments.mailbox.MailboxPresenter;
import ru.pelraro.ui.fragments.mailbox.MailboxView;
import ru.pelraro.ui.fragments.mailbox.plates.PlateView;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartViewPresenter;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartViewPresenterImpl;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewPresenter;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewPresenterImpl;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewPresenter;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewPresenterImpl;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptViewPresenter;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptViewPresenterImpl;
import ru.pelraro.ui.fragments.tutorial.TutorialHost;
import ru.pelraro.ui.fragments.tutorial.TutorialManager;
import ru.pelraro.ui.fragments.tutorial.TutorialPresenter;
import ru.pelraro.ui.fragments.tutorial.TutorialView;
import ru.pelraro.ui.fragments.tutorial.editmode.EditModeListener;
import ru.pelraro.utils.Locator;

public class MailboxComponentsFactoryImpl implements MailboxComponentsFactory {

    private final ThumbnailSource thumbSource;
    private final CommonDataManager dataManager;
    /**
     * There is one observer per factory, and every file picker presenter built here shares it.
     * attach replaces its listener, so only the most recently attached presenter receives media
     * changes.
     */
    private final ResultListener<FilePickerCallback> resultListener;
    private final ThumbnailLoader thumbnailLoader;
    private final ImageCacheAdapter imageCache;
    private final EventFactory eventFactory;
    private final TutorialManager tutorialManager;

    /**
     * The context's Locator must supply ThumbnailSource, ImageLoaderRepository and EventFactory.
     * The data manager, thumbnail loader and tutorial manager come from getInstance calls.
     */
    public MailboxComponentsFactoryImpl(Context context) {
        thumbSource = Locator.from(context).locate(ThumbnailSource.class);
        dataManager = CommonDataManager.getInstance(context);
        resultListener = new MediaChangeObserver(context);
        thumbnailLoader = AsyncThumbnailLoaderImpl.getInstance(context);
        // The cache adapter wraps the default image loader's gallery data source and converts keys
        // to ImageParameters on the way in.
        imageCache = new ImageCacheAdapter(Locator.from(context).locate(ImageLoaderRepository.class).getDefaultLoader().getGalleryDataSource());
        eventFactory = Locator.from(context).locate(EventFactory.class);
        tutorialManager = TutorialManager.getInstance(context);
    }

    @Override
    public FilePickerView createFilePickerView(Navigator navigator, FilePickerView.FilePickerCallbacks filePickerCallbacks, FilePickerView.PermissionListener permissionListener, FilePickerView.FileItemInfo fileItemInfo) {
        // Runs on every call, so the loader's data listener is set to the same adapter each time a
        // picker is created.
        thumbnailLoader.setDataListener(imageCache);
        return new FilePickerPresenter(navigator, thumbSource, dataManager, resultListener, thumbnailLoader, filePickerCallbacks, permissionListener, fileItemInfo);
    }

    @Override
    public MailboxView createMailboxPresenter(AccessDeniedListener accessDeniedListener, MailboxView.MailboxViewCallbacks mailboxViewCallbacks, NavDrawerDataSourceProvider navDrawerDataSourceProvider) {
        return new MailboxPresenter(accessDeniedListener, mailboxViewCallbacks, navDrawerDataSourceProvider, eventFactory);
    }

    @Override
    public TutorialView createTutorialView(TutorialView.TutorialViewCallbacks tutorialViewCallbacks, EditModeListener editModeListener, TutorialHost tutorialHost) {
        return new TutorialPresenter(tutorialViewCallbacks, editModeListener, tutorialHost, tutorialManager);
    }

    /**
     * The plate, bonus and welcome presenters take the Context on each call, because the factory
     * stores no context of its own.
     */
    @Override
    public ReceiptViewPresenter createReceiptPresenter(ReceiptViewPresenter.ReceiptPresenter receiptPresenter, ReceiptViewPresenter.ReceiptDataSource receiptDataSource, Context context) {
        return new ReceiptViewPresenterImpl(receiptPresenter, receiptDataSource, context);
    }

    @Override
    public AbandonedCartViewPresenter createAbandonedCartPresenter(AbandonedCartViewPresenter.AbandonedCartPresenter abandonedCartPresenter, PlateView.PlateDataSource plateDataSource, Context context) {
        return new AbandonedCartViewPresenterImpl(abandonedCartPresenter, plateDataSource, context);
    }

    @Override
    public FinesViewPresenter createFinesPresenter(FinesViewPresenter.FinesPresenter finesPresenter, PlateView.PlateDataSource plateDataSource, Context context) {
        return new FinesViewPresenterImpl(finesPresenter, plateDataSource, context);
    }

    @Override
    public MobilesPaymentViewPresenter createMobilesPaymentPresenter(MobilesPaymentViewPresenter.MobilesPaymentPresenter mobilesPaymentPresenter, PlateView.PlateDataSource plateDataSource, Context context) {
        return new MobilesPaymentViewPresenterImpl(mobilesPaymentPresenter, plateDataSource, context);
    }

    @Override
    public BonusListPresenter createBonusListPresenter(BonusListPresenter.BonusListView bonusListView, Context context) {
        return new BonusListPresenterImpl(bonusListView, context);
    }

    @Override
    public WelcomePresenter createWelcomePresenter(WelcomePresenter.WelcomeView welcomeView, Context context) {
        return new WelcomePresenterImpl(welcomeView, context);
    }
}
