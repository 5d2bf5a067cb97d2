/*
 * A plain holder of one word and its frequency, filled through its two setters.
 */
package ru.pelraro.ui.fragments.mailbox;

/**
 * One search suggestion from the server: a word and how often it occurs in the mailbox.
 */
public class ListItem {

    private String word;
    private int frequency;

    public void setWord(String word) {
        this.word = word;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }
}
