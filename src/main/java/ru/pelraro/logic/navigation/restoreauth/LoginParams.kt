/*
 * Login return parameters that require a non-null login and pass everything unchanged to
 * BaseLoginReturnParams.
 */
package ru.pelraro.logic.navigation.restoreauth

import ru.pelraro.auth.Authenticator
import ru.pelraro.auth.EmailServiceResources

class LoginParams(login: String, emailResources: EmailServiceResources.MailServiceResources, accountType: Authenticator.Type, hasActiveAccounts: Boolean)
    : BaseLoginReturnParams(login, emailResources, accountType, hasActiveAccounts)
