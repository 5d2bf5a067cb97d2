/*
 * Copies each field of an AccountActionResult into a new instance, so the same status, phone,
 * token, code length and wait time travel under this type.
 */
package ru.pelraro.data.cmd.server;

/**
 * The result of the account requests built on DeleteAccountCommand: their AccountActionResult.
 */
public class ServerCommandResult extends AccountActionResult {

    public ServerCommandResult(AccountActionResult result) {
        super(result.getStatus(), result.getPhone(), result.getToken(), result.getCodeLength(), result.getWaitSeconds());
    }
}
