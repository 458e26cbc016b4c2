/*
 * Wraps a value to be handled once: the first consume returns the content and every later call
 * returns null.
 */
package com.belsaro.helpers

class Event<out T>(private val content: T) {
    private var handled: Boolean = false

    fun consume(): T? {
        return if (handled) {
            null
        } else {
            handled = true
            content
        }
    }

    override fun toString(): String {
        return "Event($content)"
    }
}
