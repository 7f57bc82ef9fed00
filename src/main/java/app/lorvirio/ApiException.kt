package app.lorvirio

/** An error carrying the [statusCode] to report to the caller. */
class ApiException(val statusCode: Int, override val message: String) : RuntimeException(message)
