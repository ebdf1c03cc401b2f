/*
 * Posts phone, name, password and this device's id as a registration body to the register endpoint
 * on the given connection. The server's JSON reply is returned unchanged.
 */
package cn.renrato.sales

import org.json.JSONObject

private suspend fun postRegister(
                candidate: Connection,
                phone: String,
                name: String,
                password: String,
                activity: MainActivity,
            ): JSONObject {
                return CallListRepo.post(
                    candidate,
                    "/api/auth/register",
                    JSONObject()
                        .put("phone", phone)
                        .put("name", name)
                        .put("password", password)
                        .put("deviceId", activity.prefs.deviceId()),
                )
            }
