/*
 * Sends the phone number, password and this device's id to the login endpoint on this
 * connection, returning the server's JSON reply.
 */
package cn.renrato.sales

import android.content.Context
import org.json.JSONObject

suspend fun Connection.fetchLogin(phone: String, password: String, context: Context): JSONObject {
                return CallListRepo.post(
                    this,
                    "/api/auth/login",
                    JSONObject()
                        .put("phone", phone)
                        .put("password", password)
                        .put("deviceId", Prefs(context).deviceId()),
                )
            }
