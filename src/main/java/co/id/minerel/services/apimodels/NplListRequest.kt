/*
 * Request body that carries only the user whose NPL list is wanted.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * With Gson's default settings, a null user_id is left out of the serialized JSON.
 */
class NplListRequest(
    @SerializedName("user_id")
    val user_id: Int?
)
