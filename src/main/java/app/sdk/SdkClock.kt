/*
 * Holds two untyped references, both nullable and fixed at construction.
 */
package app.sdk

class SdkClock(@JvmField val executorService: Any?, @JvmField val options: Any?)
