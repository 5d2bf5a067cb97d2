/*
 * Supplies an ImageLoaderRepositoryImpl built on the application through the LazyServiceSetup
 * base, which is constructed with the ImageLoaderRepository interface.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.imageloader.ImageLoaderRepositoryImpl;

public class SetUpImageLoader extends LazyServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return createImageLoaderRepository(application);
    }

    public SetUpImageLoader() {
        super(ImageLoaderRepository.class);
    }

    public ImageLoaderRepository createImageLoaderRepository(MailApplication application) {
        return new ImageLoaderRepositoryImpl(application);
    }
}
