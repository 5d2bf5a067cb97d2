/*
 * Loads one entity that matches a Where and fills its large text columns. It first runs one query
 * for the byte length of each blob column. If the lengths add up to 2094080 bytes or less, a
 * single query selects the plain and blob columns together. Otherwise the plain columns are
 * queried alone, and each blob column is read as a series of substr chunks into a buffer, decoded
 * with the default charset and handed to BlobColumn.setToContent. blobSizes is filled by read()
 * before any chunk is read, so read() is the entry point.
 */
package ru.pelraro.data.cmd.database;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;

public class BlobColumnsReader<Entity, Id> {
    /**
     * Links a column name to the code that stores its decoded text on the entity, because chunked
     * blobs bypass the normal ORM mapping.
     */
    public interface BlobColumn<Entity> {
        String getColumnName();
        void setToContent(Entity content, String value);
    }
    private final Dao<Entity, Id> dao;
    private final String tableName;
    private final List<? extends BlobColumn<Entity>> blobColumns;
    private final List<String> plainColumns;
    private final Where<Entity, Id> where;
    /**
     * Byte length per blob column name, filled by loadBlobSizes; when the length query returns no
     * row it stays empty, so the total is 0 and the single-query path is taken.
     */
    private Map<String, Integer> blobSizes = new HashMap<>();

    public BlobColumnsReader(Dao<Entity, Id> dao, String tableName, List<? extends BlobColumn<Entity>> blobColumns, List<String> plainColumns, Where<Entity, Id> where) {
        this.dao = dao;
        this.tableName = tableName;
        this.blobColumns = blobColumns;
        this.plainColumns = plainColumns;
        this.where = where;
    }

    public Entity read() throws SQLException {
        // Lengths are loaded first because both the path choice and readBlob's buffer sizes depend
        // on them.
        loadBlobSizes(columnNames(blobColumns));
        // Rows whose blob columns are larger than this in total are read in chunks
        if (totalBlobSize() > 2094080) {
            return readAllBlobs();
        } else {
            return queryRecordWithLengths();
        }
    }

    private int totalBlobSize() {
        int size = 0;
        for (Integer valueSize : blobSizes.values()) {
            size += valueSize;
        }
        return size;
    }

    private Entity queryRecordWithLengths() throws SQLException {
        QueryBuilder<Entity, Id> builder = dao.queryBuilder()
                .selectColumns(buildColumnList());
        builder.setWhere(where);
        return builder.queryForFirst();
    }

    /**
     * Plain columns come first, then the blob column names, for the one-shot query.
     */
    private List<String> buildColumnList() {
        List<String> result = new ArrayList<>();
        result.addAll(plainColumns);
        result.addAll(CollectionUtils.collect(blobColumns, new Transformer() {
            @Override
            public Object transform(Object o) {
                return toColumnName((BlobColumn<Entity>) o);
            }

            public String toColumnName(BlobColumn<Entity> column) {
                return column.getColumnName();
            }
        }));
        return result;
    }

    /**
     * The plain-column record is loaded first so that fillBlobs has an entity to write each blob
     * into.
     */
    private Entity readAllBlobs() throws SQLException {
        Entity entity = queryRecord();
        return fillBlobs(entity);
    }

    private Entity queryRecord() throws SQLException {
        QueryBuilder<Entity, Id> builder = dao.queryBuilder()
                .selectColumns(plainColumns);
        builder.setWhere(where);
        return builder.queryForFirst();
    }

    @Nullable
    private Entity fillBlobs(Entity entity) throws SQLException {
        // Columns are filled in list order; one failed blob makes the whole result null, even if
        // earlier columns were already set on the entity.
        for (BlobColumn<Entity> column : blobColumns) {
            String value = readBlob(column.getColumnName());
            if (value == null) {
                return null;
            }
            column.setToContent(entity, value);
        }
        return entity;
    }

    @Nullable
    private String readBlob(String columnName) throws SQLException {
        final int totalSize = blobSizes.get(columnName);
        // An empty or NULL column (length 0) returns an empty string without any chunk query.
        if (totalSize == 0) {
            return "";
        }
        // Between 1 and 6 chunks of about 2 MB each
        int chunkCount = (int) Math.min(
                Math.max(Math.ceil((totalSize + 3072) / 2.097152E06), 1.0),
                6.0);

        // The chunk count is ceil((totalSize + 3072) / 2097152), kept between 1 and 6; for
        // 3,000,000 bytes that is ceil(1.43) = 2 chunks of 1,500,000. The buffer holds exactly
        // totalSize bytes, and offset starts at 1 because SQLite's substr is 1-based.
        ByteBuffer result = ByteBuffer.allocate(totalSize);
        int offset = 1;
        try {
            for (int size : splitSizes(totalSize, chunkCount)) {
                byte[] chunk = readChunk(columnName, offset, size);
                // A null chunk adds no bytes, but the offset still moves past its range, so the
                // next chunk begins at the correct position.
                if (chunk != null) {
                    result.put(chunk);
                }
                offset += size;
            }

            // Decoding uses the platform default charset over the whole buffer, including any
            // bytes that were never filled.
            return new String(result.array(), Charset.defaultCharset());
        } catch (IllegalStateException ex) {
            return null;
        }
    }

    private byte[] readChunk(String columnName, int offset, int size) throws SQLException {
        String query = buildChunkQuery(columnName, offset, size);
        // The raw result is typed as BYTE_ARRAY so that the substr value comes back as bytes and
        // not as text.
        GenericRawResults<Object[]> rawResult = dao.queryRaw(query, new DataType[]{DataType.BYTE_ARRAY});
        Object[] firstResult = rawResult.getFirstResult();
        return (byte[]) firstResult[0];
    }

    private void loadBlobSizes(String[] columnNames) throws SQLException {
        if (columnNames.length > 0) {
            // Each column is cast to blob before length() so the size is counted in bytes and not
            // in characters.
            String lengthFieldsClause = TextUtils.join(",", toBlobLengthColumns(columnNames));
            String query = "SELECT " + lengthFieldsClause + " " + getFromClause();
            GenericRawResults<String[]> rawResult = dao.queryRaw(query);
            String[] firstResult = rawResult.getFirstResult();
            if (firstResult != null) {
                for (int i = 0; i < columnNames.length; i++) {
                    String columnName = columnNames[i];
                    // Lengths are matched to names by position, so the SELECT list order must
                    // follow columnNames.
                    blobSizes.put(columnName, parseLength(firstResult[i]));
                }
            }
        }
    }

    private String[] toBlobLengthColumns(String[] columnNames) {
        String[] result = new String[columnNames.length];

        for (int i = 0; i < columnNames.length; i++) {
            result[i] = String.format(Locale.ENGLISH, "length(cast(%s as blob))", columnNames[i]);
        }

        return result;
    }

    private String[] columnNames(List<? extends BlobColumn<Entity>> blobColumns) {
        String[] names = new String[blobColumns.size()];
        for (int i = 0; i < blobColumns.size(); i++) {
            names[i] = blobColumns.get(i).getColumnName();
        }
        return names;
    }

    private int parseLength(String value) {
        // A NULL length, as for a NULL column, counts as 0 bytes.
        if (value == null) {
            return 0;
        }

        return Integer.parseInt(value);
    }

    private String buildChunkQuery(String columnName, int offset, int size) throws SQLException {
        return String.format(Locale.ENGLISH, "SELECT substr(cast(%s as blob), %d, %d) " + getFromClause(),
                columnName,
                offset,
                size);
    }

    /**
     * Splits size as evenly as possible and gives the remainder to the first parts: splitSizes(10,
     * 3) gives 4, 3, 3.
     */
    private int[] splitSizes(int size, int parts) {
        int[] split = new int[parts];
        for (int i = 0; i < split.length; i++) {
            split[i] = size / parts;
        }

        for (int i = 0; i < size % parts; i++) {
            split[i] ++;
        }

        return split;
    }

    private String getFromClause() throws SQLException {
        // The Where is written into the SQL as text, so the length query and every chunk query
        // address the same rows as the ORM queries.
        return " FROM `" + tableName + "` WHERE " + where.getStatement();
    }
}
