/*
 * Composite authorized command that, for a list of attachments, works out how large they would be
 * at each ScaleSize. Each image gets one size-calculation sub-command per scale. Each other
 * attachment gets a pass-through command that just returns its entry. As sub-commands finish,
 * onExecuteCommand folds their results into one AttachScalesData, which getResult returns. Image
 * results are stored per scale and timed for analytics. Non-image entries are added unchanged to
 * every scale. ScaleSize doubles as a dialog item that formats a per-scale size label using the
 * same unit base.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import com.my.mail.R;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.logic.content.MailAttachEntryWrapper;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.ui.dialogs.DialogItems;
import ru.pelraro.utils.DeviceRotationUtils;

public class CalcImageAttachSizes extends AuthorizedCommandImpl {

    /**
     * Chosen once at class load: 1000 when decimal units are used, otherwise 1024. It is shared by
     * every ScaleSize formatting call.
     */
    private final static double sizeUnit = DeviceRotationUtils.usesDecimalUnits() ? 1000 : 1024;

    private final AttachScalesData scalesData = new AttachScalesData();

    public CalcImageAttachSizes(Context context, MailboxContext accessor, List<MailAttacheEntry> attaches) {
        super(context, MailboxUtils.getLogin(accessor), MailboxUtils.toServerApi(accessor));
        for (final MailAttacheEntry entry : attaches) {
            String contentType = entry.getContentType();
            // A null content type, or one not containing "image" (e.g. "application/pdf"), is
            // treated as a non-image and is not scaled.
            if (contentType == null || !contentType.contains("image")) {
                addCommand(new AttachEntryCommand(entry));
                continue;
            }

            for (final ScaleSize scaleSize : ScaleSize.values()) {
                // A wrapper is unwrapped so each scale is calculated from the underlying entry
                // rather than an already scaled one.
                final MailAttacheEntry entryAttach = (entry instanceof MailAttachEntryWrapper)
                        ? ((MailAttachEntryWrapper) entry).getWrappedEntry() : entry;
                addCommand(new CalcImageAttachSizeCommand(context,
                        new CalcImageAttachSizeCommand.Params(entryAttach, scaleSize)));
            }
        }
    }

    @CheckForNull
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> commandToCall, CommandContext executor) throws JSONException {
        // The clock is read around the super call, so the logged processing time is that
        // sub-command's run time in milliseconds. A null result records nothing for that command.
        long start = new Date().getTime();
        T result = super.onExecuteCommand(commandToCall, executor);
        if (result != null) {
            if (commandToCall instanceof CalcImageAttachSizeCommand) {
                ScaleSize scaleSize = (((CalcImageAttachSizeCommand.Params) commandToCall.getParams()).getScaleSize());
                double sizeKb = ((CalcImageAttachSizeCommand.Result) result).getSize();
                int sampleSize = ((CalcImageAttachSizeCommand.Result) result).getSampleSize();

                long timestamp = new Date().getTime();
                recordScaling(scaleSize, sizeKb, ((CalcImageAttachSizeCommand.Params) commandToCall.getParams()).getAttache(), sampleSize, timestamp - start);
            } else if (commandToCall instanceof AttachEntryCommand) {
                scalesData.addNotImageAttach((MailAttacheEntry) result);
            }
        }

        return result;
    }

    @Override
    public Object getResult() {
        return getScalesData();
    }

    @Analytics
    private void recordScaling(ScaleSize scaleSize, double sizeKb, MailAttacheEntry entry, int sampleSize, long processingTime) {
        // The result is stored before the analytics event. The event is only sent when the app
        // context is not an AnalyticsContext.
        scalesData.addSize(scaleSize, sizeKb, entry, sampleSize);
        Context context = getAppContext();
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Quality", String.valueOf(scaleSize));
        params.put("Attach_name", String.valueOf(entry.getFullName()));
        params.put("Processing_Time", String.valueOf(processingTime));

        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Compress_Image_State", params);
        }
    }

    public synchronized AttachScalesData getScalesData() {
        return scalesData;
    }

    /**
     * Runs on the "COMPUTATION" executor and returns the entry it was built with, so
     * onExecuteCommand receives it back as the result.
     */
    private static class AttachEntryCommand extends Command {
        AttachEntryCommand(MailAttacheEntry entry) {
            super(entry);
        }

        @NonNull
        @Override
        protected CodeExecutor selectCodeExecutor(CommandContext context) {
            return context.getExecutor("COMPUTATION");
        }

        @android.support.annotation.Nullable
        @Override
        protected Object onExecute(CommandContext context) {
            return loadEntry(context);
        }

        @android.support.annotation.Nullable
        protected MailAttacheEntry loadEntry(CommandContext context) {
            return (MailAttacheEntry) getParams();
        }
    }

    public static class AttachScalesData implements Serializable {

        private static final long serialVersionUID = -7036934239628052915L;

        /**
         * Pre-filled with all four scales so the getters never look up a missing key for any
         * ScaleSize constant.
         */
        Map<ScaleSize, ScaleDimension> mScaleDimensions = new HashMap<ScaleSize, ScaleDimension>() {
            {
                put(ScaleSize.SMALL, new ScaleDimension());
                put(ScaleSize.MEDIUM, new ScaleDimension());
                put(ScaleSize.BIG, new ScaleDimension());
                put(ScaleSize.ACTUAL, new ScaleDimension());
            }
        };

        public void addSize(ScaleSize scaleSize, double sizeKb, MailAttacheEntry entry, int sampleSize) {
            ScaleDimension dimension = mScaleDimensions.get(scaleSize);
            dimension.addSize(sizeKb);
            // Non-ACTUAL results are wrapped with their sample size and the size cast to long.
            // ACTUAL keeps the original entry.
            MailAttacheEntry attacheEntry = scaleSize != ScaleSize.ACTUAL
                    ? new MailAttachEntryWrapper(entry, sampleSize, (long) sizeKb)
                    : entry;
            dimension.addScaleAttachments(attacheEntry);
            // The flag is set once any non-ACTUAL image has a sample size other than 1, meaning it
            // was actually downsampled. Example: MEDIUM with sampleSize 2 sets it, while
            // sampleSize 1 leaves it unchanged.
            if (!dimension.isHasScale() && sampleSize != 1 && scaleSize != ScaleSize.ACTUAL) {
                dimension.setHasScale(true);
            }
        }

        public double getScaledSize(ScaleSize scaleSize) {
            return mScaleDimensions.get(scaleSize).getSize();
        }

        public List<MailAttacheEntry> getScaledAttachEntry(ScaleSize scaleSize) {
            return mScaleDimensions.get(scaleSize).getScaleAttachments();
        }

        public boolean isAttachHasScale(ScaleSize scaleSize) {
            return mScaleDimensions.get(scaleSize).isHasScale();
        }

        public void addNotImageAttach(MailAttacheEntry attache) {
            // Every scale's list and total include the non-image attachment, with its getSize()
            // value added to each running sum.
            for (ScaleDimension scaleDimension : mScaleDimensions.values()) {
                scaleDimension.addScaleAttachments(attache);
                scaleDimension.addSize(attache.getSize());
            }
        }

        /**
         * True when at least one scale holds a downsampled image.
         */
        public boolean hasScaledAttachments() {
            for (ScaleDimension scaleDimension : mScaleDimensions.values()) {
                if (scaleDimension.isHasScale()) {
                    return true;
                }
            }
            return false;
        }

        private static class ScaleDimension implements Serializable {
            private static final long serialVersionUID = -3906615153781811354L;

            /**
             * Running sum of all sizes added for this scale.
             */
            private double mSize;
            private boolean hasScale;
            private List<MailAttacheEntry> mScaleAttachments = new ArrayList<>();

            public double getSize() {
                return mSize;
            }

            public void addSize(double sizeKb) {
                this.mSize += sizeKb;
            }

            public boolean isHasScale() {
                return hasScale;
            }

            public void setHasScale(boolean hasScale) {
                this.hasScale = hasScale;
            }

            public List<MailAttacheEntry> getScaleAttachments() {
                return mScaleAttachments;
            }

            public void addScaleAttachments(MailAttacheEntry attach) {
                mScaleAttachments.add(attach);
            }
        }
    }

    public enum ScaleSize implements DialogItems.AttachAction {
        SMALL(480, R.string.scale_attach_small, R.string.resize_small),
        MEDIUM(960, R.string.scale_attach_medium, R.string.resize_medium),
        BIG(1920, R.string.scale_attach_big, R.string.resize_large),
        /**
         * ACTUAL has size 0 and is never wrapped or flagged as scaled in addSize.
         */
        ACTUAL(0, R.string.actual, R.string.resize_actual);

        private int size;
        private int resId;
        private int tagResId;
        /**
         * Mutable state held on the enum constant and shared by every user of it. It must be set
         * through setAttachScalesSizeKb before toString is called.
         */
        private double scaledSize;

        ScaleSize(int size, int resId, int tagResId) {
            this.size = size;
            this.resId = resId;
            this.tagResId = tagResId;
        }

        public int getSize() {
            return size;
        }

        @Override
        public String toString(Context context) {
            // Formats the stored scaledSize through scale() and picks the unit label from that
            // same stored value.
            return context.getResources()
                    .getString(resId, Double.valueOf(scale(scaledSize)), getSizeUnitString
                            (context, scaledSize));
        }

        @Override
        public String getTag(Context context) {
            return context.getResources().getString(tagResId);
        }

        @Override
        public int getIconResId() {
            return 0;
        }

        @Override
        public int getId() {
            // Ids follow declaration order, so reordering the constants changes them.
            return ordinal();
        }

        private double scale(double sizeInKb) {
            // Divides once more only above the unit base. Example with 1024: 2048 gives 2.0, and
            // 500 stays 500.
            return sizeInKb > sizeUnit ? sizeInKb / sizeUnit : sizeInKb;
        }

        public void setAttachScalesSizeKb(double sizeKb) {
            // Example with a 1024 base: 3072 KB is stored as 3.0.
            this.scaledSize = sizeKb / sizeUnit;
        }

        private String getSizeUnitString(Context context, double sizeForCalculation) {
            return context.getString(sizeForCalculation > sizeUnit
                    ? R.string.megobytes : R.string.kilobytes);
        }
    }

}
