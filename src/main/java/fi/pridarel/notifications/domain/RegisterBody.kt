/*
 * Gathers the user, device, push token, platform and analytics context needed to register a
 * device.
 */
package fi.pridarel.notifications.domain

import androidx.annotation.Keep

/**
 * Every property is non-null, so callers must supply each one, including analytics_context.
 */
@Keep
data class RegisterBody(val user_id: String,
                        val token: String,
                        val profile: String,
                        val device_id: String,
                        val platform: String,
                        val id_type: String,
                        val consumer_service: String,
                        val analytics_context: AnalyticsContext)
