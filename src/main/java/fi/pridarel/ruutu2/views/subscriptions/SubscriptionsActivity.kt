/*
 * Hosts the subscriptions screen as Compose content. The top bar shows the shared title and a back
 * arrow, and the body receives the latest page state emitted by the view model's stream.
 */
package fi.pridarel.ruutu2.views.subscriptions

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.ui.theme.AppTheme

class SubscriptionsActivity : BaseActivity() {

    /**
     * Obtained through the activity's ViewModel provider, so the same instance is kept across
     * configuration changes of this activity.
     */
    private val viewModel: SubscriptionsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Collects the stream as Compose state. The value stays null until the first page
            // state arrives, so SubscriptionsPage is rendered with null before any result.
            val subscriptionsPageData =
                viewModel.observeSubscriptions().subscribeAsState(initial = null)

            AppTheme {
                // The back arrow calls onBackPressed, so it behaves like the system back action.
                Scaffold(topBar = {
                    TopAppBar(title = SubscriptionsComposables.titleComposable,
                        navigationIcon = {
                            IconButton(onClick = { onBackPressed() }) {
                                Icon(
                                    imageVector = Icons.Default.ArrowBack,
                                    contentDescription = getString(R.string.back_icon_description)
                                )
                            }
                        },
                        backgroundColor = MaterialTheme.colors.primaryVariant)
                }) { paddingValues ->
                    SubscriptionsPage(modifier = Modifier.padding(paddingValues),
                        subscriptionsPageData = subscriptionsPageData.value)
                }
            }
        }
    }
}
