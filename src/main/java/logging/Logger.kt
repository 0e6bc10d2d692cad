package logging

import android.util.Log
import jmbjl.ConsoleLogger

/** Where Logger writes: ConsoleLogger always, EnabledLogger only when enabled. */
interface LogSink {
    fun write(priority: Int, tag: String, message: String, throwable: Throwable?)
}

/**
 * The SDK's logger: each call goes to android.util.Log through the current sink.
 */
object Logger {
    @JvmStatic
    var logger: LogSink = ConsoleLogger

    @JvmStatic
    fun debug(tag: String, message: String) = logger.write(Log.DEBUG, tag, message, null)

    @JvmStatic
    fun log(tag: String, message: String) = debug(tag, message)

    @JvmStatic
    fun info(tag: String, message: String) = logger.write(Log.INFO, tag, message, null)

    @JvmStatic
    fun warn(tag: String, message: String) = logger.write(Log.WARN, tag, message, null)

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, message: String, throwable: Throwable? = null) =
        logger.write(Log.ERROR, tag, message, throwable)
}
