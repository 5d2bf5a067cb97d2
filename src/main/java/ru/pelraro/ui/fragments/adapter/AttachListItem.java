/*
 * Marker type for the entries an attachment adapter can hold, such as files and money items.
 */
package ru.pelraro.ui.fragments.adapter;

public interface AttachListItem
{
}
