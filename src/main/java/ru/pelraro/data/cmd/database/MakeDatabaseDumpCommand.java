/*
 * Writes a text dump of the tables listed in dumpTables to the file given as params. load passes
 * this command to FileWriters.writeText as the writer action, and write then queries each listed
 * class for every row of its table. Each table appears as a name line, a header of column names,
 * one tab-separated line per row and a blank line. An IOException is returned inside an error
 * response instead of being thrown.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;

import ru.pelraro.data.cmd.fs.FileWriters;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.data.entities.AdsCardImage;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingSettingsImpl;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MakeDatabaseDumpCommand")
public class MakeDatabaseDumpCommand extends DatabaseCommand<File, BannersContent, Integer> implements FileWriters.TextWriterAction {

    private static final Log log = Log.getLog(MakeDatabaseDumpCommand.class);

    /**
     * The classes are dumped in this order, and each must carry a DatabaseTable annotation because
     * write reads its tableName.
     */
    private final static Class<?>[] dumpTables = {AdLocation.class, BannersContent.class, Interstitial.class,
            AdvertisingSettingsImpl.class, AdvertisingBanner.class, AdsProvider.class,
            AdsStatistic.class, AdsCard.class, AdsCardImage.class};

    private final FileWriters dumper = new FileWriters();

    public MakeDatabaseDumpCommand(Context context, File params) {
        super(context, BannersContent.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<BannersContent, Integer> load(Dao<BannersContent, Integer> dao) throws SQLException {
        try {
            // The file returned by writeText is what a successful response carries.
            final File file = dumper.writeText(getParams(), this);
            return new AsyncDbHandler.CommonResponse<>(file);
        } catch (IOException e) {
            log.e("Cannot dumb database", e);
            return new AsyncDbHandler.CommonResponse<>(e);
        }
    }

    @Override
    public void write(PrintWriter writer) {
        for (Class<?> clazz : dumpTables) {
            // A DAO is fetched for each class, since the dump spans tables beyond the one this
            // command was created for.
            Dao dao = getTypedDao(clazz);
            DatabaseTable tableAnnotation = clazz.getAnnotation(DatabaseTable.class);
            String tableName = tableAnnotation.tableName();
            final GenericRawResults<String[]> results;
            try {
                results = dao.queryRaw("select * from " + tableName);
            } catch (SQLException e) {
                // A table whose query fails writes one "Query failed" line without its table name
                // and is skipped, so the remaining tables are still dumped.
                writeRow(writer, "Query failed");
                continue;
            }
            writeRow(writer, tableName);
            writeRow(writer, results.getColumnNames());
            for (String[] result : results) {
                writeRow(writer, result);
            }
            // An empty array writes only a newline, which forms the blank line between tables.
            writeRow(writer, new String[0]);
        }
    }

    // Writes one tab-separated line; tabs inside values are replaced by spaces
    private void writeRow(PrintWriter printWriter, String... columnValues) {
        // A null value prints as the text null; e.g. the values a, null and "b<tab>c" are written
        // as a, null and "b c", separated by tabs.
        for (int i = 0; i < columnValues.length; i++) {
            printWriter.append(columnValues[i] == null ? "null" : columnValues[i].replace('\t', ' '));
            if (i < columnValues.length - 1) {
                printWriter.append('\t');
            }
        }
        printWriter.append('\n');
    }
}
