/*
 * Carries one boolean for a user-edit request. The parameter name and value sit in a one-entry map
 * that the Param annotation sends as a complex object, and enabled is kept beside it for reading
 * back.
 */
package ru.pelraro.data.cmd.server;

import java.util.Collections;
import java.util.Map;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

/**
 * User edit of one on/off setting: the flag goes as the GET param whose name the subclass gives.
 */
public class FlagUserEditParams extends UserEditCommand.Params {

    @Param(method = HttpMethod.GET, type = Param.Type.COMPLEX_OBJECT)
    private final Map<String, Boolean> param;
    private final boolean enabled;

    FlagUserEditParams(MailboxContext mailboxContext, String paramName, boolean enabled) {
        super(mailboxContext);
        // The map is immutable and holds exactly one entry, paramName mapped to enabled.
        this.param = Collections.singletonMap(paramName, enabled);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        // Equality adds only enabled to the base params' comparison.
        return enabled == ((FlagUserEditParams) o).enabled;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (enabled ? 1 : 0);
    }
}
