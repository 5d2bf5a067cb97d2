/*
 * Lists the four API variants, and each one dispatches to its own visitor method, so a new variant
 * forces every visitor to handle it.
 */
package ru.pelraro.serverapi;

/**
 * The mail APIs a request can go to: the legacy cgi-bin API and the Tornado api/v1 API, each with
 * the account's main session or with its mpop token. A visitor picks what belongs to each type
 * (host, status format, session, token key).
 */
public enum MailAuthorizationApiType {
    LEGACY {
        @Override
        Object accept(Visitor visitor) {
            return visitor.visitLegacy();
        }
    },
    LEGACY_MPOP {
        @Override
        Object accept(Visitor visitor) {
            return visitor.visitLegacyMpop();
        }
    },
    TORNADO {
        @Override
        Object accept(Visitor visitor) {
            return visitor.visitTornado();
        }
    },
    TORNADO_MPOP {
        @Override
        Object accept(Visitor visitor) {
            return visitor.visitTornadoMpop();
        }
    };

    abstract Object accept(Visitor visitor);

    /**
     * What the visitor returns for this type, cast to the type the caller expects.
     */
    @SuppressWarnings("unchecked")
    public <T> T create(Visitor visitor) {
        // The cast is unchecked. Asking for a type other than what the visitor returns fails with
        // ClassCastException at the caller's assignment, not here.
        return (T) accept(visitor);
    }

    public interface Visitor<T> {
        T visitLegacyMpop();

        T visitTornadoMpop();

        T visitTornado();

        T visitLegacy();
    }
}
