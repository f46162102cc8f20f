package json

import com.google.gson.Gson
import java.lang.reflect.Type

class JsonConverter {
    fun <T> fromJson(json: String?, type: Type): T = Gson().fromJson(json, type)
}
