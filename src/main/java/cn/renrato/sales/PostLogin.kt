/*
 * Sends the phone number, password and this device's id to the login endpoint on the given
 * connection, returning the server's JSON reply.
 */
package cn.renrato.sales

import org.json.JSONObject

private suspend fun postLogin(candidate: Connection, phone: String, password: String, activity: MainActivity): JSONObject {
                return CallListRepo.post(
                    candidate,
                    "/api/auth/login",
                    JSONObject()
                        .put("phone", phone)
                        .put("password", password)
                        .put("deviceId", activity.prefs.deviceId()),
                )
            }
