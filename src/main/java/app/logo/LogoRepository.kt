/*
 * Keeps the last icon list as JSON text in private SharedPreferences and turns it back into a
 * LogoResponse on demand. One Gson instance and one Type serve both directions. Callers store a
 * fetched response with cacheLogos and read it back with getCachedLogos, which needs no network.
 * If parsing the stored value throws an Exception, a bundled default list is returned instead. The
 * isSupla constructor flag picks which of two bundled JSON documents serves as that default, and a
 * failure while parsing the bundled text yields an empty icon list.
 */
package app.logo

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import fi.pridarel.core.logo.LogoResponse
import java.lang.reflect.Type

/**
 * context is used only to open the preferences file and is not kept; gson is reused for every read
 * and write; isSupla matters only when defaults are needed.
 */
class LogoRepository(context: Context, private val gson: Gson, private val isSupla: Boolean) {
    /**
     * Opened once at construction with a fixed file name, so every LogoRepository in the app reads
     * and writes the same stored response.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("logoApi", Context.MODE_PRIVATE)
    /**
     * Built once and passed to every fromJson call so Gson targets LogoResponse, for cached and
     * bundled text alike.
     */
    private val responseType: Type = LogoTypeToken().type

    // Bundled fallback logos, used when no valid cached response is available
    private fun getDefaultLogos(): LogoResponse {
        // The catch takes any Throwable, wider than the Exception caught in getCachedLogos, so
        // even an Error raised while parsing the bundled text ends in an empty list rather than
        // propagating.
        return try {
            // The chosen text is parsed anew on each call, with nothing memoized. Without isSupla
            // the default has nine entries with four image sizes each and no extra image arrays;
            // ids are not in ascending order, related_ids mix numeric and word strings, and one
            // entry sets always_show to false.
            return when {
                // With isSupla true the default has three entries, each with an extra original
                // image size, empty combo, additional and background image arrays, and always_show
                // true. Slashes written as \/ in the raw string are read by JSON as /.
                isSupla -> gson.fromJson(
                    """{
   "icons":[
      {
         "id":"126",
         "name":"Supla original podcast",
         "description":"",
         "images":{
            "size4":"https:\/\/images.example\/sites\/default\/files\/styles\/0_size4\/public\/icons\/icon-suplaoriginal.png?itok=rseEX4Hc",
            "size3":"https:\/\/images.example\/sites\/default\/files\/styles\/0_size3\/public\/icons\/icon-suplaoriginal.png?itok=KRKHDrvV",
            "size2":"https:\/\/images.example\/sites\/default\/files\/styles\/0_size2\/public\/icons\/icon-suplaoriginal.png?itok=Rlu0uL8p",
            "size1":"https:\/\/images.example\/sites\/default\/files\/styles\/0_size1\/public\/icons\/icon-suplaoriginal.png?itok=4bASGPky",
            "original":"https:\/\/images.example\/sites\/default\/files\/icons\/icon-suplaoriginal.png"
         },
         "combo_images":[
            
         ],
         "additional_images":[
            
         ],
         "background_images":[
            
         ],
         "related_ids":[
            "suplaoriginal"
         ],
         "always_show":true
      },
      {
         "id":"47",
         "name":"Supla+",
         "description":"",
         "images":{
            "size4":"https:\/\/images.example\/sites\/default\/files\/styles\/0_size4\/public\/icons\/icon-suplaplus_0.png?itok=10ZtDvqB",
            "size3":"https:\/\/images.example\/sites\/default\/files\/styles\/0_size3\/public\/icons\/icon-suplaplus_0.png?itok=3ifeK3Yk",
            "size2":"https:\/\/images.example\/sites\/default\/files\/styles\/0_size2\/public\/icons\/icon-suplaplus_0.png?itok=7S55YSr3",
            "size1":"https:\/\/images.example\/sites\/default\/files\/styles\/0_size1\/public\/icons\/icon-suplaplus_0.png?itok=C60368Rz",
            "original":"https:\/\/images.example\/sites\/default\/files\/icons\/icon-suplaplus_0.png"
         },
         "combo_images":[
            
         ],
         "additional_images":[
            
         ],
         "background_images":[
            
         ],
         "related_ids":[
            "suplaplus"
         ],
         "always_show":true
      },
      {
         "id":"125",
         "name":"Supla+ original podcast (paid)",
         "description":"",
         "images":{
            "size4":"https:\/\/images.example\/sites\/default\/files\/styles\/0_size4\/public\/icons\/icon-suplaplus-suplaoriginal.png?itok=XmH8oSgE",
            "size3":"https:\/\/images.example\/sites\/default\/files\/styles\/0_size3\/public\/icons\/icon-suplaplus-suplaoriginal.png?itok=23OyBpzd",
            "size2":"https:\/\/images.example\/sites\/default\/files\/styles\/0_size2\/public\/icons\/icon-suplaplus-suplaoriginal.png?itok=CAldVcBt",
            "size1":"https:\/\/images.example\/sites\/default\/files\/styles\/0_size1\/public\/icons\/icon-suplaplus-suplaoriginal.png?itok=qhxq5U7a",
            "original":"https:\/\/images.example\/sites\/default\/files\/icons\/icon-suplaplus-suplaoriginal.png"
         },
         "combo_images":[
            
         ],
         "additional_images":[
            
         ],
         "background_images":[
            
         ],
         "related_ids":[
            "suplaplussuplaoriginal"
         ],
         "always_show":true
      }
   ]
}""",
                    responseType
                )

                else -> gson.fromJson(
                    """{
"icons": [
{
"id": "40",
"name": "Fox",
"description": "",
"images": {
"size4": "https://images.example/sites/default/files/styles/0_size4/public/icons/icon-fox2.png?itok=_JpnqQ-F",
"size3": "https://images.example/sites/default/files/styles/0_size3/public/icons/icon-fox2.png?itok=Hh_5I17K",
"size2": "https://images.example/sites/default/files/styles/0_size2/public/icons/icon-fox2.png?itok=urQonMkC",
"size1": "https://images.example/sites/default/files/styles/0_size1/public/icons/icon-fox2.png?itok=qW6DguPA"
},
"related_ids": [
"fox"
],
"always_show": true
},
{
"id": "41",
"name": "MTV",
"description": "",
"images": {
"size4": "https://images.example/sites/default/files/styles/0_size4/public/icons/icon-mtv.png?itok=HgCvV0tq",
"size3": "https://images.example/sites/default/files/styles/0_size3/public/icons/icon-mtv.png?itok=yZumtcYc",
"size2": "https://images.example/sites/default/files/styles/0_size2/public/icons/icon-mtv.png?itok=dgV6cJb7",
"size1": "https://images.example/sites/default/files/styles/0_size1/public/icons/icon-mtv.png?itok=AsK-Thon"
},
"related_ids": [
"musictv"
],
"always_show": true
},
{
"id": "42",
"name": "National Geographic",
"description": "",
"images": {
"size4": "https://images.example/sites/default/files/styles/0_size4/public/icons/icon-nat-geov2.png?itok=PXVimgrH",
"size3": "https://images.example/sites/default/files/styles/0_size3/public/icons/icon-nat-geov2.png?itok=KcJGL0ZY",
"size2": "https://images.example/sites/default/files/styles/0_size2/public/icons/icon-nat-geov2.png?itok=g6k4KD_Q",
"size1": "https://images.example/sites/default/files/styles/0_size1/public/icons/icon-nat-geov2.png?itok=S_KV7knj"
},
"related_ids": [
"natgeo"
],
"always_show": true
},
{
"id": "43",
"name": "Paramount+",
"description": "",
"images": {
"size4": "https://images.example/sites/default/files/styles/0_size4/public/icons/icon-paramountplus.png?itok=huSaoakf",
"size3": "https://images.example/sites/default/files/styles/0_size3/public/icons/icon-paramountplus.png?itok=qYNfnamu",
"size2": "https://images.example/sites/default/files/styles/0_size2/public/icons/icon-paramountplus.png?itok=ETsAwMI0",
"size1": "https://images.example/sites/default/files/styles/0_size1/public/icons/icon-paramountplus.png?itok=Bo9Ck3dh"
},
"related_ids": [
"3584430",
"paramountplus"
],
"always_show": true
},
{
"id": "44",
"name": "Ruutu+",
"description": "",
"images": {
"size4": "https://images.example/sites/default/files/styles/0_size4/public/icons/icon-ruutuplus.png?itok=i9z1M5X2",
"size3": "https://images.example/sites/default/files/styles/0_size3/public/icons/icon-ruutuplus.png?itok=37R4pBYc",
"size2": "https://images.example/sites/default/files/styles/0_size2/public/icons/icon-ruutuplus.png?itok=M-T8nBmG",
"size1": "https://images.example/sites/default/files/styles/0_size1/public/icons/icon-ruutuplus.png?itok=-j4oCb5J"
},
"related_ids": [
"744162",
"cirkus"
],
"always_show": false
},
{
"id": "48",
"name": "Ruutu+ Urheilu",
"description": "",
"images": {
"size4": "https://images.example/sites/default/files/styles/0_size4/public/icons/icon-ruutuplus_0.png?itok=NLxcDW5b",
"size3": "https://images.example/sites/default/files/styles/0_size3/public/icons/icon-ruutuplus_0.png?itok=ML8yNIBs",
"size2": "https://images.example/sites/default/files/styles/0_size2/public/icons/icon-ruutuplus_0.png?itok=E85fNkAz",
"size1": "https://images.example/sites/default/files/styles/0_size1/public/icons/icon-ruutuplus_0.png?itok=cD2IrWl-"
},
"related_ids": [
"3062072"
],
"always_show": true
},
{
"id": "47",
"name": "Supla+",
"description": "",
"images": {
"size4": "https://images.example/sites/default/files/styles/0_size4/public/icons/icon-suplaplus.png?itok=TSphoSul",
"size3": "https://images.example/sites/default/files/styles/0_size3/public/icons/icon-suplaplus.png?itok=jD5g0eU5",
"size2": "https://images.example/sites/default/files/styles/0_size2/public/icons/icon-suplaplus.png?itok=XLsNnptm",
"size1": "https://images.example/sites/default/files/styles/0_size1/public/icons/icon-suplaplus.png?itok=NMF9D01Q"
},
"related_ids": [
"suplaplus"
],
"always_show": true
},
{
"id": "45",
"name": "Viasat World",
"description": "",
"images": {
"size4": "https://images.example/sites/default/files/styles/0_size4/public/icons/icon-viasatworld.png?itok=nge2qauS",
"size3": "https://images.example/sites/default/files/styles/0_size3/public/icons/icon-viasatworld.png?itok=kOIpPmF5",
"size2": "https://images.example/sites/default/files/styles/0_size2/public/icons/icon-viasatworld.png?itok=B-eJw8H-",
"size1": "https://images.example/sites/default/files/styles/0_size1/public/icons/icon-viasatworld.png?itok=Y39ueGew"
},
"related_ids": [
"3339550",
"viasatworld"
],
"always_show": true
},
{
"id": "46",
"name": "Yogaia",
"description": "",
"images": {
"size4": "https://images.example/sites/default/files/styles/0_size4/public/icons/icon-yogaia.png?itok=aMWvP4SM",
"size3": "https://images.example/sites/default/files/styles/0_size3/public/icons/icon-yogaia.png?itok=HLesxWkd",
"size2": "https://images.example/sites/default/files/styles/0_size2/public/icons/icon-yogaia.png?itok=gwFhUKNn",
"size1": "https://images.example/sites/default/files/styles/0_size1/public/icons/icon-yogaia.png?itok=LZLuwLv_"
},
"related_ids": [
"3472592",
"yogaia"
],
"always_show": true
}
]
}""",
                    responseType
                )
            }
        } catch (e: Throwable) {
            // Returns a LogoResponse built from an empty list rather than null, so callers still
            // receive a response when the bundled text cannot be parsed.
            LogoResponse(listOf())
        }
    }

    /**
     * There is one slot, keyed logoResponse, so each call overwrites the response stored before
     * it.
     */
    fun cacheLogos(logos: LogoResponse) {
        // Serialized with the same Gson used for reading, so the field names written here match
        // what getCachedLogos parses back.
        val gsonLogos = gson.toJson(logos)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getCachedLogos call right after sees the new value before the write finishes.
        prefs.edit().putString("logoResponse", gsonLogos).apply()
    }

    /**
     * Reads only local storage; fresh data appears here only after cacheLogos has stored it.
     */
    fun getCachedLogos(): LogoResponse {
        // When nothing has been stored yet, the empty-string default is what reaches the parser
        // below.
        val gsonLogos = prefs.getString("logoResponse", "")
        // Text written by cacheLogos parses back to the saved response; truncated or malformed
        // text throws and falls through to the default list.
        return try {
            gson.fromJson(
                gsonLogos,
                responseType
            )
        } catch (e: Exception) {
            // Only Exceptions reach here; the defaults are rebuilt from the bundled text on each
            // such call and are never written back to the cache.
            getDefaultLogos()
        }
    }

    /**
     * Subclassing TypeToken captures LogoResponse as a runtime Type, which responseType reads from
     * a fresh instance once per repository.
     */
    class LogoTypeToken : TypeToken<LogoResponse>()
}
