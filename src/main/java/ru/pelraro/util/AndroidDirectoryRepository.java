package ru.pelraro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;

/**
 * AppFileStore on the device's storage: user-reachable files and attachments in the app's external
 * files directory (internal storage when there is none), caches in the cache directory,
 * configuration in the internal files directory.
 */
@LogConfig(logLevel = Level.D, logTag = "AndroidDirectoryRepository")
public class AndroidDirectoryRepository extends AppFileStore {
    private static final Log LOG = Log.getLog(AndroidDirectoryRepository.class);

    private static final String PREFS_NAME = "app_file_store";
    private static final String KEY_REGISTERED_FILES = "registered_files";

    private final Context mContext;

    public AndroidDirectoryRepository(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private File getExternalRoot() {
        File external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? mContext.getExternalFilesDir(null) : null;
        return external != null ? external : mContext.getFilesDir();
    }

    private static File dir(File parent, String name) {
        return FileUtils.createDirIfNotExists(new File(parent, name));
    }

    @Override
    public File getDirectory() {
        return FileUtils.createDirIfNotExists(getExternalRoot());
    }

    @Override
    public File getDownloadDirectory() {
        return dir(getExternalRoot(), Environment.DIRECTORY_DOWNLOADS);
    }

    @Override
    public File getFilesDirectory() {
        return mContext.getFilesDir();
    }

    @Override
    public String getFilePath(String fileName) {
        return new File(getFilesDirectory(), fileName).getAbsolutePath();
    }

    @Override
    public File getLogDir() {
        return dir(getExternalRoot(), "logs");
    }

    @Override
    public File getCacheDir() {
        return mContext.getCacheDir();
    }

    @Override
    public File getTempDirectory() {
        return dir(getCacheDir(), "temp");
    }

    @Override
    public File getTempDir(String login) {
        return dir(getTempDirectory(), login);
    }

    @Override
    public File getSharedFileCacheDir() {
        return dir(getCacheDir(), "shared");
    }

    private File getImagesDir() {
        return dir(getCacheDir(), "images");
    }

    @Override
    public File getDefaultCacheDir() {
        return dir(getImagesDir(), "default");
    }

    @Override
    public File getAccountCacheDir(String login) {
        return dir(dir(getImagesDir(), "accounts"), login);
    }

    @Override
    public File getAvatarCacheDir() {
        return dir(getImagesDir(), "avatars");
    }

    @Override
    public File getSizeCache() {
        return dir(getImagesDir(), "sizes");
    }

    @Override
    public File getPreviewImagesDir() {
        return dir(getImagesDir(), "previews");
    }

    @Override
    public File getResourceImagesDir() {
        return dir(getImagesDir(), "resources");
    }

    @Override
    public File getAccountDir(String login) {
        return dir(dir(getExternalRoot(), "accounts"), login);
    }

    @Override
    public File getUserCacheDir(String login) {
        return dir(dir(getCacheDir(), "accounts"), login);
    }

    private File getAttachesRoot() {
        return new File(getExternalRoot(), "attaches");
    }

    @Override
    public File getAttachmentsDir(String login) {
        return dir(getAttachesRoot(), login);
    }

    @Override
    public File getAttachesDir(String login) {
        return getAttachmentsDir(login);
    }

    private File attachDir(String login, String folder, String messageId) {
        return new File(new File(new File(getAttachesRoot(), login), String.valueOf(folder)), messageId);
    }

    @Override
    public File getAttachDir(String login, String folder, String messageId) {
        return FileUtils.createDirIfNotExists(attachDir(login, folder, messageId));
    }

    @Override
    public File findAttachDir(String login, String folder, String messageId) {
        File dir = attachDir(login, folder, messageId);
        return dir.isDirectory() ? dir : null;
    }

    @Override
    public File findCachedFile(File file) {
        return file.isFile() && (isInside(getAttachesRoot(), file) || isInside(getCacheDir(), file)) ? file : null;
    }

    @Override
    public boolean isStorageAvailable() {
        return getExternalRoot().canWrite();
    }

    @Override
    public boolean isAttachesDirAvailable() {
        File root = getAttachesRoot();
        return (root.isDirectory() || root.mkdirs()) && root.canWrite();
    }

    @Override
    public boolean isRestricted(String path) {
        if (path == null) {
            return false;
        }
        File dataDir = new File(mContext.getApplicationInfo().dataDir);
        return isInside(dataDir, new File(path)) && !isInside(getCacheDir(), new File(path));
    }

    @Override
    public boolean isRestrictedPath(String path) {
        return isRestricted(path);
    }

    private static boolean isInside(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void registerFile(String path) {
        Set<String> files = new HashSet<>(getPrefs().getStringSet(KEY_REGISTERED_FILES, new HashSet<String>()));
        files.add(path);
        getPrefs().edit().putStringSet(KEY_REGISTERED_FILES, files).apply();
    }

    @Override
    public synchronized AccountFolders getAccountFolders(List<String> logins) {
        Set<File> cacheFiles = new HashSet<>();
        Set<File> filesToDelete = new HashSet<>();
        for (String login : logins) {
            cacheFiles.add(getAttachmentsDir(login));
        }
        File[] accountDirs = getAttachesRoot().listFiles();
        if (accountDirs != null) {
            for (File accountDir : accountDirs) {
                if (!logins.contains(accountDir.getName())) {
                    filesToDelete.add(accountDir);
                }
            }
        }
        for (String path : getPrefs().getStringSet(KEY_REGISTERED_FILES, new HashSet<String>())) {
            filesToDelete.add(new File(path));
        }
        getPrefs().edit().remove(KEY_REGISTERED_FILES).apply();
        LOG.d("Cache dirs " + cacheFiles + ", to delete " + filesToDelete);
        return new AccountFolders(cacheFiles, filesToDelete);
    }
}
