/*
 * Holds activity and permission-result callbacks whose bodies are empty, so calls do nothing.
 */
package ru.pelraro.util

import android.app.Activity

class PermissionDelegate {
    fun onActivityCreated(activity: Activity) {}
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {}
}
