package core

import com.valdano.intent.sdk.api.PhonePeInitException
import com.valdano.intent.sdk.api.models.PhonePeEnvironment

/**
 * Holds the factory that PhonePe.init built, and reads the environment stored there.
 */
object ServiceLocator {

    @Volatile
    @JvmStatic
    var factory: ObjectFactory? = null

    @JvmStatic
    fun container(): ObjectFactory =
        factory ?: throw PhonePeInitException("PhonePe.init has not been called")

    @JvmStatic
    fun environment(objectFactory: ObjectFactory): PhonePeEnvironment =
        ObjectFactory.get<PhonePeEnvironment>("merchantSdkEnv") ?: PhonePeEnvironment.RELEASE

    /** The sandbox environments talk to the simulator hosts and the wallet app's simulator build. */
    @JvmStatic
    fun isSim(objectFactory: ObjectFactory): Boolean =
        environment(objectFactory).let { it == PhonePeEnvironment.SANDBOX || it == PhonePeEnvironment.STAGE_SIMULATOR }
}
