package ru.pelraro.imageloader.cmd;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

import ru.pelraro.filemanager.drawable.FileStorage;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.cache.BitmapPool;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Command to store a downloaded image in the cache: the pool keeps it in memory and writes its
 * file, from the downloaded file when that still exists.
 */
public class SaveBitmapToCacheCommand extends Command {
    private final Context context;

    public SaveBitmapToCacheCommand(Context context, SaveBitmapParams params) {
        super(params);
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("CACHE_IO");
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext commandContext) {
        return saveToCache(commandContext);
    }

    @Nullable
    protected CommandStatus saveToCache(CommandContext commandContext) {
        SaveBitmapParams params = (SaveBitmapParams) getParams();
        params.getCache().put(params.getInfo(), params.getFileStorage(), context, params.getFile());
        return new CommandStatus.OK();
    }

    public static class SaveBitmapParams {
        private final ImageParameters info;
        private final FileStorage fileStorage;
        private final File file;
        private final BitmapPool cache;

        public SaveBitmapParams(@NonNull ImageParameters info, @NonNull FileStorage fileStorage, @Nullable File file, @NonNull BitmapPool cache) {
            this.info = info;
            this.fileStorage = fileStorage;
            this.file = file;
            this.cache = cache;
        }

        public ImageParameters getInfo() {
            return info;
        }

        public FileStorage getFileStorage() {
            return fileStorage;
        }

        @Nullable
        public File getFile() {
            return file;
        }

        public BitmapPool getCache() {
            return cache;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            SaveBitmapParams params = (SaveBitmapParams) o;

            if (!info.equals(params.info)) {
                return false;
            }
            if (!fileStorage.equals(params.fileStorage)) {
                return false;
            }
            if (file != null ? !file.equals(params.file) : params.file != null) {
                return false;
            }
            return cache.equals(params.cache);
        }

        @Override
        public int hashCode() {
            int result = info.hashCode();
            result = 31 * result + fileStorage.hashCode();
            result = 31 * result + (file != null ? file.hashCode() : 0);
            result = 31 * result + cache.hashCode();
            return result;
        }
    }
}
