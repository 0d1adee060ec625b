/*
 * Creates and shows the app's alert dialogs and one bottom sheet, mostly through
 * AlertDialog.Builder on a context themed by createDialogThemeContext. Public functions wire
 * buttons and listeners to small private handlers that run the caller's action, such as a
 * callback, opening a store or account page, or finishing an activity. showVideoContentDialog may
 * first load a paid-rights logo with Glide, then builds a styled message through buildEpisodeText
 * or buildVideoText, and both of these end in buildRightsText.
 */
package app.dialogs

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AlignmentSpan
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.DialogTitle
import app.browsing.paidRightsLogoUrl
import app.consent.Hashing
import app.video.Programme
import app.video.VideoItem
import app.video.VideoItem2
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.thirdpresence.ruutu.R
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.views.capi.nav.ErrorDialog
import androidx.appcompat.view.ContextThemeWrapper as d_2
import com.bumptech.glide.request.target.SimpleTarget as g_2
import com.bumptech.glide.request.transition.Transition

/**
 * Matches the shape of a click listener; only the supplied action runs, and the dialog and button
 * index are ignored.
 */
private fun invokePositiveCallback(positiveBtnClick: () -> Unit, di: DialogInterface, i: Int) {
    positiveBtnClick.invoke()
}

fun showPlaybackError(context: Context, errorCode: ErrorDialog.ErrorCode) {
    // Maps a playback error to a string: VIDEO_NOT_FOUND gets the not-found text and
    // PLAYER_CANNOT_BE_OPENED gets the generic unknown-error text, while any other code returns
    // without showing anything.
    val message = when (errorCode) {
        ErrorDialog.ErrorCode.VIDEO_NOT_FOUND -> context.getString(R.string.error_video_not_found_yet)
        ErrorDialog.ErrorCode.PLAYER_CANNOT_BE_OPENED -> context.getString(R.string.error_unknown)
        else -> return
    }

    // The error text goes into the title slot of showTitledMessage with an empty message, so the
    // dialog body is that text followed by two line breaks.
    showTitledMessage(context, "", message)
}

/**
 * The callback runs on every dismissal, whether from the close button, back or a touch outside; a
 * null callback is skipped.
 */
fun showMessageWithCallback(context: Context, message: String, callback: (() -> Unit)?) {
    AlertDialog.Builder(createDialogThemeContext(context))
            .setMessage(message)
            .setPositiveButton(R.string.close_dialog, null)
            .setOnDismissListener { invokeDismissCallback(callback, it) }
            .show()
}

/**
 * No real title is set: the title and message are joined into one body, separated by a blank line.
 */
fun showTitledMessage(context: Context, message: String, title: String) {
    AlertDialog.Builder(createDialogThemeContext(context))
            .setMessage("$title\n\n$message")
            .setPositiveButton(R.string.close_dialog, null)
            .show()
}

private fun invokeDismissCallback(callback: (() -> Unit)?, di: DialogInterface) {
    callback?.invoke()
}

/**
 * The OK button opens the my_account_url string through Hashing.openUrl; the close button only
 * dismisses.
 */
fun showMyAccountDialog(context: Context) {
    AlertDialog.Builder(createDialogThemeContext(context))
            .setMessage(R.string.open_my_account_in_browser)
            .setPositiveButton(R.string.ok) { di, i -> openMyAccountInBrowser(context, di, i) }
            .setNegativeButton(R.string.close_dialog, null)
            .show()
}

private fun openMyAccountInBrowser(context: Context, di: DialogInterface, i: Int) {
    openMyAccountUrl(context)
}

/**
 * Shows a dialog with two buttons. These buttons allow moving to live position or content start.
 */
fun showContentStartDialog(context: Context, onClickContentStart: () -> Unit, onClickLive: () -> Unit) {
    val view = View.inflate(context, R.layout.jump_to_content_start_dialog_view, null)
    // Not cancelable, so back and outside touches do nothing and the user must pick one of the two
    // buttons.
    val dialog = AlertDialog.Builder(createDialogThemeContext(context))
            .setView(view)
            .setCancelable(false)
            .create()

    // The layout must contain views with the ids content_start and live, or the listener setup
    // fails on a null view.
    view.findViewById<View>(R.id.content_start).setOnClickListener { onContentStartClicked(dialog, onClickContentStart, it) }
    view.findViewById<View>(R.id.live).setOnClickListener { onLiveClicked(dialog, onClickLive, it) }

    dialog.show()
}

private fun onContentStartClicked(dialog: AlertDialog, onClickContentStart: () -> Unit, view: View) {
    dialog.dismiss()
    onClickContentStart()
}

private fun onLiveClicked(dialog: AlertDialog, onClickLive: () -> Unit, view: View) {
    dialog.dismiss()
    onClickLive()
}

/**
 * When finish is true the activity is finished on any dismissal, including after the update button
 * has started the store page.
 */
fun showUpdateDialog(activity: Activity, message: String, finish: Boolean) {
    AlertDialog.Builder(createDialogThemeContext(activity))
            .setMessage(message)
            .setNegativeButton(R.string.close_dialog, null)
            .setPositiveButton(R.string.update) { di, i -> openStore(activity, di, i) }
            .setOnDismissListener { finishOnDismiss(finish, activity, it) }
            .show()
}

private fun openStore(activity: Activity, di: DialogInterface, i: Int) {
    openAppStorePage(activity)
}

private fun finishOnDismiss(finish: Boolean, activity: Activity, di: DialogInterface) {
    if (finish) {
        activity.finish()
    }
}

fun showLoggedInDialog(context: Context) {
    AlertDialog.Builder(createDialogThemeContext(context))
            .setTitle(R.string.register_you_are_logged_in_title)
            .setMessage(R.string.register_you_are_logged_in_body)
            .setPositiveButton(R.string.ok, null)
            .show()
}

/**
 * Tries the store app's market scheme first, and an ActivityNotFoundException falls back to the
 * web store page for the same package. The second startActivity is outside the try, so its failure
 * reaches the caller.
 */
fun openAppStorePage(activity: Activity) {
    val appPackageName = activity.packageName // getPackageName() from Context or Activity object
    try {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
    } catch (anfe: ActivityNotFoundException) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
    }
}

/**
 * Themes the context so that dialogs inflated from it are using our dialog vs normal ones.
 */
fun createDialogThemeContext(context: Context): Context {
    // Here is our basic theme applied...
    val themeApplicationContext = d_2(context, R.style.AppTheme)
    // ...and override it with RuutuStyle:TitledAlertDialog style.
    return d_2(themeApplicationContext, R.style.RuutuStyle_TitledAlertDialog)
}

/**
 * Builds the same two-layer theme as createDialogThemeContext inline: AppTheme first, then the
 * titled dialog style on top.
 */
fun showStreamNotStartedDialog(context: Context, title: String?) {
    val themedContext = d_2(context, R.style.AppTheme)
    val wrapperContext = d_2(themedContext, R.style.RuutuStyle_TitledAlertDialog)

    val dialog = AlertDialog.Builder(wrapperContext)
            .setTitle(title)
            .setMessage(R.string.player_error_stream_not_started)
            .setPositiveButton(R.string.close_dialog, null)
            .create()

    // The title view may be missing, so the lookup is nullable and the multi-line setting is
    // skipped in that case; when the view is found, a long title can wrap.
    val textView: TextView? = dialog.findViewById<DialogTitle>(com.stripe.android.R.id.alertTitle)

    textView?.setSingleLine(false)

    // Focusing waits for the show listener because the positive button is looked up on the shown
    // dialog.
    dialog.setOnShowListener { focusPositiveButton(dialog, it) }
    dialog.show()
}

/**
 * With a logo URL, the dialog opens only after Glide delivers the drawable; without one, it opens
 * at once with no logo. Programme types other than VideoItem and VideoItem2 produce no dialog on
 * either path.
 */
fun showVideoContentDialog(context: Context, videoContentItem: Programme) {
    paidRightsLogoUrl(videoContentItem)?.let { logoUrl ->
        Glide.with(context).load(logoUrl).into(object : g_2<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                // ImageSpan draws using the drawable's bounds, so they are set to its intrinsic
                // size before the text is built.
                resource.setBounds(0, 0, resource.intrinsicWidth, resource.intrinsicHeight)
                val builder: SpannableStringBuilder
                when (videoContentItem) {
                    is VideoItem -> builder = buildEpisodeText(context, videoContentItem, resource)
                    is VideoItem2 -> builder = buildVideoText(context, videoContentItem, resource)
                    else -> return
                }
                // Unlike createDialogThemeContext, only the titled dialog style is applied here,
                // without AppTheme underneath.
                val themedContext = d_2(context, R.style.RuutuStyle_TitledAlertDialog)
                AlertDialog.Builder(themedContext)
                        .setMessage(builder)
                        .setPositiveButton(R.string.close_dialog, null)
                        .show()
                        .getButton(DialogInterface.BUTTON_POSITIVE).requestFocus()
            }
        })
    } ?: run {
        // A null drawable makes buildRightsText leave out both the logo and the paid-rights text.
        val builder: SpannableStringBuilder
        when (videoContentItem) {
            is VideoItem -> builder = buildEpisodeText(context, videoContentItem, null)
            is VideoItem2 -> builder = buildVideoText(context, videoContentItem, null)
            else -> return
        }
        val themedContext = d_2(context, R.style.RuutuStyle_TitledAlertDialog)
        AlertDialog.Builder(themedContext)
                .setMessage(builder)
                .setPositiveButton(R.string.close_dialog, null)
                .show()
    }
}

/**
 * Making the button focusable in touch mode lets requestFocus take effect even when the user is
 * not navigating by keys.
 */
private fun focusPositiveButton(dialog: AlertDialog, di: DialogInterface) {
    val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
    button.isFocusable = true
    button.isFocusableInTouchMode = true
    button.requestFocus()
}

/**
 * Free rights fall back to the for_free_text string, and paid rights fall back to an empty string,
 * which buildRightsText treats as absent.
 */
private fun buildEpisodeText(context: Context, episodeItem: VideoItem, paidRightsDrawable: Drawable?): SpannableStringBuilder {
    val defaultFreeText = context.getString(R.string.for_free_text)
    val freeRights = episodeItem.getFreeRightsText(defaultFreeText)
    val paidRights = episodeItem.getPaidRightsText("")

    val episodeDisplayName = episodeItem.fullName

    // An episode counts as blocked only when it has valid rights yet is not playable.
    val isAccessDenied = episodeItem.hasValidRights() && !episodeItem.isPlayable

    return buildRightsText(context, paidRightsDrawable, freeRights, paidRights, episodeDisplayName, isAccessDenied)
}

/**
 * Produces either just the not-found error, or a styled name, a free-rights line, and a logo
 * followed by paid-rights text. Sections are appended in that order, so span offsets come from the
 * builder's current length.
 */
private fun buildRightsText(context: Context, paidRightsDrawable: Drawable?, freeRights: String, paidRights: String,
                            videoContentName: String, isNotPlayable: Boolean): SpannableStringBuilder {
    val builder = SpannableStringBuilder()

    // Blank strings count as no rights, so whitespace-only texts are skipped.
    val hasFreeRights = !freeRights.isBlank()
    val hasPaidRights = !paidRights.isBlank()

    if (isNotPlayable) {
        builder.append(context.getString(R.string.error_video_not_found_yet))
    } else {
        if (videoContentName.isNotEmpty()) {
            builder.append(videoContentName)
            // The name is the first text in the builder, so its spans run from 0 to its length;
            // for a four-character name they cover 0..4, and the two newlines follow outside them.
            builder.setSpan(StyleSpan(Typeface.BOLD), 0, videoContentName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(RelativeSizeSpan(1.25f), 0, videoContentName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, videoContentName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.append("\n\n")
        }

        if (hasFreeRights) {
            builder.append(freeRights)
            builder.append("\n")
        }

        // Paid rights appear only together with a loaded logo; without the drawable, the paid text
        // is dropped too.
        if (hasPaidRights && paidRightsDrawable != null) {
            val start = builder.length
            // Placeholder text that the image span draws the paid rights logo over
            builder.append("LOGO")
            // The span covers exactly the placeholder: with name "Ep 1" and free text "Free",
            // start is 11 and the span ends at 15, and the paid text is appended after it.
            builder.setSpan(ImageSpan(paidRightsDrawable, DynamicDrawableSpan.ALIGN_BOTTOM), start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            builder.append(paidRights)
        }
    }

    return builder
}

/**
 * Returns the dialog unshown, so the caller decides when to show it; Cast playback stops at that
 * moment through the show listener.
 */
fun createConcurrentListeningDialog(activity: Activity): AlertDialog {
    val dialog = AlertDialog.Builder(createDialogThemeContext(activity))
            .setTitle(R.string.error_concurrent_listening_title)
            .setPositiveButton(R.string.close_dialog, null)
            .create()

    dialog.setOnShowListener { onConcurrentListeningShown(it) }

    return dialog
}

private fun onConcurrentListeningShown(di: DialogInterface) {
    RuutuApplication.getEnv().googleCastManager.stopPlayback()
}

/**
 * Unlike an episode, a video is treated as blocked whenever it lacks valid rights, regardless of
 * playability, and its fallbackTitle serves as the heading.
 */
private fun buildVideoText(context: Context, videoItem: VideoItem2, paidRightsDrawable: Drawable?): SpannableStringBuilder {
    val defaultFreeText = context.getString(R.string.for_free_text)
    val freeRights = videoItem.formatFreeRights(defaultFreeText)
    val paidRights = videoItem.formatPaidRights("")

    val fallbackTitle = videoItem.fallbackTitle

    val isAccessDenied = !videoItem.hasValidRights()

    return buildRightsText(context, paidRightsDrawable, freeRights, paidRights, fallbackTitle, isAccessDenied)
}

private fun openMyAccountUrl(context: Context) {
    Hashing.openUrl(context, context.getString(R.string.my_account_url))
}

/**
 * Each view lookup is nullable, so if the layout lacks one of these ids, that part is left unset.
 */
fun showBottomSheet(context: Context, title: String, description: String) {
    val bottomSheetDialog = BottomSheetDialog(context)
    bottomSheetDialog.setContentView(R.layout.bottom_sheet_dialog)

    val textViewTitle = bottomSheetDialog.findViewById<TextView>(R.id.text_title)
    textViewTitle?.text = title

    val textViewDescription = bottomSheetDialog.findViewById<TextView>(R.id.text_description)
    textViewDescription?.text = description

    val ibClose = bottomSheetDialog.findViewById<ImageView>(R.id.close_button)
    ibClose?.setOnClickListener { dismissBottomSheet(bottomSheetDialog, it) }

    bottomSheetDialog.show()
}

private fun dismissBottomSheet(bottomSheetDialog: BottomSheetDialog, it: View?) {
    bottomSheetDialog.dismiss()
}

fun showMessageDialog(context: Context, message: String, title: String) {
    AlertDialog.Builder(createDialogThemeContext(context))
            .setMessage(message)
            .setTitle(title)
            .setNegativeButton(R.string.close_dialog, null)
            .show()
}

/**
 * Adds a positive button with the caller's label whose click runs positiveBtnClick; the close
 * button just dismisses.
 */
fun showMessageWithPositiveButton(context: Context, message: String, title: String, positiveBtnText: String, positiveBtnClick: () -> Unit) {
    AlertDialog.Builder(createDialogThemeContext(context))
            .setMessage(message)
            .setTitle(title)
            .setNegativeButton(R.string.close_dialog, null)
            .setPositiveButton(positiveBtnText) { di, i -> invokePositiveCallback(positiveBtnClick, di, i) }
            .show()
}
