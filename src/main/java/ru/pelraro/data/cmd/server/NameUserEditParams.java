/*
 * Carries a first and a last name as GET params of a user edit request. Both names are added to
 * the base edit params and to equality, and the package-private constructor limits creation to
 * this package.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

/**
 * User edit: the user's first and last name, GET params firstname and lastname.
 */
public class NameUserEditParams extends UserEditCommand.Params {

    @Param(method = HttpMethod.GET, name = "firstname")
    private final String firstName;
    @Param(method = HttpMethod.GET, name = "lastname")
    private final String lastName;

    NameUserEditParams(MailboxContext mailboxContext, String firstName, String lastName) {
        super(mailboxContext);
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        NameUserEditParams that = (NameUserEditParams) o;
        // Null-safe comparison: two null names are equal, while a null and a non-null name are
        // not.
        return (firstName != null ? firstName.equals(that.firstName) : that.firstName == null)
                && (lastName != null ? lastName.equals(that.lastName) : that.lastName == null);
    }

    @Override
    public int hashCode() {
        // A null name adds 0, which matches equals treating two null names as equal.
        int result = 31 * super.hashCode() + (firstName != null ? firstName.hashCode() : 0);
        return 31 * result + (lastName != null ? lastName.hashCode() : 0);
    }
}
