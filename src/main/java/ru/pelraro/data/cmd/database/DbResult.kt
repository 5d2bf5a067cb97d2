/*
 * Nests a response type whose three constructors only forward a list, an exception or a plain
 * value to the matching CommonResponse constructor.
 */
package ru.pelraro.data.cmd.database

/**
 * Kotlin-side form of [AsyncDbHandler.CommonResponse]: a loader's result built by argument name
 * (`Response(data = count)` carries a plain value in the response's obj).
 */
class DbResult {

    class Response<T, ID> : AsyncDbHandler.CommonResponse<T, ID> {
        constructor(list: List<T>?) : super(list)
        constructor(e: Exception) : super(e)
        constructor(data: Any?) : super(data)
    }
}
