/*
 * Keeps a logo catalogue as a LogoResponse, with a copy cached as JSON in app-private shared
 * preferences and a fallback catalogue written into the code. Callers store a response through
 * saveLogos, which serializes it with the injected Gson and writes it under one key.
 * loadCachedLogos reads that key back and parses it with the same Type token. When nothing has
 * been saved or the saved text cannot be parsed, the read falls back to one of two literal JSON
 * catalogues, chosen by the constructor flag; if that parse also fails, the result is a response
 * with an empty list. No call order is needed: reading before any save yields the built-in
 * catalogue, and since nothing read is written back, the stored copy changes only through
 * saveLogos.
 */
package fi.pridarel.core.logo

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import fi.telbetra.network.logo.LogoResponse
import java.lang.reflect.Type

/**
 * Repository for accessing logos.
 */
class LogoResponseRepository(
    context: Context,
    private val GSON: Gson,
    private val useAlternateLogos: Boolean
) {
    /**
     * The preferences file name and the "logoResponse" key used below together locate the cached
     * value. Changing either makes logos saved earlier unreachable, so reads fall back to the
     * built-in set until the next save. MODE_PRIVATE limits the file to this app.
     */
    private val preferences: SharedPreferences =
        context.getSharedPreferences("logoApi", Context.MODE_PRIVATE)

    /**
     * The Type comes from an anonymous TypeToken subclass and is shared by both parse paths, so
     * cached and built-in JSON become LogoResponse in the same way. fromJson(String, Type) does
     * not check the result type itself, so the explicit type argument on each call is what fixes
     * it.
     */
    private val type: Type = object : TypeToken<LogoResponse>() {}.type

    /**
     * Parses the logos bundled as JSON. Falls back to an empty response if parsing fails.
     */
    private fun loadBundledLogos(): LogoResponse {
        // The flag picks one of two fixed catalogues on every call, because nothing here keeps the
        // parsed result. The alternate text holds three entries and writes each slash as the JSON
        // escape \/, which a JSON parser reads back as a plain slash. Each of its entries also
        // adds an "original" image and three empty image arrays. The default text holds nine
        // entries with four image sizes each and none of those arrays. Both texts have an entry
        // with id "47" that points at different image files. In the default set, only the entry
        // with id "44" has always_show false. An entry's related_ids may list several values, such
        // as a number-like string next to a word.
        val response = if (useAlternateLogos) {
            "{\n" +
                    "   \"icons\":[\n" +
                    "      {\n" +
                    "         \"id\":\"126\",\n" +
                    "         \"name\":\"Supla original podcast\",\n" +
                    "         \"description\":\"\",\n" +
                    "         \"images\":{\n" +
                    "            \"size4\":\"https:\\/\\/cms.example\\/sites\\/default\\/files\\/styles\\/0_size4\\/public\\/icons\\/icon-suplaoriginal.png?itok=rseEX4Hc\",\n" +
                    "            \"size3\":\"https:\\/\\/cms.example\\/sites\\/default\\/files\\/styles\\/0_size3\\/public\\/icons\\/icon-suplaoriginal.png?itok=KRKHDrvV\",\n" +
                    "            \"size2\":\"https:\\/\\/cms.example\\/sites\\/default\\/files\\/styles\\/0_size2\\/public\\/icons\\/icon-suplaoriginal.png?itok=Rlu0uL8p\",\n" +
                    "            \"size1\":\"https:\\/\\/cms.example\\/sites\\/default\\/files\\/styles\\/0_size1\\/public\\/icons\\/icon-suplaoriginal.png?itok=4bASGPky\",\n" +
                    "            \"original\":\"https:\\/\\/cms.example\\/sites\\/default\\/files\\/icons\\/icon-suplaoriginal.png\"\n" +
                    "         },\n" +
                    "         \"combo_images\":[\n\n" +
                    "         ],\n" +
                    "         \"additional_images\":[\n\n" +
                    "         ],\n" +
                    "         \"background_images\":[\n\n" +
                    "         ],\n" +
                    "         \"related_ids\":[\n" +
                    "            \"suplaoriginal\"\n" +
                    "         ],\n" +
                    "         \"always_show\":true\n" +
                    "      },\n" +
                    "      {\n" +
                    "         \"id\":\"47\",\n" +
                    "         \"name\":\"Supla+\",\n" +
                    "         \"description\":\"\",\n" +
                    "         \"images\":{\n" +
                    "            \"size4\":\"https:\\/\\/cms.example\\/sites\\/default\\/files\\/styles\\/0_size4\\/public\\/icons\\/icon-suplaplus_0.png?itok=10ZtDvqB\",\n" +
                    "            \"size3\":\"https:\\/\\/cms.example\\/sites\\/default\\/files\\/styles\\/0_size3\\/public\\/icons\\/icon-suplaplus_0.png?itok=3ifeK3Yk\",\n" +
                    "            \"size2\":\"https:\\/\\/cms.example\\/sites\\/default\\/files\\/styles\\/0_size2\\/public\\/icons\\/icon-suplaplus_0.png?itok=7S55YSr3\",\n" +
                    "            \"size1\":\"https:\\/\\/cms.example\\/sites\\/default\\/files\\/styles\\/0_size1\\/public\\/icons\\/icon-suplaplus_0.png?itok=C60368Rz\",\n" +
                    "            \"original\":\"https:\\/\\/cms.example\\/sites\\/default\\/files\\/icons\\/icon-suplaplus_0.png\"\n" +
                    "         },\n" +
                    "         \"combo_images\":[\n\n" +
                    "         ],\n" +
                    "         \"additional_images\":[\n\n" +
                    "         ],\n" +
                    "         \"background_images\":[\n\n" +
                    "         ],\n" +
                    "         \"related_ids\":[\n" +
                    "            \"suplaplus\"\n" +
                    "         ],\n" +
                    "         \"always_show\":true\n" +
                    "      },\n" +
                    "      {\n" +
                    "         \"id\":\"125\",\n" +
                    "         \"name\":\"Supla+ original podcast (paid)\",\n" +
                    "         \"description\":\"\",\n" +
                    "         \"images\":{\n" +
                    "            \"size4\":\"https:\\/\\/cms.example\\/sites\\/default\\/files\\/styles\\/0_size4\\/public\\/icons\\/icon-suplaplus-suplaoriginal.png?itok=XmH8oSgE\",\n" +
                    "            \"size3\":\"https:\\/\\/cms.example\\/sites\\/default\\/files\\/styles\\/0_size3\\/public\\/icons\\/icon-suplaplus-suplaoriginal.png?itok=23OyBpzd\",\n" +
                    "            \"size2\":\"https:\\/\\/cms.example\\/sites\\/default\\/files\\/styles\\/0_size2\\/public\\/icons\\/icon-suplaplus-suplaoriginal.png?itok=CAldVcBt\",\n" +
                    "            \"size1\":\"https:\\/\\/cms.example\\/sites\\/default\\/files\\/styles\\/0_size1\\/public\\/icons\\/icon-suplaplus-suplaoriginal.png?itok=qhxq5U7a\",\n" +
                    "            \"original\":\"https:\\/\\/cms.example\\/sites\\/default\\/files\\/icons\\/icon-suplaplus-suplaoriginal.png\"\n" +
                    "         },\n" +
                    "         \"combo_images\":[\n\n" +
                    "         ],\n" +
                    "         \"additional_images\":[\n\n" +
                    "         ],\n" +
                    "         \"background_images\":[\n\n" +
                    "         ],\n" +
                    "         \"related_ids\":[\n" +
                    "            \"suplaplussuplaoriginal\"\n" +
                    "         ],\n" +
                    "         \"always_show\":true\n" +
                    "      }\n" +
                    "   ]\n" +
                    "}"
        } else {
            "{\n" +
                    "\"icons\": [\n" +
                    "{\n" +
                    "\"id\": \"40\",\n" +
                    "\"name\": \"Fox\",\n" +
                    "\"description\": \"\",\n" +
                    "\"images\": {\n" +
                    "\"size4\": \"https://cms.example/sites/default/files/styles/0_size4/public/icons/icon-fox2.png?itok=_JpnqQ-F\",\n" +
                    "\"size3\": \"https://cms.example/sites/default/files/styles/0_size3/public/icons/icon-fox2.png?itok=Hh_5I17K\",\n" +
                    "\"size2\": \"https://cms.example/sites/default/files/styles/0_size2/public/icons/icon-fox2.png?itok=urQonMkC\",\n" +
                    "\"size1\": \"https://cms.example/sites/default/files/styles/0_size1/public/icons/icon-fox2.png?itok=qW6DguPA\"\n" +
                    "},\n" +
                    "\"related_ids\": [\n" +
                    "\"fox\"\n" +
                    "],\n" +
                    "\"always_show\": true\n" +
                    "},\n" +
                    "{\n" +
                    "\"id\": \"41\",\n" +
                    "\"name\": \"MTV\",\n" +
                    "\"description\": \"\",\n" +
                    "\"images\": {\n" +
                    "\"size4\": \"https://cms.example/sites/default/files/styles/0_size4/public/icons/icon-mtv.png?itok=HgCvV0tq\",\n" +
                    "\"size3\": \"https://cms.example/sites/default/files/styles/0_size3/public/icons/icon-mtv.png?itok=yZumtcYc\",\n" +
                    "\"size2\": \"https://cms.example/sites/default/files/styles/0_size2/public/icons/icon-mtv.png?itok=dgV6cJb7\",\n" +
                    "\"size1\": \"https://cms.example/sites/default/files/styles/0_size1/public/icons/icon-mtv.png?itok=AsK-Thon\"\n" +
                    "},\n" +
                    "\"related_ids\": [\n" +
                    "\"musictv\"\n" +
                    "],\n" +
                    "\"always_show\": true\n" +
                    "},\n" +
                    "{\n" +
                    "\"id\": \"42\",\n" +
                    "\"name\": \"National Geographic\",\n" +
                    "\"description\": \"\",\n" +
                    "\"images\": {\n" +
                    "\"size4\": \"https://cms.example/sites/default/files/styles/0_size4/public/icons/icon-nat-geov2.png?itok=PXVimgrH\",\n" +
                    "\"size3\": \"https://cms.example/sites/default/files/styles/0_size3/public/icons/icon-nat-geov2.png?itok=KcJGL0ZY\",\n" +
                    "\"size2\": \"https://cms.example/sites/default/files/styles/0_size2/public/icons/icon-nat-geov2.png?itok=g6k4KD_Q\",\n" +
                    "\"size1\": \"https://cms.example/sites/default/files/styles/0_size1/public/icons/icon-nat-geov2.png?itok=S_KV7knj\"\n" +
                    "},\n" +
                    "\"related_ids\": [\n" +
                    "\"natgeo\"\n" +
                    "],\n" +
                    "\"always_show\": true\n" +
                    "},\n" +
                    "{\n" +
                    "\"id\": \"43\",\n" +
                    "\"name\": \"Paramount+\",\n" +
                    "\"description\": \"\",\n" +
                    "\"images\": {\n" +
                    "\"size4\": \"https://cms.example/sites/default/files/styles/0_size4/public/icons/icon-paramountplus.png?itok=huSaoakf\",\n" +
                    "\"size3\": \"https://cms.example/sites/default/files/styles/0_size3/public/icons/icon-paramountplus.png?itok=qYNfnamu\",\n" +
                    "\"size2\": \"https://cms.example/sites/default/files/styles/0_size2/public/icons/icon-paramountplus.png?itok=ETsAwMI0\",\n" +
                    "\"size1\": \"https://cms.example/sites/default/files/styles/0_size1/public/icons/icon-paramountplus.png?itok=Bo9Ck3dh\"\n" +
                    "},\n" +
                    "\"related_ids\": [\n" +
                    "\"3584430\",\n" +
                    "\"paramountplus\"\n" +
                    "],\n" +
                    "\"always_show\": true\n" +
                    "},\n" +
                    "{\n" +
                    "\"id\": \"44\",\n" +
                    "\"name\": \"Ruutu+\",\n" +
                    "\"description\": \"\",\n" +
                    "\"images\": {\n" +
                    "\"size4\": \"https://cms.example/sites/default/files/styles/0_size4/public/icons/icon-ruutuplus.png?itok=i9z1M5X2\",\n" +
                    "\"size3\": \"https://cms.example/sites/default/files/styles/0_size3/public/icons/icon-ruutuplus.png?itok=37R4pBYc\",\n" +
                    "\"size2\": \"https://cms.example/sites/default/files/styles/0_size2/public/icons/icon-ruutuplus.png?itok=M-T8nBmG\",\n" +
                    "\"size1\": \"https://cms.example/sites/default/files/styles/0_size1/public/icons/icon-ruutuplus.png?itok=-j4oCb5J\"\n" +
                    "},\n" +
                    "\"related_ids\": [\n" +
                    "\"744162\",\n" +
                    "\"cirkus\"\n" +
                    "],\n" +
                    "\"always_show\": false\n" +
                    "},\n" +
                    "{\n" +
                    "\"id\": \"48\",\n" +
                    "\"name\": \"Ruutu+ Urheilu\",\n" +
                    "\"description\": \"\",\n" +
                    "\"images\": {\n" +
                    "\"size4\": \"https://cms.example/sites/default/files/styles/0_size4/public/icons/icon-ruutuplus_0.png?itok=NLxcDW5b\",\n" +
                    "\"size3\": \"https://cms.example/sites/default/files/styles/0_size3/public/icons/icon-ruutuplus_0.png?itok=ML8yNIBs\",\n" +
                    "\"size2\": \"https://cms.example/sites/default/files/styles/0_size2/public/icons/icon-ruutuplus_0.png?itok=E85fNkAz\",\n" +
                    "\"size1\": \"https://cms.example/sites/default/files/styles/0_size1/public/icons/icon-ruutuplus_0.png?itok=cD2IrWl-\"\n" +
                    "},\n" +
                    "\"related_ids\": [\n" +
                    "\"3062072\"\n" +
                    "],\n" +
                    "\"always_show\": true\n" +
                    "},\n" +
                    "{\n" +
                    "\"id\": \"47\",\n" +
                    "\"name\": \"Supla+\",\n" +
                    "\"description\": \"\",\n" +
                    "\"images\": {\n" +
                    "\"size4\": \"https://cms.example/sites/default/files/styles/0_size4/public/icons/icon-suplaplus.png?itok=TSphoSul\",\n" +
                    "\"size3\": \"https://cms.example/sites/default/files/styles/0_size3/public/icons/icon-suplaplus.png?itok=jD5g0eU5\",\n" +
                    "\"size2\": \"https://cms.example/sites/default/files/styles/0_size2/public/icons/icon-suplaplus.png?itok=XLsNnptm\",\n" +
                    "\"size1\": \"https://cms.example/sites/default/files/styles/0_size1/public/icons/icon-suplaplus.png?itok=NMF9D01Q\"\n" +
                    "},\n" +
                    "\"related_ids\": [\n" +
                    "\"suplaplus\"\n" +
                    "],\n" +
                    "\"always_show\": true\n" +
                    "},\n" +
                    "{\n" +
                    "\"id\": \"45\",\n" +
                    "\"name\": \"Viasat World\",\n" +
                    "\"description\": \"\",\n" +
                    "\"images\": {\n" +
                    "\"size4\": \"https://cms.example/sites/default/files/styles/0_size4/public/icons/icon-viasatworld.png?itok=nge2qauS\",\n" +
                    "\"size3\": \"https://cms.example/sites/default/files/styles/0_size3/public/icons/icon-viasatworld.png?itok=kOIpPmF5\",\n" +
                    "\"size2\": \"https://cms.example/sites/default/files/styles/0_size2/public/icons/icon-viasatworld.png?itok=B-eJw8H-\",\n" +
                    "\"size1\": \"https://cms.example/sites/default/files/styles/0_size1/public/icons/icon-viasatworld.png?itok=Y39ueGew\"\n" +
                    "},\n" +
                    "\"related_ids\": [\n" +
                    "\"3339550\",\n" +
                    "\"viasatworld\"\n" +
                    "],\n" +
                    "\"always_show\": true\n" +
                    "},\n" +
                    "{\n" +
                    "\"id\": \"46\",\n" +
                    "\"name\": \"Yogaia\",\n" +
                    "\"description\": \"\",\n" +
                    "\"images\": {\n" +
                    "\"size4\": \"https://cms.example/sites/default/files/styles/0_size4/public/icons/icon-yogaia.png?itok=aMWvP4SM\",\n" +
                    "\"size3\": \"https://cms.example/sites/default/files/styles/0_size3/public/icons/icon-yogaia.png?itok=HLesxWkd\",\n" +
                    "\"size2\": \"https://cms.example/sites/default/files/styles/0_size2/public/icons/icon-yogaia.png?itok=gwFhUKNn\",\n" +
                    "\"size1\": \"https://cms.example/sites/default/files/styles/0_size1/public/icons/icon-yogaia.png?itok=LZLuwLv_\"\n" +
                    "},\n" +
                    "\"related_ids\": [\n" +
                    "\"3472592\",\n" +
                    "\"yogaia\"\n" +
                    "],\n" +
                    "\"always_show\": true\n" +
                    "}\n" +
                    "]\n" +
                    "}"

        }
        // Any throwable from parsing turns into LogoResponse(emptyList()), including the
        // NullPointerException that !! raises if Gson yields null, so a parse failure never
        // escapes this method. Because both texts are constants, the result for a given flag is
        // the same on every call. An edit that breaks either literal's JSON shows up only as an
        // empty logo list, not as an error, so changes to these strings need checking by hand.
        return runCatching { GSON.fromJson<LogoResponse>(response, type)!! }.getOrDefault(LogoResponse(emptyList()))
    }

    /**
     * Saves the [logos] to local storage.
     */
    fun saveLogos(logos: LogoResponse) {
        // The resulting string is what loadCachedLogos later parses with this same Gson instance.
        // Any change in how that instance maps LogoResponse therefore affects both saving and
        // reading, and text saved under an older mapping may stop parsing and trigger the
        // fallback.
        val json = GSON.toJson(logos)
        // The new value replaces whatever was stored under the key before; old and new entries are
        // not merged. apply() updates the in-memory preferences at once and writes to disk in the
        // background, so a loadCachedLogos call right after this sees the new value in the same
        // process. It does not report whether the disk write succeeded.
        preferences.edit().putString("logoResponse", json).apply()
    }

    /**
     * Loads previously cached logos from [saveLogos].
     * If nothing is cached or the cached data can't be parsed, then it will read them from
     * [loadBundledLogos].
     */
    fun loadCachedLogos(): LogoResponse {
        // The default value is returned only when nothing has been saved under the key, and
        // saveLogos is the only method here that writes that key.
        val json = preferences.getString("logoResponse", "")
        // The try is used as an expression, so the parsed response or the fallback from the catch
        // becomes the return value directly.
        return try {
            // Gson throws if the stored text is not valid JSON or does not match LogoResponse, and
            // !! throws NullPointerException if the parse yields null. Both cases end in the catch
            // below, so whenever this method returns, the caller gets a non-null LogoResponse.
            GSON.fromJson<LogoResponse>(json, type)!!
        } catch (e: Exception) {
            // Only Exception subclasses are caught here, while the bundled parse inside
            // loadBundledLogos catches every throwable. The fallback is returned but not saved.
            // Each later call therefore parses the stored text again and, while it stays unusable,
            // rebuilds the built-in catalogue each time. The unusable value stays in preferences
            // until saveLogos overwrites it.
            loadBundledLogos()
        }
    }
}
