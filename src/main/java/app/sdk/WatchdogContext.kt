/*
 * A marker interface with no members; implementations only declare it.
 */
package app.sdk

interface WatchdogContext
