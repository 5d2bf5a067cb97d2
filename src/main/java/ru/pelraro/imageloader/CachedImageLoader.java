/*
 * Loads avatar and other images through the inherited ImageFetcher pipeline and chooses, per
 * request, where the bytes come from. The display and drawable paths turn a resource path and
 * email into an avatar URL via AvatarUrlSource. They build ImageParameters tagged with keyPrefix
 * and the fixed size, ask ImageSourceProvider for a RemoteImageSource, and hand both to
 * loadIntoView or loadDrawable. The fetch, cache, save and remove overrides skip URL building and
 * pair a raw URI with a source chosen per method. keyPrefix also scopes the disk-cache commands
 * this class creates.
 */
package ru.pelraro.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import ru.pelraro.filemanager.GalleryDataSource;
import ru.pelraro.imageloader.cache.FileDataSource;
import ru.pelraro.imageloader.cmd.ClearAccountCommand;
import ru.pelraro.imageloader.cmd.ClearAvatarsByEmailCommand;
import ru.pelraro.imageloader.cmd.PurgeAccountCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.IoUtils;
import ru.pelraro.utils.stream.output.CompressStream;
import ru.pelraro.utils.resize.ImageResizeUtils;
import ru.pelraro.utils.resize.UriInputStreamWrapper;

@LogConfig(logLevel = Level.D, logTag = "MailImageLoader")
public class CachedImageLoader extends ImageFetcher implements ImageLoadingTasks {

	private static final Log log = Log.getLog(CachedImageLoader.class);
    /**
     * Returned by getBitmap and passed as the error bitmap to crossfade targets built here.
     */
    private Bitmap errorBitmap;

	/**
	 * Single edge size passed as both output width and height for avatar requests and to
	 * buildAvatarUrl.
	 */
	private final int size;
	private final AvatarUrlSource pathResolver;
	private final String keyPrefix;
	/**
	 * Set as the placeholder id on callbacks built here; CrossFadeTarget also uses it as its
	 * view-tag key.
	 */
	private final int placeholderId;
	private final ImageSourceProvider downloaderFactory;

	public CachedImageLoader(Context context, String keyPrefix, int defaultAvatarResId, int size, AvatarUrlSource pathResolver, ImageSourceProvider downloaderFactory, SizedEntry defaultImage) {
		super(context, defaultImage);
		this.size = size;
		this.keyPrefix = keyPrefix;
		this.placeholderId = defaultAvatarResId;
		this.pathResolver = pathResolver;
		this.downloaderFactory = downloaderFactory;
	}

    public void setErrorBitmap(Bitmap errorBitmap) {
        this.errorBitmap = errorBitmap;
    }

    @Override
	public void fetchImage(String uri, BaseBitmapDownloadedCallback executor, int w, int h, Context context) {
		// Reads the URI through the ContentResolver and re-encodes it in memory; it reports no
		// expiry date, max age 0, no etag and not a local avatar.
		RemoteImageSource downloader = new RemoteImageSource() {

			@Override
			public DownloadResult downloadToStream(ImageParameters data, Context context, int width, int height) {
				log.d("loadImageByContentUri loadImageByContentUri start");
                CompressStream result = createStream();
                try {
                    // A first pass reads only the bounds so inSampleSize can be chosen for the
                    // requested width and height before any pixels are decoded.
                    BitmapFactory.Options imageSize = ImageResizeUtils.readImageBounds(new UriInputStreamWrapper(data.toString(), 0), context);
                    imageSize.inSampleSize = ImageResizer.calculateInSampleSize(imageSize, width, height);
                    imageSize.inJustDecodeBounds = false;

                    // A second stream is opened for the full decode and closed in finally even if
                    // decoding throws.
                    InputStream in = context.getContentResolver().openInputStream(Uri.parse(data.toString()));
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(in, null, imageSize);
                    } finally {
                        IoUtils.close(in);
                    }
                    // BitmapFactory returns null for data it cannot decode, which becomes an empty
                    // result rather than an exception.
                    if (bitmap == null) {
                        return DownloadResult.empty();
                    }
                    // Re-encodes the sampled bitmap as JPEG at quality 80, so the pipeline
                    // receives the downscaled copy rather than the original data.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, result);
                    return new DownloadResult(true, new ByteArrayInputStream(result.toByteArray()));
                } catch (IOException e) {
                    return DownloadResult.empty();
                } finally {
                    IoUtils.close(result);
                }
			}

			@Override
			public Date getExpiredDate() {
				return null;
			}

			@Override
			public long getMaxAge() {
				return 0;
			}

			@Override
			public String getEtag() {
				return null;
			}

			@Override
			public boolean isLocalAvatar() {
				return false;
			}

            private CompressStream createStream() {
                return new CompressStream(new ByteArrayOutputStream());
            }
        };

		loadIntoView(new ImageParameters(uri), executor, w, h, downloader, context);
	}

	@Override
	public void cacheImage(String uri, BaseBitmapDownloadedCallback executor, int w, int h, Context context) {
		// Uses the provider's default source; w and h are the requested output bounds.
		loadIntoView(new ImageParameters(uri), executor, w, h, downloaderFactory.getDefaultSource(), context);
	}

	@Override
	public void saveImage(String uri, BaseBitmapDownloadedCallback executor, int w, int h, Context context) {
		// Same as cacheImage but with the provider's account source.
		loadIntoView(new ImageParameters(uri), executor, w, h, downloaderFactory.getAccountSource(), context);
	}

	@Override
	public void removeImage(String uri, BaseBitmapDownloadedCallback executor, int w, int h, Context context) {
		// Same as cacheImage but with the provider's web source.
		loadIntoView(new ImageParameters(uri), executor, w, h, downloaderFactory.getWebSource(), context);
	}

	@Override
	public void loadAvatar(Context context, BaseBitmapDownloadedCallback executor, String email, int size, RemoteImageSource downloader) {
		// The size argument serves as both output width and height and is stored in the parameters
		// with the email; it is independent of the size field.
		loadIntoView(new ImageParameters(email, size), executor, size, size, downloader, context);
	}

	public void display(final ImageView imageView, String resourcePath, String email, Context context, final BaseBitmapDownloadedCallback executor) {
		// Mutates the caller's callback so it starts with the placeholder bitmap and id before
		// loading.
		executor.setBitmap(getPlaceholder());
		executor.setPlaceholderResId(placeholderId);
		displayTarget(imageView, resourcePath, email, context, null, executor);
	}

	public void display(ImageView imageView, String resourcePath, String email, Context context) {
		displayInternal(imageView, resourcePath, email, context, null);
	}

    public void display(ImageView imageView, String resourcePath, String email, Context context, String avatarUrl) {
        displayInternal(imageView, resourcePath, email, context, avatarUrl);
    }

    public void displayWithCrossFade(final ImageView imageView, String resourcePath, String email, Context context, @Nullable String avatarUrl) {
        // The placeholder is the loading bitmap and errorBitmap the error bitmap; errorBitmap stays null
        // unless setErrorBitmap was called first.
        displayTarget(imageView, resourcePath, email, context, avatarUrl, new CrossFadeTarget(imageView, bitmap, errorBitmap, placeholderId));
    }

    public void display(final ImageView imageView, String resourcePath, String email, Context context, @Nullable String avatarUrl, CrossFadeTarget executor) {
		displayTarget(imageView, resourcePath, email, context, avatarUrl, executor);
	}

	private void displayInternal(ImageView imageView, String resourcePath, String email, Context context, String avatarUrl) {
		BaseBitmapDownloadedCallback executor = new BaseBitmapDownloadedCallback(imageView);
		executor.setBitmap(getPlaceholder());
		executor.setPlaceholderResId(placeholderId);
		displayTarget(imageView, resourcePath, email, context, avatarUrl, executor);
	}

	/**
	 * Shared by all display paths. A null context returns silently with no change to the view.
	 * When no URL is supplied, one is built from the path, email and size; if that is also null,
	 * the placeholder is set at once and nothing is loaded. Only null is tested here, while
	 * getDrawable also rejects an empty URL.
	 */
	private void displayTarget(ImageView imageView, String resourcePath, String email, Context context, String avatarUrl, ImageViewTarget executor) {
		if (context == null) {
			return;
		}
		if (avatarUrl == null) {
			avatarUrl = pathResolver.buildAvatarUrl(resourcePath, email, getSize());
			if (avatarUrl == null) {
				imageView.setImageDrawable(new BitmapDrawable(resources, getPlaceholder()));
				return;
			}
		}
		ImageParameters parameters = new ImageParameters(avatarUrl, resourcePath, email, size, keyPrefix);
		// View loads request maxAge 0; within this class, getDrawable is the only caller that
		// passes its own maxAge.
		RemoteImageSource downloader = downloaderFactory.getSource(parameters, 0);
		loadIntoView(parameters, executor, size, size, downloader, context);
	}

	public BitmapDrawable getDrawable(String resourcePath, String email, Context context, long maxAge) {
		String avatarUrl = pathResolver.buildAvatarUrl(resourcePath, email, size);
		// A null or empty URL returns null before any source or cache is used, so callers must
		// handle null.
		if (TextUtils.isEmpty(avatarUrl)) {
			return null;
		}
		ImageParameters parameters = new ImageParameters(avatarUrl, resourcePath, email, size, keyPrefix);
		RemoteImageSource downloader = downloaderFactory.getSource(parameters, maxAge);
		return loadDrawable(parameters, size, size, downloader, context);
	}

	public BitmapDrawable getCachedDrawable(String resourcePath, String email, Context context) {
		String avatarUrl = pathResolver.buildAvatarUrl(resourcePath, email, size);
		if (TextUtils.isEmpty(avatarUrl)) {
			return null;
		}
		ImageParameters parameters = new ImageParameters(avatarUrl, resourcePath, email, size, keyPrefix);
		RemoteImageSource downloader = downloaderFactory.getSource(parameters, 0);
		// Same parameters and source as getDrawable with maxAge 0, but resolved through
		// loadDrawableDirect instead of loadDrawable.
		return loadDrawableDirect(parameters, size, size, downloader, context);
	}

	public int getSize() {
		return size;
	}

	@Override
	public Command createLoadCommand(Context context) {
		// Each command factory is given only the inherited disk cache and this loader's keyPrefix.
		return new ClearAccountCommand(context, getDiskCache(), keyPrefix);
	}

	@Override
	public Command createCacheCommand(Context context) {
		return new PurgeAccountCommand(context, new PurgeAccountCommand.Params(getDiskCache(), keyPrefix));
	}

	public Command createClearCommand(Context context) {
		return new ClearAvatarsByEmailCommand(context, new ClearAvatarsByEmailCommand.ClearEmailParams(keyPrefix, getDiskCache()));
	}

	/**
	 * Returns errorBitmap, not the placeholder; see getPlaceholder for that.
	 */
	public Bitmap getBitmap() {
		return errorBitmap;
	}

	public Bitmap getPlaceholder() {
		// Returns the inherited bitmap field, which crossfade targets built here also use as their
		// loading bitmap.
		return bitmap;
	}

	public GalleryDataSource getGalleryDataSource(){
		// Each call creates a new FileDataSource over the same disk cache.
		return new FileDataSource(getDiskCache());
	}

    @Override
    public BitmapDrawable loadDrawable2(ImageParameters parameters, int outWidth, int outHeight, RemoteImageSource downloader, Context context) {
        return loadDrawable(parameters, outWidth, outHeight, downloader, context);
    }
}
