/*
 * Offers PackageManager queries as deferred requests that report failures through a caller-set
 * error handler. from takes the Context's PackageManager once, and each interface method returns a
 * new BaseRequestImpl holding it, so no query runs until execute is called. execute then requires
 * that onError or onErrorReturn was called first. Runtime exceptions from any query reach that
 * handler through the base class; getPackageInfo also routes the checked NameNotFoundException
 * there, while isPackageInstalled maps it to false.
 */
package ru.pelraro.utils.safeutils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class PackageSafeUtils {

    public static PackageRequests from(Context context) {
        return new PackageRequestsImpl(context.getPackageManager());
    }

    public interface PackageRequests {
        SafeRequest<PackageInfo> getPackageInfo(String packageName, int flags);

        SafeRequest<Boolean> isPackageInstalled(String packageName, int flags);

        SafeRequest<Boolean> hasSystemFeature(String feature);

        SafeRequest<ResolveInfo> resolveActivityInfo(Intent intent, int flags);

        /**
         * Alias of resolveActivityInfo with the same flags.
         */
        default SafeRequest<ResolveInfo> resolveActivity(Intent intent, int flags) {
            return resolveActivityInfo(intent, flags);
        }

        default SafeRequest<ResolveInfo> resolveActivity(Intent intent) {
            // Flags default to 0, so no resolution flags are applied.
            return resolveActivityInfo(intent, 0);
        }

        SafeRequest<ComponentName> resolveComponent(Intent intent);

        SafeRequest<Intent> getLaunchIntent(String packageName);

        SafeRequest<List<ResolveInfo>> queryActivities(Intent queryIntent, int flags);

        /**
         * This method exposes {@link PackageManager} object.
         * Use it only in case you absolutely need to do something that is not covered in SDK.
         *
         * @param callback callback with {@link PackageManager} as a parameter
         * @param <T>      return value of callback
         */
        <T> SafeRequest<T> runWith(Callback<PackageManager, T> callback);

    }

    private static class PackageRequestsImpl implements PackageRequests {

        /**
         * Taken once in from and shared by every request this object builds.
         */
        private final PackageManager mPackageManager;

        private PackageRequestsImpl(PackageManager packageManager) {
            mPackageManager = packageManager;
        }

        @Override
        public SafeRequest<PackageInfo> getPackageInfo(final String packageName, final int flags) {
            return new BaseRequestImpl<PackageInfo, PackageManager>(mPackageManager) {

                @Override
                protected PackageInfo executeRequest(PackageManager packageManager) {
                    try {
                        return packageManager.getPackageInfo(packageName, flags);
                    } catch (PackageManager.NameNotFoundException e) {
                        // A missing package goes to the same handler as runtime errors, so
                        // onErrorReturn(null) makes an unknown name yield null.
                        return handleError(e);
                    }
                }
            };
        }

        @Override
        public SafeRequest<Boolean> isPackageInstalled(final String packageName, final int flags) {
            return new BaseRequestImpl<Boolean, PackageManager>(mPackageManager) {

                @Override
                protected Boolean executeRequest(PackageManager packageManager) {
                    try {
                        // The null test yields true whenever the lookup returns; an unknown
                        // package raises NameNotFoundException instead and ends in the catch.
                        boolean installed = packageManager.getPackageInfo(packageName, flags) != null;
                        return installed;
                    } catch (PackageManager.NameNotFoundException e) {
                        // A missing package counts as not installed rather than as an error, so
                        // the handler here only sees runtime exceptions.
                        return false;
                    }
                }
            };
        }

        @Override
        public SafeRequest<Boolean> hasSystemFeature(final String feature) {
            return new BaseRequestImpl<Boolean, PackageManager>(mPackageManager) {
                @Override
                protected Boolean executeRequest(PackageManager packageManager) {
                    return packageManager.hasSystemFeature(feature);
                }
            };
        }

        @Override
        public SafeRequest<ResolveInfo> resolveActivityInfo(final Intent intent, final int flags) {
            return new BaseRequestImpl<ResolveInfo, PackageManager>(mPackageManager) {

                @Override
                protected ResolveInfo executeRequest(PackageManager packageManager) {
                    // Null when no activity matches the intent.
                    return packageManager.resolveActivity(intent, flags);
                }
            };
        }

        @Override
        public SafeRequest<ComponentName> resolveComponent(final Intent intent) {
            return new BaseRequestImpl<ComponentName, PackageManager>(mPackageManager) {
                @Override
                protected ComponentName executeRequest(PackageManager packageManager) {
                    // Resolves through the intent itself, which gives the explicit component if
                    // the intent names one, otherwise the best matching activity, or null.
                    return intent.resolveActivity(packageManager);
                }
            };
        }

        @Override
        public SafeRequest<Intent> getLaunchIntent(final String packageName) {
            return new BaseRequestImpl<Intent, PackageManager>(mPackageManager) {
                @Override
                protected Intent executeRequest(PackageManager packageManager) {
                    // Null when the package has no launcher activity.
                    return packageManager.getLaunchIntentForPackage(packageName);
                }
            };
        }

        @Override
        public SafeRequest<List<ResolveInfo>> queryActivities(final Intent queryIntent, final int flags) {
            return new BaseRequestImpl<List<ResolveInfo>, PackageManager>(mPackageManager) {
                @Override
                protected List<ResolveInfo> executeRequest(PackageManager packageManager) {
                    return packageManager.queryIntentActivities(queryIntent, flags);
                }
            };
        }

        @Override
        public <T> SafeRequest<T> runWith(final Callback<PackageManager, T> callback) {
            return new BaseRequestImpl<T, PackageManager>(mPackageManager) {
                @Override
                protected T executeRequest(PackageManager packageManager) {
                    // Runtime exceptions thrown by the callback reach the request's error handler
                    // just like those of the built-in queries.
                    return callback.call(packageManager);
                }
            };
        }
    }
}
