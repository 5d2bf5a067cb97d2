/*
 * Builds a zip archive from a list of entry sources into an output file on the FILE_IO executor.
 * createArchive passes both fields of ZipArchiveParams to FileWriters.writeZip and registers the
 * returned file's path with the AppFileStore obtained through Locator. It then reports OK with
 * that file, or ERROR with the IOException when writing fails.
 */
package ru.pelraro.data.cmd.fs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "MakeZipArchiveCommand")
public class MakeZipArchiveCommand extends Command {

    private static final Log LOG = Log.getLog(MakeZipArchiveCommand.class);
    private final Context context;
    /**
     * One FileWriters instance per command, created in the constructor and used only by
     * createArchive.
     */
    private final FileWriters archiver;

    public MakeZipArchiveCommand(Context context, ZipArchiveParams inputParams) {
        super(inputParams);
        this.context = context;
        archiver = new FileWriters();
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext contextProvider) {
        return contextProvider.getExecutor("FILE_IO");
    }

    @Override
    protected Object onExecute(CommandContext commandContext) {
        return createArchive(commandContext);
    }

    protected CommandStatus<?> createArchive(CommandContext commandContext) {
        try {
            // The File that writeZip returns is the one registered and reported, not the output
            // field itself.
            File archive = archiver.writeZip(((ZipArchiveParams) getParams()).output, ((ZipArchiveParams) getParams()).inputs);
            // Registration happens only after writeZip returns normally. If writeZip throws an
            // IOException, nothing is registered, and exceptions other than IOException from
            // either step are not caught here.
            Locator.from(context).locate(AppFileStore.class).registerFile(archive.getPath());
            return new CommandStatus.OK<>(archive);
        } catch (IOException e) {
            LOG.e("Exception during debug info collection", e);
            return new CommandStatus.ERROR<>(e);
        }
    }

    /**
     * The command's input: the target file and the entry sources. equals and hashCode compare both
     * fields null-safely and require exactly this class.
     */
    public static final class ZipArchiveParams {
        private final File output;
        private final List<FileWriters.ZipEntrySource> inputs;

        public ZipArchiveParams(List<FileWriters.ZipEntrySource> inputs, File output) {
            this.output = output;
            this.inputs = inputs;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ZipArchiveParams that = (ZipArchiveParams) o;

            if (output != null ? !output.equals(that.output) : that.output != null) return false;
            return !(inputs != null ? !inputs.equals(that.inputs) : that.inputs != null);
        }

        @Override
        public int hashCode() {
            int result = output != null ? output.hashCode() : 0;
            result = 31 * result + (inputs != null ? inputs.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            // Each input is rendered by its own toString and joined with commas. TextUtils.join
            // needs inputs to be non-null here, although equals and hashCode accept null.
            return "{" +
                    " mOutput: " + output +
                    ", mInputs: " + TextUtils.join(",", inputs) +
                    "}";
        }
    }
}
