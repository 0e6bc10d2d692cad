package jmbjl

import android.util.Log
import logging.LogSink

/** Writes every log line to android.util.Log. */
object ConsoleLogger : LogSink {
    override fun write(priority: Int, tag: String, message: String, throwable: Throwable?) {
        Log.println(priority, tag, if (throwable == null) message else message + "\n" + Log.getStackTraceString(throwable))
    }
}

/** Writes to android.util.Log only when the merchant enabled logging. */
class EnabledLogger(private val enabled: Boolean) : LogSink {
    override fun write(priority: Int, tag: String, message: String, throwable: Throwable?) {
        if (enabled) ConsoleLogger.write(priority, tag, message, throwable)
    }
}
