/*
 * Supplies an ImageParametersResolver that reads through the application's ContentResolver at
 * DiskCacheContentProvider.CONTENT_URI. It is registered through the ServiceSetup base, keyed by
 * ImageParametersResolver.class.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.imageloader.ImageParametersResolver;
import ru.pelraro.imageloader.database.DiskCacheContentProvider;

class SetUpDiskCache extends ServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return createImageParametersResolver(application);
    }

    protected SetUpDiskCache() {
        super(ImageParametersResolver.class);
    }

    public ImageParametersResolver createImageParametersResolver(MailApplication application) {
        return new ImageParametersResolver(application.getContentResolver(), DiskCacheContentProvider.CONTENT_URI);
    }
}
