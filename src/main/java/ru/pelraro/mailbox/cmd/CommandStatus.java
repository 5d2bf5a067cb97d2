/*
 * Tags a command result with its kind through subclasses, optionally carrying one data value. An
 * instanceof OK test also matches NOT_MODIFIED. An instanceof ERROR test matches SIMPLE_ERROR,
 * UNSUPPORTED_OPERATION and ERROR_WITH_STATUS_CODE.
 */
package ru.pelraro.mailbox.cmd;

public class CommandStatus<V> {

    private final V data;

    protected CommandStatus() {
        data = null;
    }

    protected CommandStatus(V data) {
        this.data = data;
    }

    public V getData() {
        // A status built without data throws here, so check its kind before reading data.
        if(data == null) {
            throw new IllegalStateException("requested data == null !");
        }
        return data;
    }
    
    @Override
    public String toString() {
        // For instance, new OK() prints as "class= OK data= null".
        return "class= " + getClass().getSimpleName() + " data= " + data;
    }

    public static class OK<V> extends CommandStatus<V> {

        public OK() {
            super();
        }

        public OK(V data) {
            super(data);
        }
    }
    
    public static class NOT_MODIFIED<V> extends OK<V> {

        public NOT_MODIFIED(V data) {
            super(data);
        }

        public NOT_MODIFIED() {
            super();
        }

    }

    public static class ERROR<V> extends CommandStatus<V> {

        public ERROR() {
            super();
        }

        public ERROR(V data) {
            super(data);
        }
    }

    public static class SIMPLE_ERROR<V> extends ERROR<V> {

        public SIMPLE_ERROR(V data) {
            super(data);
        }
    }
    
    public static class UNSUPPORTED_OPERATION extends ERROR<Void> {}

    public static class CANCELLED<V> extends CommandStatus<V> {}

    /**
     * Always holds no data, so getData on it throws.
     */
    public static class NOT_COMPLETED extends CommandStatus<Void> {

        public NOT_COMPLETED() {
            super(null);
        }
    }

    public static class NOT_EXECUTED<V> extends CommandStatus<V> {

        public NOT_EXECUTED() {
            super();
        }

        public NOT_EXECUTED(V data) {
            super(data);
        }
    }

    public static class ERROR_WITH_STATUS_CODE extends ERROR<Integer> {

        public ERROR_WITH_STATUS_CODE(int code) {
            // The int is boxed, so new ERROR_WITH_STATUS_CODE(500).getData() returns Integer 500.
            super(code);
        }
    }
}
