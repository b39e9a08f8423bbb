/*
 * An enum with one constant, DEVICE_IDLE, and no other members.
 */
package app.task

enum class Constraint {
    DEVICE_IDLE
}
