/*
 * Holds the domain names list, which stays empty when the JSON key is absent.
 */
package unnamed

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

@Keep
data class RichieConfig(
    @c_2("domain_names")
    val domainNames: List<String> = emptyList()
)
