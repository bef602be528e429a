/*
 * Panel that shows a querying placeholder until a usable cloud storage quota is known, then a line
 * with the total quota followed by the free share as a percentage.
 */
package com.evlerio.reader.ui.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlerio.ReaderR;
import com.evlerio.util.ViewCapture;
import com.evlerio.reader.domain.micloud.CloudStorageQuota;

public class CloudStorageSpaceStatsView extends FrameLayout {
    private final View queryingView;
    private final View storageQuotaView;

    private final TextView storageQuotaTipsView;

    public CloudStorageSpaceStatsView(Context context) {
        this(context, null);
    }

    public CloudStorageSpaceStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(ReaderR.layout.bookshelf__cloud_storage_space_stats_view, this, true);

        queryingView = findViewById(ReaderR.id.bookshelf__cloud_storage_space_stats_view__querying);
        storageQuotaView = findViewById(ReaderR.id.bookshelf__cloud_storage_space_stats_view__storage_quota);

        storageQuotaTipsView = (TextView) storageQuotaView.findViewById(ReaderR.id.bookshelf__cloud_storage_space_stats_view__storage_quota_tips);
    }

    public void updateStats(CloudStorageQuota quota, long booksTotalFileSize) {
        // A null quota or a non-positive total keeps the placeholder, which also keeps the
        // division below away from zero.
        if (null == quota || quota.total <= 0) {
            queryingView.setVisibility(View.VISIBLE);
            storageQuotaView.setVisibility(View.INVISIBLE);
        }
        else {
            queryingView.setVisibility(View.INVISIBLE);
            storageQuotaView.setVisibility(View.VISIBLE);

            double freePercent = (quota.total - quota.used) * 100d / quota.total;
            // Usage above the total would give a negative share, so it is clamped to zero.
            if (freePercent < 0d) {
                freePercent = 0d;
            }

            // Floors to one decimal rather than rounding: a total of 3 with 1 used is 66.66…
            // percent and shows 66.6, not 66.7.
            freePercent = Math.floor(freePercent * 10d) / 10d;

            // The percentage is appended after the formatted quota string, with one decimal and a
            // percent sign.
            storageQuotaTipsView.setText(getResources().getString(ReaderR.string.bookshelf__upload_books_view__storage_quota_used, ViewCapture.formatSize(quota.total)) + String.format("%1$.1f%%", freePercent));
        }
    }
}
