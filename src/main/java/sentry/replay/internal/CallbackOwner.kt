/*
 * A marker interface without members, usable only as a type.
 */
package sentry.replay.internal

interface CallbackOwner
