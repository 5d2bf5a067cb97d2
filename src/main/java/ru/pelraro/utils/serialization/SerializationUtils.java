package ru.pelraro.utils.serialization;

import android.support.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Use it in case you just need to serialize/deserialize without transferring data between different processes.
 * Remember that reflection-based serialization is expensive(in terms of CPU/memory consumption), so don't use it in tight loops/listviews/etc.
 */
@LogConfig(logCategory = "IO", logTag = "SerializationUtils")
public class SerializationUtils {
    private static final Log log = Log.getLog(SerializationUtils.class);

    /**
     * @param object Serializable object, which class will be saved into serialized data. Can be null.
     * @return byte[] if serialization has succeeded, null if serialization has failed.
     */
    @Nullable
    public static byte[] serialize(Object object) {
        // A null object serializes too, giving a stream that deserializes back to null.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput output = null;

        try {
            output = new ObjectOutputStream(bos);
            output.writeObject(object);
            output.flush();
            // The bytes are taken after flush so buffered object data is included; the finally
            // block still closes both streams.
            return bos.toByteArray();
        } catch (IOException e) {
            // Failure is logged and reported as null, never thrown.
            log.e(e.getMessage(), e);
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                log.e(e.getMessage(), e);
            }
            try {
                bos.close();
            } catch (IOException e) {
                log.e(e.getMessage(), e);
            }
        }
        // Reached only when writing failed.
        return null;
    }

    /**
     * @param serializedObject data, that represents object saved via Java Serialization. Can be null.
     * @return deserialized object, in case serializedObject is not null and deserialize has succeeded. Returns null otherwise.
     */
    @SuppressWarnings({"unchecked"})
    @Nullable
    public static <T> T deserialize(@Nullable byte[] serializedObject) {
        // Null input is a normal case, not a logged error.
        if (serializedObject == null) {
            return null;
        }

        ByteArrayInputStream bis = new ByteArrayInputStream(serializedObject);
        ObjectInput input = null;
        try {
            input = new ObjectInputStream(bis);
            // The cast is unchecked; a wrong T fails later at the caller with ClassCastException,
            // not here.
            return (T) input.readObject();
        } catch (ClassNotFoundException | IOException e) {
            // Corrupt data or an unknown class yields null after logging.
            log.e(e.getMessage(), e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                log.e(e.getMessage(), e);
            }
            try {
                bis.close();
            } catch (IOException e) {
                log.e(e.getMessage(), e);
            }
        }
        // Reached only when reading failed, so null means either failure or a stored null.
        return null;
    }

}
