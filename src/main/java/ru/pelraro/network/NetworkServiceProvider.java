/*
 * Single-method source of a NetworkService; how the service is created or shared is left to the
 * implementation.
 */
package ru.pelraro.network;

import ru.pelraro.network.service.NetworkService;

public interface NetworkServiceProvider {
	NetworkService getService();
}
