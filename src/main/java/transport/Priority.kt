/*
 * Maps an integer to a priority by declaration order: 0 gives DEFAULT, 2 gives HIGHEST, and any
 * value outside 0..2 throws.
 */
package transport

enum class Priority {
    DEFAULT, VERY_LOW, HIGHEST;

    companion object {
        @JvmStatic
        fun fromInt(value: Int): Priority =
            values().getOrNull(value) ?: throw IllegalArgumentException("Unknown Priority for value $value")
    }
}
