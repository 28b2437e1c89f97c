/*
 * Runs a standalone check that parses a sample login response with Gson into UserResponse and
 * prints it.
 */
package com.fenmetix.libopensdk.model

import com.google.gson.Gson

fun main(args: Array<String>){
    val data = """
{
  "user": {
    "user_info": {
      "email": null,
      "user_id": "0123456789abcdef0123456789abcdef",
      "mobile": "13800000000"
    },
    "open_info": {
      "token": "TOKEN_PLACEHOLDER",
      "open_id": "fedcba9876543210fedcba9876543210",
      "validate_time": 1639107599000
    }
  },
  "status": "ok",
  "is_real": false,
  "is_visitor": false,
  "is_mobile": true,
  "need_real": 1,
  "need_mobile": 2,
  "birthday": 0,
  "accountList": ["guest_v1_0, "]

}         """.trimIndent()
    // Gson ignores keys that UserResponse does not declare, and a type mismatch throws
    // JsonSyntaxException.
    val userResponse = Gson().fromJson(data, UserResponse::class.java)
    println(userResponse)
}
