/*
 * Supplies request parameters as a list of name-value pairs.
 */
package ru.pelraro.network;

import java.util.List;

import org.apache.http.NameValuePair;

public interface ParamsProvider {
    List<NameValuePair> createParams();
}
