/*
 * Builds ParamFormat descriptions of how a named value appears in text: URL style name=value, a
 * JSON string member, or a header name followed by a space and the value. Prefixes and suffixes
 * are regular-expression fragments rather than literal text, as the JSON prefix's \s* shows.
 * getSupportedSymbols supplies a character class for the value part.
 */
package ru.pelraro.util.log;

public class Formats {
    public static ParamFormat newUrlFormat(String name){
        return new NamedParamUrlFormat(name);
    }

    public static ParamFormat newJsonFormat(String name) {
        return new NamedParamJsonFormat(name);
    }

    public static ParamFormat newHeaderFormat(String headerName){
        return new HeaderFormat(headerName);
    }

    public static abstract class ParamFormat {
        public abstract String getPrefix();
        public abstract String getFormattedMsg(Object paramValue);
        public abstract String getSuffix();
        /**
         * Matches one character that is not a double quote, semicolon, ampersand, space or closing
         * brace.
         */
        public String getSupportedSymbols() {return "[^\";& }]";}
    }

    private static class NamedParamUrlFormat extends ParamFormat {
        private final String mParamName;

        public NamedParamUrlFormat(String paramName) {mParamName = paramName;}

        @Override
        public String getPrefix() {
            return mParamName + "=";
        }

        @Override
        public String getFormattedMsg(Object paramValue) {
            // The value is concatenated, so null yields "null"; e.g. name "id" and value 5 give
            // id=5.
            return getPrefix() + paramValue + getSuffix();
        }

        public String getSuffix() {
            return "";
        }
    }

    private static class NamedParamJsonFormat extends ParamFormat {
        private final String mParamName;

        public NamedParamJsonFormat(String mParamName) {
            this.mParamName = mParamName;
        }

        @Override
        public String getPrefix() {
            // Allows any whitespace around the colon; for name token and value x, getFormattedMsg
            // returns the pattern "token"\s*:\s*"x".
            return "\"" + mParamName + "\"\\s*:\\s*\"";
        }

        @Override
        public String getFormattedMsg(Object paramValue) {
            return getPrefix() + paramValue + getSuffix();
        }

        /**
         * Equal when the names match, with hashCode to match; the other formats compare by
         * identity.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            NamedParamJsonFormat that = (NamedParamJsonFormat) o;

            if (!mParamName.equals(that.mParamName)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return mParamName.hashCode();
        }

        public String getSuffix() {
            return "\"";
        }
    }

    private static class HeaderFormat extends ParamFormat {
        private final String mHeaderName;

        public HeaderFormat(String mHeaderName) {
            this.mHeaderName = mHeaderName;
        }

        @Override
        public String getPrefix() {
            return mHeaderName + " ";
        }

        @Override
        public String getFormattedMsg(Object paramValue) {
            // Omits the suffix, which is empty anyway; name Auth and value 123 give "Auth 123".
            return getPrefix() + paramValue;
        }

        @Override
        public String getSuffix() {
            return "";
        }
    }

}
