/*
 * Loads an image into a BitmapDrawable on the "FILE_IO" executor. Callers build an ImageParams
 * with its Builder, which fills any missing width or height from the screen size, and pick a
 * Downloader constant. When the command runs, loadImage gets an image loader from the
 * ImageLoaderRepository found through Locator, asks the Downloader for a fresh RemoteImageSource,
 * and wraps the decoded drawable in an ImageResult. A local image goes through the repository's
 * default loader; an image given a path goes through the loader registered for that path.
 */
package ru.pelraro.data.cmd.image;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;

import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.imageloader.RemoteImageSource;
import ru.pelraro.imageloader.downloader.PreviewDownloader;
import ru.pelraro.imageloader.downloader.ResourceImageDownloader;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.utils.Locator;

public class LoadImageCommand extends Command<LoadImageCommand.ImageParams, LoadImageCommand.ImageResult> {

    private Context context;
    /**
     * Picked once at construction; loadImage calls getDownloader on each load, so every load gets
     * a newly created RemoteImageSource.
     */
    private Downloader downloader;


    public LoadImageCommand(Context context, Downloader downloader, ImageParams p) {
        super(p);
        this.context = context;
        this.downloader = downloader;
    }

    public LoadImageCommand(Context context, ImageParams p) {
        // Without an explicit choice the command uses Downloader.RESOURCE.
        this(context, Downloader.RESOURCE, p);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("FILE_IO");
    }

    @Override
    protected ImageResult onExecute(CommandContext context) {
        return loadImage(context);
    }

    /**
     * Width and height are passed exactly as stored in ImageParams, which are already positive
     * when Builder.build produced them. The outer class reads the private width and height fields
     * of the nested class directly, since there are no getters for them.
     */
    protected ImageResult loadImage(CommandContext context) {
        // local images use the default loader, others the loader bound to the given path
        BitmapDrawable bmp = (getParams().isLocal()
                ? Locator.from(this.context).locate(ImageLoaderRepository.class).getDefaultLoader()
                : Locator.from(this.context).locate(ImageLoaderRepository.class).getLoader(getParams().getPath()))
                .loadDrawable2(new ImageParameters(getParams().getUrl()), getParams().width, getParams().height,
                        downloader.getDownloader(), this.context);
        return new ImageResult(bmp);
    }

    public static class ImageParams {

        private final String url;
        private final String path;
        private final boolean local;
        private final int width;
        private final int height;

        public ImageParams(String url, String path, boolean local, int width, int height) {
            this.url = url;
            this.path = path;
            this.local = local;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public String getPath() {
            return path;
        }

        public boolean isLocal() {
            return local;
        }

        @Override
        public boolean equals(Object o) {
            // All five fields take part, and a null url or path only equals another null.
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            ImageParams that = (ImageParams) o;

            if (local != that.local) {
                return false;
            }
            if (width != that.width) {
                return false;
            }
            if (height != that.height) {
                return false;
            }
            if (url != null ? !url.equals(that.url) : that.url != null) {
                return false;
            }
            return path != null ? path.equals(that.path) : that.path == null;

        }

        @Override
        public int hashCode() {
            // Uses the same five fields as equals, so equal params give equal hashes. Example:
            // null url, null path, local true, width 0, height 0 gives 0, then 0, then 1, then 31,
            // then 961.
            int result = url != null ? url.hashCode() : 0;
            result = 31 * result + (path != null ? path.hashCode() : 0);
            result = 31 * result + (local ? 1 : 0);
            result = 31 * result + width;
            result = 31 * result + height;
            return result;
        }


        public static class Builder {
            private String url;
            private String path = null;
            /**
             * Until setPath is called, an image counts as local, and -1 for a size means "use the
             * screen size" when build runs.
             */
            private boolean local = true;
            private int width = -1;
            private int height = -1;

            public Builder(String url) {
                this.url = url;
            }

            /**
             * Giving a path always turns local off, and no Builder method turns it back on.
             */
            public Builder setPath(@NonNull String path) {
                this.path = path;
                local = false;
                return this;
            }

            /**
             * A value of zero or less here is replaced in build, so setSize(0, 0) means full
             * screen.
             */
            public Builder setSize(int width, int height) {
                this.width = width;
                this.height = height;
                return this;
            }

            /**
             * Build writes the resolved size back into the Builder's own fields. For example,
             * setSize(200, 0) on a 1080x1920 screen yields width 200 and height 1920, and a second
             * build call keeps 1920.
             */
            public ImageParams build(Context context) {
                if (height <= 0) {
                    height = context.getResources().getDisplayMetrics().heightPixels;
                }
                if (width <= 0) {
                    width = context.getResources().getDisplayMetrics().widthPixels;
                }
                return new ImageParams(
                        url,
                        path,
                        local,
                        width,
                        height
                );
            }
        }
    }


    public static class ImageResult {

        private final BitmapDrawable drawable;

        public ImageResult(BitmapDrawable drawable) {
            this.drawable = drawable;
        }

        public BitmapDrawable getDrawable() {
            return drawable;
        }
    }


    /**
     * Each constant holds one factory, so the choice of RemoteImageSource class is fixed per
     * constant while the instances are created fresh on each call.
     */
    public enum Downloader {
        RESOURCE(new ResourceDownloaderFactory()),
        COMMON(new CommonDownloaderFactory());

        private DownloaderFactory mFactory;

        Downloader(DownloaderFactory factory) {
            mFactory = factory;
        }

        RemoteImageSource getDownloader() {
            return mFactory.create();
        }
    }


    private static class CommonDownloaderFactory implements DownloaderFactory {
        @Override
        public RemoteImageSource create() {
            return new PreviewDownloader();
        }
    }


    private static class ResourceDownloaderFactory implements DownloaderFactory {
        @Override
        public RemoteImageSource create() {
            return new ResourceImageDownloader();
        }
    }


    /**
     * Lets each Downloader constant create a new RemoteImageSource per call instead of sharing one
     * instance.
     */
    private interface DownloaderFactory {
        RemoteImageSource create();
    }
}
