/*
 * Menu adapter for a single cloud-storage entry, which shows either quota usage or an open button
 * when the entry is visible and carries the cloud title. setCloudInfo only stores the account
 * data, and getView reads it on its next call. Each such getView passes the checker's status text
 * and whether the cloud package is installed to the analytics method, which may log them.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.mail.R;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.logic.content.UserMailCloudInfo;
import ru.pelraro.logic.content.impl.CloudInfoChecker;

public class MailCloudMenuAdapter extends FolderListAdapter {

    @Nullable
    private UserMailCloudInfo cloudInfo;
    /**
     * The US locale fixes the decimal point as '.'. With the constructor's setup (at most one
     * fraction digit, half-up rounding, no grouping), 1536.25 formats as 1536.3.
     */
    private final NumberFormat sizeFormat = NumberFormat.getInstance(Locale.US);
    private final CloudInfoChecker cloudInfoProvider;
    private final int contentMarginTop;

    public MailCloudMenuAdapter(Context context, MenuAdapter.MenuItem menuItem) {
        super(context, Collections.singletonList(menuItem), true, false);
        sizeFormat.setMaximumFractionDigits(1);
        sizeFormat.setRoundingMode(RoundingMode.HALF_UP);
        sizeFormat.setGroupingUsed(false);

        cloudInfoProvider = new CloudInfoChecker(context);
        contentMarginTop = context.getResources().getDimensionPixelSize(R.dimen.menu_item_cloud_content_info_top_margin);
        setMaxItems(0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Hidden entries get the parent's view unchanged.
        if(!isVisible()){
            return view;
        }
        MenuAdapter.MenuItem item = getItem(position);
        // Matching is done by the localized title, so only the cloud entry is decorated.
        if(item.getTitle().equals(getContext().getString(R.string.contactlistmenu_cloud))) {
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
            TextView progressMessageText = (TextView) view.findViewById(R.id.progress_message);
            TextView menuButton = (TextView) view.findViewById(R.id.menu_button);

            trackCloudFixView(cloudInfoProvider.describeStatus(cloudInfo), cloudInfoProvider.isCloudPackageInstalled());

            // Usage is shown only for non-null info that is not blocked, not over quota and not
            // frozen, and that has a known account type; any other case shows the open button.
            if (isCloudInfoActive()) {
                menuButton.setVisibility(View.GONE);

                ViewGroup infoContainer = (ViewGroup) view.findViewById(R.id.content_item_info);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoContainer.getLayoutParams();
                params.setMargins(params.leftMargin, contentMarginTop, params.rightMargin, params.bottomMargin);
                infoContainer.setLayoutParams(params);

                // Bytes become gigabytes by dividing by 1024 three times, so 1073741824 bytes
                // gives 1.0.
                double totalSpace = cloudInfo.getTotalBytes() / 1024.0 / 1024 / 1024;
                double usedSpace = cloudInfo.getUsedBytes() / 1024.0 / 1024 / 1024;
                double freeSpace = totalSpace - usedSpace;
                progressBar.setProgressTintList(
                        ColorStateList.valueOf(
                                ContextCompat.getColor(getContext(), R.color.mail_cloud_progress_indicator)));
                // The bar counts whole gigabytes, truncated: a total of 15.9 and usage of 7.6 give
                // a max of 15 and progress of 7.
                progressBar.setMax((int) totalSpace);
                progressBar.setProgress((int) usedSpace);
                progressBar.setVisibility(View.VISIBLE);
                progressMessageText.setVisibility(View.VISIBLE);

                String totalSpaceControlUnit = getContext().getString(R.string.unit_gb);
                String freeSpaceControlUnit = getContext().getString(R.string.unit_gb);
                final String unitTB = getContext().getString(R.string.unit_tb);
                // Each figure switches to terabytes on its own, so total and free can show
                // different units: 2048 total and 512 free read as 2 TB and 512 GB.
                if (totalSpace >= 1024) {
                    totalSpace /= 1024;
                    totalSpaceControlUnit = unitTB;
                }
                if (freeSpace >= 1024) {
                    freeSpace /= 1024;
                    freeSpaceControlUnit = unitTB;
                }
                progressMessageText.setText(
                        getContext().getString(R.string.menu_item_cloud_progress_message,
                                sizeFormat.format(freeSpace), freeSpaceControlUnit,
                                sizeFormat.format(totalSpace), totalSpaceControlUnit));
            } else {
                progressBar.setVisibility(View.GONE);
                progressMessageText.setVisibility(View.GONE);
                menuButton.setText(R.string.menu_item_cloud_open_button);
                menuButton.setVisibility(View.VISIBLE);
            }

        }
        return view;
    }

    public void setCloudInfo(@Nullable UserMailCloudInfo cloudInfo) {
        this.cloudInfo = cloudInfo;
    }

    @Nullable
    public UserMailCloudInfo getCloudInfo() {
        return cloudInfo;
    }

    private boolean isCloudInfoActive() {
        return cloudInfo != null
                && !cloudInfo.isBlocked()
                && !cloudInfo.isOverQuota()
                && !cloudInfo.isFrozen()
                && cloudInfo.getAccountType() != UserMailCloudInfo.AccountType.UNKNOWN;
    }

    /**
     * Builds the parameters in insertion order and logs CloudFixButton_View only when the context
     * does not implement AnalyticsContext.
     */
    @Analytics
    private void trackCloudFixView(String viewCase, boolean isInstalled){
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // String.valueOf turns a null status into the text "null" instead of throwing.
        params.put("viewCase", String.valueOf(viewCase));
        params.put("installed", String.valueOf(isInstalled));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("CloudFixButton_View", params);
        }
    }
}
