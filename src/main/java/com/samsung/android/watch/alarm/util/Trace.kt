/*
 * Gives callers static beginSection and endSection entry points, marked JvmStatic so Java code can
 * call them directly. On first access to the object, its init block runs
 * TraceMethodFactory.create, which looks up the android.os.Trace traceBegin and traceEnd methods
 * and the Looper setTraceTag method by reflection. The factory returns a TraceMethodImpl when both
 * begin and end are found, and a TraceMethodDummy otherwise. The tag method is optional and may be
 * null.
 */
package com.samsung.android.watch.alarm.util

import android.os.Looper
import java.lang.reflect.Method

object Trace {
    init {
        TraceMethodFactory.create()
    }

    @JvmStatic
    fun beginSection(sectionName: String) {

    }

    @JvmStatic
    fun endSection() {

    }

    interface TraceMethod

    object TraceMethodFactory {
        fun create(): TraceMethod {
            val beginMethod = getTraceBeginMethod()
            val endMethod = getTraceEndMethod()
            val tagMethod = getSetTraceTagMethod()

            // Begin and end are required together; a missing setTraceTag alone still yields the
            // implementation.
            return if (beginMethod != null && endMethod != null) {
                TraceMethodImpl(beginMethod, endMethod, tagMethod)
            } else {
                TraceMethodDummy()
            }
        }

        fun getTraceBeginMethod(): Method? {
            var traceBeginMethod: Method? = null
            // A missing method is swallowed and leaves the result null, which selects the dummy in
            // create.
            try {
                traceBeginMethod = android.os.Trace::class.java.getMethod(
                    "traceBegin",
                    Long::class.java,
                    String::class.java
                )
            } catch (e: NoSuchMethodException) {
            }

            return traceBeginMethod
        }

        fun getTraceEndMethod(): Method? {
            var traceEndMethod: Method? = null
            try {
                traceEndMethod = android.os.Trace::class.java.getMethod(
                    "traceEnd",
                    Long::class.java
                )
            } catch (e: NoSuchMethodException) {
            }

            return traceEndMethod
        }

        fun getSetTraceTagMethod(): Method? {
            var setTraceTagMethod: Method? = null
            try {
                // This lookup is on Looper rather than Trace, and its absence only leaves the tag
                // method null.
                setTraceTagMethod = Looper::class.java.getMethod(
                    "setTraceTag",
                    Long::class.java
                )
            } catch (e: NoSuchMethodException) {
            }

            return setTraceTagMethod
        }

        class TraceMethodDummy : TraceMethod
    }

    class TraceMethodImpl(
        beginMethod: Method,
        endMethod: Method,
        setTraceTagMethod: Method?
    ) : TraceMethod {

    }
}
