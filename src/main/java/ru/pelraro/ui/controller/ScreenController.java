package ru.pelraro.ui.controller;

/**
 * Held by the letter screen for its screen control; it offers none of its own yet.
 */
public class ScreenController {
}
