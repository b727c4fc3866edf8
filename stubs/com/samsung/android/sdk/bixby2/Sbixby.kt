// Stands in for the voice assistant SDK's entry point (com.samsung.android.sdk.bixby2.Sbixby): keeps the action handlers
// by action name; the host (playing the voice assistant) runs one with runAction and reads its answer.
package com.samsung.android.sdk.bixby2

import android.content.Context
import android.os.Bundle

class Sbixby private constructor(val context: Context) {
    abstract class ActionHandler {
        abstract fun executeAction(context: Context, actionName: String, params: Bundle, callback: ResponseCallback)
    }

    fun interface ResponseCallback {
        fun onComplete(result: String)
    }

    private val handlers = HashMap<String, ActionHandler>()

    fun addActionHandler(actionName: String, handler: ActionHandler) {
        synchronized(handlers) { handlers[actionName] = handler }
    }

    /** host side: runs the handler registered for actionName with params, returns what it answered (null if no handler or no answer) */
    fun runAction(actionName: String, params: Bundle): String? {
        val handler = synchronized(handlers) { handlers[actionName] } ?: return null
        var answer: String? = null
        handler.executeAction(context, actionName, params) { answer = it }
        return answer
    }

    companion object {
        @Volatile
        private var instance: Sbixby? = null

        @JvmStatic
        fun initialize(context: Context) {
            instance = Sbixby(context)
        }

        @JvmStatic
        fun getInstance(): Sbixby = instance ?: throw IllegalStateException("Sbixby is not initialized")
    }
}
