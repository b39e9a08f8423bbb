package signing

// A missing or malformed APK Signing Block.
class SigningException(message: String) : Exception(message)
