/*
 * Holds the six keys the app needs for its backends, read by name from api-keys.properties through
 * PropertiesReader. fromProduction and fromStaging read the same file but use prod- or
 * staging-prefixed names for the first five keys.
 */
package app.analytics

import android.content.Context
import app.backend.BackendProfiles

class ApiKeys(
    val OCP_USER_APIM_SUB_KEY: String,
    val AZURE_CLIENT_ID: String,
    val GOOGLE_ID: String,
    val DEALER_ID: String,
    val OPAL_ID: String,
    val OVP_AUTH_APIKEY: String
) {

    companion object Factory {

        fun fromProduction(context: Context, loginApisEnv: String): ApiKeys =
            context.applicationContext
                .let { app ->
                    PropertiesReader.loadProperties("api-keys.properties", app)
                }.let { props ->
                    ApiKeys(
                        props.getProperty("prodOCPApimKey"),
                        props.getProperty("prodAzureClientId"),
                        props.getProperty("prodGoogleId"),
                        props.getProperty("prodDealerClientId"),
                        props.getProperty("prodOpalClientId"),
                        props.getProperty(keyNameForEnv(loginApisEnv))
                    )
                }

        fun fromStaging(context: Context, loginApisEnv: String): ApiKeys =
            context.applicationContext
                .let { app ->
                    PropertiesReader.loadProperties("api-keys.properties", app)
                }.let { props ->
                    ApiKeys(
                        props.getProperty("stagingOCPApimKey"),
                        props.getProperty("stagingAzureClientId"),
                        props.getProperty("stagingGoogleId"),
                        props.getProperty("stagingDealerClientId"),
                        props.getProperty("stagingOpalClientId"),
                        props.getProperty(keyNameForEnv(loginApisEnv))
                    )
                }

        /**
         * Chooses the OVP_AUTH_APIKEY property from loginApisEnv alone, whichever factory is
         * called. For example, fromStaging with the Production string still gets
         * prodAuthApiApikey, and any string matching neither environment's toString() falls back
         * to devAuthApiApikey.
         */
        private fun keyNameForEnv(loginApisEnv: String) = when (loginApisEnv) {
            BackendProfiles.Environment.Production.toString() -> "prodAuthApiApikey"
            BackendProfiles.Environment.Staging.toString() -> "stagingAuthApiApikey"
            else -> "devAuthApiApikey"
        }
    }
}
