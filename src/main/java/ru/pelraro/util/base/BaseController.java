package ru.pelraro.util.base;

/**
 * A controller slot of the mail view; the mail view keeps the field but calls nothing on it.
 */
public class BaseController {
}
