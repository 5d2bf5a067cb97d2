package ru.pelraro.utils.safeutils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Every request wraps a PackageManager call; execute() throws IllegalStateException unless onError
 * or onErrorReturn was called first.
 */
public class PackageSafeUtils {

    public static PackageRequests from(Context context) {
        // The PackageManager is fetched once here and shared by all requests from this instance.
        return new PackageRequestsImpl(context.getPackageManager());
    }

    public interface PackageRequests {
        Request2<PackageInfo> getPackageInfo(String packageName, int flags);

        Request2<Boolean> isPackageInstalled(String packageName, int flags);

        Request2<Boolean> hasSystemFeature(String feature);

        Request2<ResolveInfo> resolveActivityInfo(Intent intent, int flags);

        default Request2<ResolveInfo> resolveActivity(Intent intent, int flags) {
            return resolveActivityInfo(intent, flags);
        }

        default Request2<ResolveInfo> resolveActivity(Intent intent) {
            return resolveActivityInfo(intent, 0);
        }

        Request2<ComponentName> resolveComponent(Intent intent);

        Request2<Intent> getLaunchIntent(String packageName);

        Request2<List<ResolveInfo>> queryActivities(Intent queryIntent, int flags);

        /**
         * This method exposes {@link PackageManager} object.
         * Use it only in case you absolutely need to do something that is not covered in SDK.
         *
         * @param callback callback with {@link PackageManager} as a parameter
         * @param <T>      return value of callback
         */
        <T> Request2<T> runWith(Callback<PackageManager, T> callback);

    }

    private static class PackageRequestsImpl implements PackageRequests {

        private final PackageManager mPackageManager;

        private PackageRequestsImpl(PackageManager packageManager) {
            mPackageManager = packageManager;
        }

        @Override
        public Request2<PackageInfo> getPackageInfo(final String packageName, final int flags) {
            return new BaseRequestImpl<PackageInfo, PackageManager>(mPackageManager) {

                @Override
                protected PackageInfo executeRequest(PackageManager packageManager) {
                    try {
                        return packageManager.getPackageInfo(packageName, flags);
                    } catch (PackageManager.NameNotFoundException e) {
                        // NameNotFoundException is checked, so it is routed to the handler by
                        // hand; for example, onErrorReturn(null) yields null for a missing
                        // package.
                        return handleError(e);
                    }
                }
            };
        }

        @Override
        public Request2<Boolean> isPackageInstalled(final String packageName, final int flags) {
            return new BaseRequestImpl<Boolean, PackageManager>(mPackageManager) {

                @Override
                protected Boolean executeRequest(PackageManager packageManager) {
                    try {
                        // A missing package is the normal false case and does not reach the error
                        // handler; only runtime failures do.
                        boolean installed = packageManager.getPackageInfo(packageName, flags) != null;
                        return installed;
                    } catch (PackageManager.NameNotFoundException e) {
                        // Not routed to handleError: a missing package means not installed.
                        return false;
                    }
                }
            };
        }

        @Override
        public Request2<Boolean> hasSystemFeature(final String feature) {
            return new BaseRequestImpl<Boolean, PackageManager>(mPackageManager) {
                @Override
                protected Boolean executeRequest(PackageManager packageManager) {
                    return packageManager.hasSystemFeature(feature);
                }
            };
        }

        @Override
        public Request2<ResolveInfo> resolveActivityInfo(final Intent intent, final int flags) {
            return new BaseRequestImpl<ResolveInfo, PackageManager>(mPackageManager) {

                @Override
                protected ResolveInfo executeRequest(PackageManager packageManager) {
                    return packageManager.resolveActivity(intent, flags);
                }
            };
        }

        @Override
        public Request2<ComponentName> resolveComponent(final Intent intent) {
            return new BaseRequestImpl<ComponentName, PackageManager>(mPackageManager) {
                @Override
                protected ComponentName executeRequest(PackageManager packageManager) {
                    // Returns null when no activity can handle the intent; that is not treated as
                    // an error.
                    return intent.resolveActivity(packageManager);
                }
            };
        }

        @Override
        public Request2<Intent> getLaunchIntent(final String packageName) {
            return new BaseRequestImpl<Intent, PackageManager>(mPackageManager) {
                @Override
                protected Intent executeRequest(PackageManager packageManager) {
                    // A package with no launcher activity gives null, not an error.
                    return packageManager.getLaunchIntentForPackage(packageName);
                }
            };
        }

        @Override
        public Request2<List<ResolveInfo>> queryActivities(final Intent queryIntent, final int flags) {
            return new BaseRequestImpl<List<ResolveInfo>, PackageManager>(mPackageManager) {
                @Override
                protected List<ResolveInfo> executeRequest(PackageManager packageManager) {
                    return packageManager.queryIntentActivities(queryIntent, flags);
                }
            };
        }

        @Override
        public <T> Request2<T> runWith(final Callback<PackageManager, T> callback) {
            return new BaseRequestImpl<T, PackageManager>(mPackageManager) {
                @Override
                protected T executeRequest(PackageManager packageManager) {
                    // Runtime exceptions thrown by the callback go to the error handler; the
                    // callback cannot throw checked ones.
                    return callback.call(packageManager);
                }
            };
        }
    }
}
