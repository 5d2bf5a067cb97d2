package ru.pelraro.mailbox.cmd;

/**
 * Result of a mail request that carries no data beyond its success.
 */
public class MailCommandResult {
}
