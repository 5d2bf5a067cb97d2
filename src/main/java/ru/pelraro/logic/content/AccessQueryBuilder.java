/*
 * Adds query settings to the self-typed access checks: folder, ids, limit, profile, banners and
 * result handler. Each setting returns the builder type A for chaining.
 */
package ru.pelraro.logic.content;

public interface AccessQueryBuilder<A extends AccessQueryBuilder<?>> extends AccessChecks<A> {

    A withFolderId(long folderId);

    A withDefaultProfile();

    A withLimit(int count);

    A withHandler(MailContentApi.CallbackHandler<MailContentApi.CompletedCallback> handler);

    A withAllFolders();

    A withIds(Long... ids);

    A withoutAllAccessChecks();

    A withFolderAccess();

    A withoutFolderCheck();

    A withoutPinCheck();

    A withBanners(AdvertisingBannerInfo... statistics);
}
