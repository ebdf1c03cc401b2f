/*
 * Carries the HTTP status code with the message in an IOException subclass.
 */
package cn.renrato.sales

import java.io.IOException

class HttpFailure(val status: Int, message: String): IOException(message)
