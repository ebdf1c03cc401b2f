/*
 * Posts phone, name, password and this device's id as a registration body to the register endpoint
 * on the given connection. The server's JSON reply is returned unchanged.
 */
package cn.renrato.sales

import android.content.Context
import org.json.JSONObject

suspend fun Connection.fetchRegister(
                phone: String,
                name: String,
                password: String,
                context: Context,
            ): JSONObject {
                return CallListRepo.post(
                    this,
                    "/api/auth/register",
                    JSONObject()
                        .put("phone", phone)
                        .put("name", name)
                        .put("password", password)
                        .put("deviceId", Prefs(context).deviceId()),
                )
            }
