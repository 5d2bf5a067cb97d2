/*
 * Loads advertising content for one request, a location plus an ad type (folder banners by
 * default), by chaining sub-commands: onExecuteCommand inspects each finished command and queues
 * the next step. The chain reads stored ad parameters. If they are missing or past their TTL, it
 * asks the server, clears old banner rows, stores each returned item and then stores the new
 * parameters; otherwise it selects cached content from the database. Items stored for this request
 * collect in collectedContent and, for banners, pass through bannersFilter before being returned
 * as AdvertisingData together with the parameters. Two visitor factories turn the request
 * description into a database select command or an in-memory banner filter.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AdvertisingContentInfo;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.BannerLocationFilter;
import ru.pelraro.data.cmd.database.BannersAdvertisingContentInfo;
import ru.pelraro.data.cmd.database.ClassKeyedFilter;
import ru.pelraro.data.cmd.database.ClearAdsContentCommand;
import ru.pelraro.data.cmd.database.ClearBannersContentCommand;
import ru.pelraro.data.cmd.database.ContentTypeFilter;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.FilterChain;
import ru.pelraro.data.cmd.database.GetAdsParametersCommand;
import ru.pelraro.data.cmd.database.CollectionFilter;
import ru.pelraro.data.cmd.database.SelectAdsContentCommand;
import ru.pelraro.data.cmd.database.SelectBannersContent;
import ru.pelraro.data.cmd.database.SelectInterstitial;
import ru.pelraro.data.cmd.database.UpdateAdsParametersCommand;
import ru.pelraro.data.cmd.database.UpdatePubNativeResultCommand;
import ru.pelraro.data.cmd.fs.GetAppsFlyerParamsCmd;
import ru.pelraro.data.cmd.server.AdvertisingData;
import ru.pelraro.data.cmd.server.RbAdsRequest;
import ru.pelraro.data.cmd.server.RbParams;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.content.Advertising;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.impl.BannerParallaxFilter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "GetNewAdvertisingChunkCmd")
public class AdvertisingChunkCmd extends MailboxCommand {
    private final Context context;
    private final AdvertisingContentInfo contentInfo;
    private final static Log log = Log.getLog(AdvertisingChunkCmd.class);

    /**
     * Filled only by handleMergedContent as per-item update commands succeed, and read when the
     * parameters update finishes. Items of another type or location kind are left out.
     */
    private List<AdvertisingContent> collectedContent = new ArrayList<>();
    /**
     * Built once in the constructor from contentInfo through BannersDbSelectFactory, and applied
     * only when the requested type is BANNERS.
     */
    private final FilterChain<BannersContent> bannersFilter = FilterChain.create();
    private static final long oneSecondMillis = TimeUnit.SECONDS.toMillis(1);

    public AdvertisingChunkCmd(Context context) {
        this(context, new BannersAdvertisingContentInfo(AdLocation.withType(AdLocation.Type.FOLDER)));
    }

    public AdvertisingChunkCmd(Context context, AdvertisingContentInfo contentInfo) {
        this.context = context;
        this.contentInfo = contentInfo;
        // The visitor returns a class filter for a bare location and a parallax-plus-location
        // chain for a banners request; the cast to CollectionFilter relies on that.
        BannersDbSelectFactory visitor = new BannersDbSelectFactory();
        bannersFilter.add((CollectionFilter<BannersContent>) contentInfo.acceptVisitor(visitor));
        // No other command is queued in the constructor, so the chain starts from whatever this
        // adds; every later step is queued from onExecuteCommand.
        final FsCommandAdder fsCommandAdder = new FsCommandAdder();
        fsCommandAdder.addFsCommand(this, context);
    }

    /**
     * The duration is in seconds and the refresh time in epoch milliseconds. For example, a ttl of
     * 3600 with lastRefresh 1,000,000 gives 4,600,000, and the parameters count as expired only
     * once the clock is strictly past that moment.
     */
    private boolean isExpired(long durationInSeconds, long lastRefreshTimeMillis) {
        final long expirationDate = lastRefreshTimeMillis + durationInSeconds * oneSecondMillis;
        return expirationDate < System.currentTimeMillis();
    }

    private boolean isParametersExpired(AdvertisingParameters parameters) {
        return isExpired(parameters.getTtl(), parameters.getLastRefresh());
    }

    @CheckForNull
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> initiator, CommandContext params) throws JSONException {
        // The finished command's result comes from the superclass and is returned unchanged after
        // the branches below react to it.
        final T actualResult = super.onExecuteCommand(initiator, params);
        log.i("Params location: " + contentInfo.getLocation());
        log.i("Params type: " + contentInfo.getType());
        // Cancellation only records a CANCELLED status; the type dispatch below still runs for
        // this command.
        if (initiator.isCancelled()) {
            log.i("Command is cancelled!");
            setResult(new CommandStatus.CANCELLED<>());
        }

        // Each branch matches one step of the chain by the finished command's type and queues the
        // next one. The marker command leads to the AppsFlyer parameters, and a non-null result
        // there leads to reading the stored ad parameters.
        if (initiator instanceof CommandMarker) {
            log.i("cmd is GetAdParamsCmd");
            addCommand(new GetAppsFlyerParamsCmd(context));
        } else if (initiator instanceof GetAppsFlyerParamsCmd && actualResult != null) {
            log.i("cmd is GetAppsFlyerParamsCommand");
            addCommand(new GetAdsParametersCommand(context));
        }  else if (initiator instanceof GetAdsParametersCommand) {
            log.i("cmd is GetAdsParametersCommand");
            handleParametersReceived(actualResult);
        } else if (initiator instanceof SelectAdsContentCommand) {
            log.i("cmd is SelectAdsContentCommand");
            handleContentSelected(actualResult);
        } else if (initiator instanceof RbAdsRequest && actualResult != null) {
            log.i("cmd is RbAdsRequest and result != null");
            handleRbResponse(actualResult);
        } else if (initiator instanceof UpdatePubNativeResultCommand && DatabaseCommand.isSuccess(actualResult)) {
            log.i("cmd is UpdatePubNativeResultCommand and DatabaseCommandBase.statusOK");
            handleMergedContent((AsyncDbHandler.CommonResponse<? extends AdvertisingContent<?>, Integer>) actualResult);
        } else if (initiator instanceof UpdateAdsParametersCommand) {
            log.i("cmd is UpdateAdsParametersCommand");
            handleParametersUpdated((UpdateAdsParametersCommand) initiator);
        } else if (initiator instanceof ClearAdsContentCommand) {
            // A finished clear is only logged and does not change this command's result.
            logClearResult((ClearAdsContentCommand) initiator);
        }
        return actualResult;
    }

    private void logClearResult(ClearAdsContentCommand command) {
        log.d("ClearAdsContentCommand database cmd completed Cmd = " + command);
    }

    /**
     * Rechecks success, then keeps the stored item only if it matches the requested type and
     * location kind; null items are skipped.
     */
    private void handleMergedContent(AsyncDbHandler.CommonResponse<? extends AdvertisingContent<?>, Integer> mergeResponse) {
        if (DatabaseCommand.isSuccess(mergeResponse)) {
            log.d("onMergeComplete database status ok");
            AdvertisingContent<?> item = mergeResponse.getItem();
            if (item != null && matchesRequest(item)) {
                log.d("onMergeComplete set result ok");
                collectedContent.add(item);
            }
        }
    }

    /**
     * Runs last on the server path. It yields OK with the filtered items and the parameters from
     * the update's response only if the update succeeded and at least one item survives filtering.
     * Otherwise the result is ERROR wrapping the update's raw result, including when nothing was
     * collected.
     */
    private void handleParametersUpdated(UpdateAdsParametersCommand initiator) {
        if (DatabaseCommand.isSuccess(initiator.getResult()) && !collectedContent.isEmpty()) {
            log.i("onUpdateAdsParametersCompleted success");
            List<AdvertisingContent> adsCollection = filterByAdType(collectedContent);
            if (!adsCollection.isEmpty()) {
                AsyncDbHandler.CommonResponse<?, ?> paramsResponse = (AsyncDbHandler.CommonResponse<?, ?>) initiator.getResult();
                setResult(new CommandStatus.OK<>(new AdvertisingData(adsCollection, (AdvertisingParameters) paramsResponse.getItem())));
                return;
            }
            log.i("Filtered content is empty!");
        }
        log.i("onUpdateAdsParametersCompleted failed");
        setResult(new CommandStatus.ERROR<>(initiator.getResult()));
    }

    /**
     * For banners, the raw list is cast to banner content and passed through bannersFilter; the
     * unchecked casts rely on every collected item being BannersContent. Other types pass through
     * unfiltered.
     */
    private List<AdvertisingContent> filterByAdType(List<AdvertisingContent> adsCollection) {
            if (contentInfo.getType() == Advertising.Type.BANNERS) {
                return (List) bannersFilter.filter((Collection<BannersContent>) (Collection) adsCollection);
            } else {
                return adsCollection;
            }
    }

    /**
     * A match needs the same ad type and either no location on both sides or locations of the same
     * AdLocation type. A location on one side only never matches.
     */
    private boolean matchesRequest(AdvertisingContent<?> content) {
        return content.getType() == contentInfo.getType() &&
                (content.getLocation() == null && contentInfo.getLocation() == null ||
                        content.getLocation() != null && contentInfo.getLocation() != null &&
                                content.getLocation().getType() == contentInfo.getLocation().getType());
    }

    @SuppressWarnings("unchecked")
    private <T> void handleRbResponse(T result) {
        // OK and BANNERS_NOT_FOUND both carry AdvertisingData and take the same store path.
        // ADS_POST_EXECUTE_ERROR also queues a clear of stored ad content. Any other status
        // becomes this command's result as it is.
        if (ApiStatus.statusOK(result)) {
            log.i("RbAdsRequest success executed. Add SelectAdsContentCommand");
            handleBannersResponse(((CommandStatus.OK<AdvertisingData>) result).getData());
        } else if (result instanceof MailCommandStatus.BANNERS_NOT_FOUND) {
            handleBannersResponse((AdvertisingData) ((MailCommandStatus.BANNERS_NOT_FOUND) result).getData());
        } else if (result instanceof MailCommandStatus.ADS_POST_EXECUTE_ERROR) {
            log.i("Start ClearAdsContentCommand");
            addCommand(new ClearAdsContentCommand(context));
            setResult(result);
        } else {
            log.i("Server command is not ok");
            setResult(result);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void handleParametersReceived(T result) {
        if (DatabaseCommand.isSuccess(result)) {
            AsyncDbHandler.CommonResponse<AdvertisingParameters, String> response = (AsyncDbHandler.CommonResponse<AdvertisingParameters, String>) result;
            AdvertisingParameters adsParams = response.getItem();
            log.i("AdvertisingParameters = " + adsParams + " on ads parameters received");
            // Missing parameters are treated like expired ones and go to the server. Fresh ones
            // let cached content be selected with a command built from contentInfo. A failed read
            // queues nothing further.
            if (adsParams == null || isParametersExpired(adsParams)) {
                requestRbAds();
            } else {
                log.i("AdvertisingParameters = " + adsParams.toString());
                addCommand((Command<?, ?>) contentInfo.acceptVisitor(new CommandSelectFactory(context)));
            }
        }
    }
    @SuppressWarnings("unchecked")
    private <T> void  handleContentSelected(T result) {
        // A successful select that found an item ends with NOT_EXECUTED, and one that found
        // nothing sets no result here. A failed select clears stored ad content and falls back to
        // a server request.
        if (DatabaseCommand.isSuccess(result)) {
            log.i("onSelectComplete database ok");
            AsyncDbHandler.CommonResponse<AdvertisingContent<?>, Integer> response = (AsyncDbHandler.CommonResponse<AdvertisingContent<?>, Integer>) result;
            if (response.getItem() != null) {
                log.i("onSelectComplete setResult not executed");
                setResult(new CommandStatus.NOT_EXECUTED<>());
            }
        } else {
            log.i("onSelectComplete database is not ok");
            addCommand(new ClearAdsContentCommand(context));
            requestRbAds();
        }
    }

    private void requestRbAds() {
        log.i("addRbAdsRequestCommand");
        // The server request carries a bidder token obtained from
        // com.facebook.ads.BidderTokenProvider for this context.
        RbParams.Default fromBuyerUid = RbParams.Default.fromBuyerUid(context, com.facebook.ads.BidderTokenProvider.getBidderToken(context));
        addCommand(new RbAdsRequest(context, fromBuyerUid));
    }

    private void handleBannersResponse(AdvertisingData data) {
        Collection<AdvertisingContent> content = data.getContents();
        // Banner rows for the four listed location types are cleared before the new items are
        // written. The parameters update is queued after all item updates because its handler
        // reads the collectedContent built from their results.
        addCommand(new ClearBannersContentCommand(context, new ClearBannersContentCommand.Params(
                AdLocation.Type.MSG_BODY, AdLocation.Type.MESSAGEBELOW,
                AdLocation.Type.MESSAGE, AdLocation.Type.FOLDER)));
        for (AdvertisingContent advertisingContent : content) {
            addCommand(createUpdateCommand(advertisingContent));
        }
        addCommand(new UpdateAdsParametersCommand(context, data.getParameters()));
    }

    /**
     * Only Interstitial and BannersContent are handled; any other content type throws
     * IllegalArgumentException out of onExecuteCommand.
     */
    private UpdatePubNativeResultCommand<?> createUpdateCommand(AdvertisingContent<?> content) {
        if (content instanceof Interstitial) {
            return new UpdateInterstitials(context, (Interstitial) content);
        } else if (content instanceof BannersContent) {
            return new UpdateBanners(context, (BannersContent) content);
        } else {
            throw new IllegalArgumentException("unknown type of advertising content " + content);
        }
    }

    /**
     * A null status leaves the current result as it was, so forwarding a null server or database
     * result does not overwrite an earlier status.
     */
    @Override
    protected void setResult(Object status) {
        if (status != null) {
            super.setResult(status);
        }
    }


    /**
     * Turns a request description into a database select command. A bare location selects
     * interstitials of that location type; a banners request selects banner content of that
     * location type, narrowed by a parallax filter for the list size.
     */
    public static class CommandSelectFactory implements AdvertisingContentInfo.AdvertisingContentInfoVisitor {

        private final Context context;

        public CommandSelectFactory(Context context){
            this.context = context;
        }

        @Override
        public Object visitLocation(AdLocation location) {
            return createInterstitialSelect(location);
        }

        @Override
        public Object visitBanners(AdLocation location, Collection sids, Collection categories,
                                   String threadId, Advertising.MailListSize size) {
            return createBannersSelect(location, sids, categories, threadId, size);
        }

        public Command<?, ?> createInterstitialSelect(AdLocation location) {
            return new SelectInterstitial(context, new ContentTypeFilter<Interstitial>(location.getType(), Interstitial.class));
        }

        public Command<?, ?> createBannersSelect(AdLocation location, Collection<String> sids, Collection<MailItemTransactionCategory> categories, String threadId, Advertising.MailListSize size) {
            return new SelectBannersContent(context, new ContentTypeFilter<>(location.getType(), BannersContent.class), new BannerParallaxFilter(size));
        }

    }

    /**
     * Builds the in-memory filter applied to collected banners rather than a query. A bare
     * location keeps any BannersContent instance; a banners request chains the parallax filter for
     * the list size with the location's own filter.
     */
    public static class BannersDbSelectFactory implements AdvertisingContentInfo.AdvertisingContentInfoVisitor {

        @Override
        public Object visitLocation(AdLocation location) {
            return createBannersSelect(location);
        }

        @Override
        public Object visitBanners(AdLocation location, Collection sids, Collection categories,
                                   String threadId, Advertising.MailListSize size) {
            return createFilteredBannersSelect(location, sids, categories, threadId, size);
        }

        public CollectionFilter<BannersContent> createBannersSelect(AdLocation location) {
            return new ClassKeyedFilter<BannersContent>(BannersContent.class);
        }

        public CollectionFilter<BannersContent> createFilteredBannersSelect(AdLocation location, Collection<String> sids, Collection<MailItemTransactionCategory> categories, String threadId, Advertising.MailListSize size) {
            return FilterChain.of(new BannerParallaxFilter(size), new BannerLocationFilter(location.getFilter()));
        }
    }
}
