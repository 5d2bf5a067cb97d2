/*
 * Callback contract that receives a holder together with an item, both of generic type.
 */
package ru.pelraro.ui.fragments.adapter;

public interface Acceptor<H, TA> {
    void accept(H holder, TA ad);
}
