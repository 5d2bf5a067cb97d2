/*
 * Holds the fixed SQL for the stats table that StatsDatabaseHelper manages: the seed rows, the
 * counter reset and the per-manager summary query. Column names come from lowercased
 * ConnectionQuality names, matching the names NetworkAnalyticsService writes to.
 */
package ru.pelraro.util.analytics;

import com.facebook.network.connectionclass.ConnectionQuality;

class SqlStatements {

    /**
     * One row per sampler name; these must equal the names in NetworkAnalyticsService, or updates
     * for that source match no row.
     */
    final static String[] insertSql = {
            String.format("INSERT INTO stats( manager) VALUES ('%s') ", "composite_sample"),
            String.format("INSERT INTO stats( manager) VALUES ('%s') ", "facebook_sample"),
            String.format("INSERT INTO stats( manager) VALUES ('%s') ", "hardware_sample"),
            String.format("INSERT INTO stats( manager) VALUES ('%s') ", "http_sample"),
    };

    /**
     * There is no WHERE clause, so every row's four counters go back to 0.
     */
    final static String updateSql = String.format("UPDATE stats SET %1$s = 0, %2$s = 0, %3$s = 0, %4$s = 0",
            ConnectionQuality.POOR.name().toLowerCase(), ConnectionQuality.GOOD.name().toLowerCase(), ConnectionQuality.EXCELLENT.name().toLowerCase(), ConnectionQuality.MODERATE.name().toLowerCase());

    /**
     * For each manager, picks the quality with the most seconds, or 'unknown' when all four are 0.
     * Ties go to the first matching branch in the order poor, good, excellent, moderate, so
     * poor=0, good=30, excellent=30 yields 'good'.
     */
    final static String selectSql = String.format("SELECT manager, "
                    + " CASE MAX( %1$s, %2$s , %3$s , %4$s) "
                    + "when 0 then '%5$s' "
                    + " when %1$s then '%1$s' "
                    + " when %2$s then '%2$s' "
                    + " when %3$s then '%3$s' "
                    + " when %4$s then '%4$s' "
                    + " end as quality"
                    + " from stats",
            ConnectionQuality.POOR.name().toLowerCase(), ConnectionQuality.GOOD.name().toLowerCase(), ConnectionQuality.EXCELLENT.name().toLowerCase(), ConnectionQuality.MODERATE.name().toLowerCase(),
            ConnectionQuality.UNKNOWN.name().toLowerCase());
}
