/*
 * Defines the exception for image bytes that fail to decode.
 */
package decoder

/** Image data could not be decoded. */
class ImageDecodingException : Exception {
    constructor(message: String, cause: Throwable) : super(message, cause)

    constructor(cause: Throwable) : super(cause)
}
