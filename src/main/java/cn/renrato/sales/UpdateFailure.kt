/*
 * Marks update failures as an IOException whose message becomes status text.
 */
package cn.renrato.sales

import java.io.IOException

internal class UpdateFailure(message: String) : IOException(message)
