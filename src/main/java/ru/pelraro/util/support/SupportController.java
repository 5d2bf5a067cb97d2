package ru.pelraro.util.support;

/**
 * The support (help) controller slot of the mail view; the mail view keeps the field but calls
 * nothing on it.
 */
public class SupportController {
}
