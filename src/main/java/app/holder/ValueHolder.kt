/*
 * Holds one value, possibly null, fixed at construction.
 */
package app.holder

class ValueHolder(@JvmField val value: Any?)
