/*
 * Defines the contract for a single HTTP-style request. Callers set the URL, method, headers,
 * body, timeout and retry count, then execute or connect. They then read the response code,
 * headers and input stream, and finally disconnect or close. executeRequest takes a Body and
 * returns the response content type as a ContentTypeHeader value object.
 */
package ru.pelraro.network.service

import ru.pelraro.network.body.Body
import ru.pelraro.network.body.BaseRequestBody
import java.io.IOException
import java.io.InputStream

interface NetworkService {
    /**
     * A value object compared by both name and value. hashCode combines them as name times 31 plus
     * value, so equal headers hash equally.
     */
    class ContentTypeHeader(val name: String, val value: String) {

        override fun equals(other: Any?): Boolean {
            return this === other || other is ContentTypeHeader && name == other.name && value == other.value
        }

        override fun hashCode(): Int {
            return name.hashCode() * 31 + value.hashCode()
        }

        override fun toString(): String {
            return "ContentTypeHeader(name=$name, value=$value)"
        }
    }
    /**
     * These three are the only methods that setRequestMethod can accept.
     */
    enum class RequestMethod {
        GET,
        PUT,
        POST
    }

    val url: String
    val responseHeaders: Map<String, List<String>>
    val requestHeaders: Map<String, List<String>>
    val method: String
    @get:Throws(IOException::class)
    val responseCode: Int

    fun executeRequest(callback: Body): ContentTypeHeader
    @Throws(IOException::class)
    fun openInputStream(): InputStream
    fun setTimeout(timeout: Int)
    fun setContentLength(len: Long)
    fun setRetryCount(timeout: Int)
    fun setUrl(url: String)
    fun setBody(body: BaseRequestBody)
    fun setRequestMethod(method: RequestMethod)
    fun addHeader(key: String, value: String)
    fun setHeader(key: String, value: String)
    fun getHeader(key: String): String
    @Throws(IOException::class)
    fun connect()
    fun disconnect()
    fun setFollowRedirects(allow: Boolean)
    fun getContentLength(body: Body): Long
    @Throws(IOException::class)
    fun close()
}
