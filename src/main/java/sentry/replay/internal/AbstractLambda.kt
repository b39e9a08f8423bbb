package sentry.replay.internal

import kotlin.Function
import kotlin.jvm.internal.Lambda

/**
 * Base class for lambdas without parameters.
 */
abstract class AbstractLambda protected constructor() : Lambda<Any?>(0), Function<Any?>
