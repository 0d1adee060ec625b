package fi.pridarel.paywall2

import android.widget.Toast
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.LinkResolverDef
import io.noties.markwon.MarkwonConfiguration

/** Paywall links: a web address opens as usual, any other destination is tooltip text shown on tap. */
class TooltipLinkPlugin : AbstractMarkwonPlugin() {
    override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
        builder.linkResolver { view, link ->
            if (link.startsWith("http")) LinkResolverDef().resolve(view, link)
            else Toast.makeText(view.context, link, Toast.LENGTH_LONG).show()
        }
    }
}
