/*
 * Offers the image scale sizes available for attachments and returns the one the user picks.
 * ImageCompressionBuilder filters all ScaleSize constants against AttachScalesData. It writes each
 * kept size's scaled size into the enum constant and then creates a dialog whose arguments hold
 * those sizes as actions, plus the data itself. On a pick, putItemExtras looks up the matching
 * scaled entry in the data, adds it to the result intent and logs the chosen quality while the
 * dialog is attached.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.logic.cmd.CalcImageAttachSizes;

public class ImageCompressionDialog extends DialogItems {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside taps do not close the dialog, so the user must choose or cancel explicitly.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    protected static Bundle createArguments(int titleResId, DialogItems.AttachAction[] actions, CalcImageAttachSizes.AttachScalesData data) {
        final Bundle args = new Bundle();
        args.putSerializable("actions", actions);
        args.putInt("title_res_id", titleResId);
        // The scale data rides along so saveScaledAttachment can look up the entry for the picked
        // size.
        args.putSerializable("extra_scaled_attachments", data);
        return args;
    }

    @Override
    protected void putItemExtras(Intent intent, int which) {
        // The picked item is cast to ScaleSize, so the actions must be ScaleSize values, as the
        // builder supplies.
        saveScaledAttachment(intent, (CalcImageAttachSizes.ScaleSize) getAdapter().getItem(which));
    }

    @Analytics
    private void saveScaledAttachment(Intent intent, CalcImageAttachSizes.ScaleSize scaleSize) {
        CalcImageAttachSizes.AttachScalesData attachScalesData = (CalcImageAttachSizes.AttachScalesData) getArguments()
                .getSerializable("extra_scaled_attachments");
        // The entry is put in the intent under the same key the arguments use for the whole data.
        Serializable scalesEntry = (Serializable) attachScalesData.getScaledAttachEntry(scaleSize);
        intent.putExtra("extra_scaled_attachments", scalesEntry);
        // the chosen quality is only reported while the dialog is attached to an activity
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        // The quality is logged as the enum constant's string form.
        params.put("Quality", String.valueOf(scaleSize));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Choose_Image_Compression_Action", params);
        }
    }

    public static class ImageCompressionBuilder {

        private final CalcImageAttachSizes.ScaleSize[] scaleSizes;
        private final CalcImageAttachSizes.AttachScalesData scalesData;
        private final boolean ignoreSizeLimit;

        public ImageCompressionBuilder(CalcImageAttachSizes.AttachScalesData data, boolean ignoreSizeLimit) {
            scalesData = data;
            this.ignoreSizeLimit = ignoreSizeLimit;
            // Sizes are computed once, at construction; hasScales and createDialog reuse the same
            // array.
            scaleSizes = computeScaleSizes(data);
        }

        public boolean hasScales() {
            // False when no size passes the filter; callers can check this before creating a
            // dialog.
            return scaleSizes.length > 0;
        }

        public ImageCompressionDialog createDialog(int titleResId) {
            final ImageCompressionDialog compressionDialog = new ImageCompressionDialog();
            compressionDialog.setArguments(createArguments(titleResId, scaleSizes, scalesData));
            return compressionDialog;
        }

        private CalcImageAttachSizes.ScaleSize[] computeScaleSizes(CalcImageAttachSizes.AttachScalesData data) {
            final List<CalcImageAttachSizes.ScaleSize> scaleSizes = new ArrayList<>();

            // Kept sizes follow the enum's declaration order.
            for (CalcImageAttachSizes.ScaleSize size : CalcImageAttachSizes.ScaleSize.values()) {
                if (isScaleAvailable(data, size)) {
                    // Enum constants are shared across the process, so this overwrites any size
                    // stored by an earlier builder.
                    size.setAttachScalesSizeKb(data.getScaledSize(size));
                    scaleSizes.add(size);
                }
            }

            return scaleSizes.toArray(new CalcImageAttachSizes.ScaleSize[scaleSizes.size()]);
        }

        private boolean isScaleAvailable(CalcImageAttachSizes.AttachScalesData data, CalcImageAttachSizes.ScaleSize size) {
            final boolean attachHasScale = data.isAttachHasScale(size);
            // ACTUAL is also offered without its own scale entry whenever the data has any scaled
            // attachments.
            final boolean isActualScale = size == CalcImageAttachSizes.ScaleSize.ACTUAL && data.hasScaledAttachments();
            // sizes above 25 MB are offered only when the limit is ignored
            return (attachHasScale || isActualScale) && (ignoreSizeLimit || data.getScaledSize(size) <= 2.62144E07);
        }
    }
}
