/*
 * A fragment that inflates the player controls layout and ties each control to streams on a
 * PlaybackControlsPresenter. onViewCreated first builds the presenter from the host activity, then
 * bindAllViews wires every view, then the presenter's subscribeAll runs and the controls start
 * hidden. Each subscription goes through bindUntilDestroyView and delivers on the main thread, and
 * the presenter is cleared in onDestroyView. Visibility changes use one slide, fade and scale
 * animation that the suppressAutoHide flag can force into hiding. Double taps near the screen
 * edges are collected into bursts and turned into a single seek of 15 seconds per tap.
 */
package app.player

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.util.Pair
import android.util.TypedValue
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import app.R
import app.playback2.MediaConfiguration
import app.drawable.FixedProgressDrawable
import fi.pridarel.player2.fragments.PlayerEnvironmentProvider
import app.image.loadImage
import app.logging2.ErrorReporter
import playback.PlaybackPosition
import state.SeekBarState
import state.SeekBarState.Type.CHANGE
import state.SeekBarState.Type.END
import state.SeekBarState.Type.START
import app.player.SeekDirection.BACK
import app.player.SeekDirection.FORWARD
import fi.pridarel.player2.view.AnimatedSeekBar
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import kotlin.math.roundToInt
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable as b_2
import reactive.LifecycleFragment
import reactive.BooleanObservables as ObservableLogic
import kotlin.Pair as p_2

open class PlayerControlsFragment : LifecycleFragment() {

    /**
     * Assigned in initViewModel from onViewCreated; every bind method and the public methods below
     * read it, so calling them before that throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: PlaybackControlsPresenter

    /**
     * While true, animateViewVisibility treats every show request as a hide; onPlayerFinished sets
     * it and resetFinishedFlag clears it.
     */
    private var suppressAutoHide = false

    /**
     * All four bars fade with adVisibleAlt. The outer pair follows progressWithPosition and the
     * inner pair follows adProgress, and each shadow bar gets the same values as its bar so the
     * two stay aligned.
     */
    protected open fun bindAdProgressBars(rootView: View) {
        val adProgressBarInner = rootView.findViewById<ProgressBar>(R.id.adProgressBarInner)
        val adProgressBarInnerShadow = rootView.findViewById<ProgressBar>(R.id.adProgressBarInnerShadow)
        val adProgressBarOuter = rootView.findViewById<ProgressBar>(R.id.adProgressBarOuter)
        val adProgressBarOuterShadow = rootView.findViewById<ProgressBar>(R.id.adProgressBarOuterShadow)

        // An offset factor of 0 and a scale of 1 mean these bars only fade and never slide.
        bindMaskedVisibility(viewModel.adVisibleAlt(), adProgressBarInner, 0f)
        bindMaskedVisibility(viewModel.adVisibleAlt(), adProgressBarInnerShadow, 0f)
        bindMaskedVisibility(viewModel.adVisibleAlt(), adProgressBarOuter, 0f)
        bindMaskedVisibility(viewModel.adVisibleAlt(), adProgressBarOuterShadow, 0f)

        bindUntilDestroyView(viewModel.progressWithPosition()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { updateAdProgressOuter(adProgressBarOuter, adProgressBarOuterShadow, it) })
        bindUntilDestroyView(viewModel.adProgress()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { updateAdProgressInner(adProgressBarInner, adProgressBarInnerShadow, it) })
    }

    /**
     * Duration and position are Long values cut to Int for ProgressBar, so max is set before
     * progress to keep progress inside the new range.
     */
    private fun updateAdProgressInner(adProgressBarInner: ProgressBar, adProgressBarInnerShadow: ProgressBar, position: PlaybackPosition) {
        adProgressBarInner.max = position.duration.toInt()
        adProgressBarInner.progress = position.position.toInt()
        adProgressBarInnerShadow.max = position.duration.toInt()
        adProgressBarInnerShadow.progress = position.position.toInt()
    }

    private fun updateAdProgressOuter(adProgressBarOuter: ProgressBar, adProgressBarOuterShadow: ProgressBar, position: PlaybackPosition) {
        adProgressBarOuter.max = position.duration.toInt()
        adProgressBarOuter.progress = position.position.toInt()
        adProgressBarOuterShadow.max = position.duration.toInt()
        adProgressBarOuterShadow.progress = position.position.toInt()
    }

    /**
     * Offset factor 1.0 makes hidden bottom controls sit one full height below their place, so
     * they slide up on show; the subscription is returned to the caller.
     */
    protected open fun bindBottomControls(rootView: View): b_2 {
        return bindMaskedVisibility(viewModel.getControlsVisibleState().subscribeOn(Schedulers.computation()),
                rootView.findViewById(R.id.bottomControls), 1.0f)
    }

    /**
     * Factor 0 makes the background only fade; it shows only while controls are visible and no ad
     * is running.
     */
    protected open fun bindControlsBackground(rootView: View): b_2 {
        return bindMaskedVisibility(viewModel.controlsAndNoAd().subscribeOn(Schedulers.computation()),
                rootView.findViewById(R.id.controlsBackground), 0.0f)
    }

    /**
     * The toggler area is visible only while controlsHidden emits true, so a touch there can bring
     * the controls back.
     */
    protected open fun bindControlToggler(rootView: View) {
        val controlToggler = rootView.findViewById<FrameLayout>(R.id.controlToggler)
        controlToggler.setOnTouchListener(this::onControlsTouch)
        bindViewVisibility(viewModel.controlsHidden().subscribeOn(Schedulers.computation()), controlToggler)
    }

    /**
     * Only ACTION_DOWN reaches touchSubject, and that result is the performClick result; every
     * other action returns false.
     */
    private fun onControlsTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            viewModel.touchSubject().onNext(event)
            return v.performClick()
        }

        return false
    }

    private fun bindImagePressEvents(rootView: View) {
        val replay = rootView.findViewById<ImageView>(R.id.replayButton)
        // Each replay click is forwarded as is to replaySubject.
        bindUntilDestroyView(RxView.clicks(replay).observeOn(AndroidSchedulers.mainThread()).subscribe(viewModel.replaySubject()::onNext))
    }

    private fun bindLayoutPressEvents(rootView: View) {
        val layout = rootView.findViewById<RelativeLayout>(R.id.nextInSequence)
        // A click on the next-in-sequence panel goes to endedSubject, not to a separate next-item
        // subject.
        bindUntilDestroyView(RxView.clicks(layout).observeOn(AndroidSchedulers.mainThread()).subscribe(viewModel.endedSubject()::onNext))
    }

    protected open fun bindTopControls(rootView: View): b_2 {
        // Factor -1.0 makes hidden top controls sit one height above their place, so they slide
        // down on show.
        return bindMaskedVisibility(viewModel.getControlsVisibleState().subscribeOn(Schedulers.computation()),
                rootView.findViewById(R.id.topControls), -1.0f)
    }

    /**
     * Both detectors see every event, and returning true keeps the touch stream coming after
     * ACTION_DOWN so the detectors also get the later move and up events they need.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected open fun bindGestures(rootView: View) {
        val controlToggler = rootView.findViewById<FrameLayout>(R.id.controlToggler)
        val doubleTapGestureDetector = createTapGestureDetector()
        val expandGestureDetector = createScaleGestureDetector(requireContext())

        controlToggler.setOnTouchListener { _, event ->
            doubleTapGestureDetector.onTouchEvent(event)
            expandGestureDetector.onTouchEvent(event)
            true
        }

        // A new counter is made for each bind; buildRewindWrapper and performRewind share it to
        // count taps in the current burst.
        observeRewindTouches(AtomicInteger())
    }

    private fun createTapGestureDetector(): GestureDetector {
        // The edge zones are measured against the window's decor view at creation time
        val decorView = activity?.window?.decorView
        return GestureDetector(activity, object : GestureDetector.SimpleOnGestureListener() {

            // This fires only after the detector rules out a double tap, so the first tap of a
            // double tap does not toggle the controls.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                viewModel.touchSubject().onNext(e)
                return super.onSingleTapConfirmed(e)
            }

            // The left 30% of the decor width seeks BACK, the right 30% seeks FORWARD, and the
            // middle 40% sends nothing; with width 1000, x 250 is BACK, x 500 is ignored and x 800
            // is FORWARD.
            override fun onDoubleTap(e: MotionEvent): Boolean {
                if (isLeftEdgeTouch(e, decorView)) {
                    viewModel.seekRewindSubject().onNext(SeekEvent(e.x, e.y, BACK))
                } else if (isRightEdgeTouch(e, decorView)) {
                    viewModel.seekRewindSubject().onNext(SeekEvent(e.x, e.y, FORWARD))
                }
                return super.onDoubleTap(e)
            }
        })
    }

    /**
     * scaleFactor is the ratio since the previous scale event, and returning true marks each event
     * handled, so the detector restarts its ratio on every call to setExpansion.
     */
    private fun createScaleGestureDetector(context: Context) =
            ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {

                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    viewModel.setExpansion(detector.scaleFactor)
                    return true
                }
            })

    /**
     * The label shows while isLive emits true and swaps its background on isAtEnd;
     * distinctUntilChanged skips repeated values, and a tap on the label calls viewModel.stop().
     */
    protected open fun bindLiveLabel(rootView: View) {
        val liveLabel = rootView.findViewById<TextView>(R.id.liveLabel)

        bindViewVisibility(viewModel.isLive(), liveLabel)
        bindUntilDestroyView(viewModel.isAtEnd()
                .subscribeOn(Schedulers.computation())
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { setLiveLabelBackground(it, liveLabel) })

        liveLabel.setOnClickListener { viewModel.stop() }
    }

    /**
     * Shows progressText and is visible only while the media has a duration.
     */
    protected open fun bindLengthLabel(rootView: View) {
        val lengthLabel = rootView.findViewById<TextView>(R.id.lengthLabel)
        bindUntilDestroyView(viewModel.progressText()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { lengthLabel.text = it })

        bindViewVisibility(viewModel.hasVideoDuration(), lengthLabel)
    }

    /**
     * The play button fades in only when a video is loaded, the controls are visible and no VPAID
     * ad is running, with all three joined by AND.
     */
    protected open fun bindPlayButton(rootView: View) {
        val playButton = rootView.findViewById<ToggleButton>(R.id.playButton)

        viewModel.run {
            bindMaskedVisibility(
                    ObservableLogic.and(isPlayerStateVideoLoaded(),
                            ObservableLogic.and(getControlsVisibleState(), ObservableLogic.not(vpaidAd()))),
                    playButton, 0.0f)
        }
    }

    /**
     * Shows remainingText and is visible only while the media has a duration.
     */
    protected open fun bindProgressLabel(rootView: View) {
        val progressLabel = rootView.findViewById<TextView>(R.id.progressLabel)
        bindUntilDestroyView(viewModel.remainingText()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { progressLabel.text = it })

        bindViewVisibility(viewModel.hasVideoDuration(), progressLabel)
    }

    protected open fun bindProgressBar(rootView: View) {
        val progressBar = rootView.findViewById<View>(R.id.progressBar)

        // The loading spinner simply appears and disappears with the loading state, without
        // animation.
        bindViewVisibility(viewModel.isLoadingState().subscribeOn(Schedulers.computation()), progressBar)
    }

    protected open fun bindSeekIndicator(rootView: View) {
        val seekIndicator = rootView.findViewById<TextView>(R.id.seekIndicator)
        val seekBar = rootView.findViewById<AnimatedSeekBar>(R.id.seekBar)

        bindUntilDestroyView(viewModel.isLive()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Here the offset factor is 0.5 and the hidden scale is 0, so a hidden
                    // indicator sits half its height down and shrunk to nothing; it shows while
                    // isLive emits true.
                    updateSeekIndicatorDrag(seekIndicator, 0.5f, 0.0f, it)
                })
        bindUntilDestroyView(viewModel.positionLabel()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { seekIndicator.text = it })

        // States with max 0 are dropped before the position maths, which divides by max;
        // distinctUntilChanged skips translations that would not move the indicator.
        bindUntilDestroyView(viewModel.seekBarSubject()
                .subscribeOn(Schedulers.computation())
                .filter { it.max > 0L }
                .map {
                    computeSeekIndicatorX(seekBar, seekIndicator, it)
                }
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(seekIndicator::setTranslationX))
    }

    /**
     * Every listener callback sends the bar's current progress and max, so the presenter sees a
     * drag as START, a run of CHANGE and then END. fromUser is not checked, so progress set in
     * code, such as animateProgress, also sends CHANGE.
     */
    protected open fun bindSeekBar(rootView: View) {
        val seekBar = rootView.findViewById<AnimatedSeekBar>(R.id.seekBar)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(s: SeekBar, p: Int, fromUser: Boolean) {
                viewModel.seekBarSubject()
                        .onNext(SeekBarState(CHANGE, s.progress, s.max))
            }

            // Any running progress animation stops before START is sent, so the reported progress
            // is the value at the moment of touch.
            override fun onStartTrackingTouch(s: SeekBar) {
                (s as AnimatedSeekBar).cancelAnimation()
                viewModel.seekBarSubject()
                        .onNext(SeekBarState(START, s.progress, s.max))
            }

            override fun onStopTrackingTouch(s: SeekBar) {
                viewModel.seekBarSubject()
                        .onNext(SeekBarState(END, s.progress, s.max))
            }
        })

        // Each value pairs a playback position with a flag saying whether the move should be
        // animated.
        bindUntilDestroyView(viewModel.seekDragProgress
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    applySeekProgress(seekBar, it)
                })

        // Dragging works only while isPlayableState emits true.
        bindUntilDestroyView(viewModel.isPlayableState()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    seekBar.isEnabled = it
                })

        bindViewVisibility(viewModel.hasVideoDuration(), seekBar)

        styleSeekBarProgress(seekBar)
    }

    /**
     * The distance between the bar and the new position picks the animation length: a large jump
     * uses SHORT_DURATION_MS and a small one uses LONG_DURATION_MS. For duration 600000, moving
     * from 100000 to 200000 is large, while moving to 105000 is small.
     */
    private fun applySeekProgress(seekBar: AnimatedSeekBar, position: p_2<PlaybackPosition, Boolean>) {
        val p = position.first
        val animated = position.second
        val change = abs(seekBar.progress - p.position)
        val duration = if (isSeekChangeSignificant(p.duration, change)) AnimatedSeekBar.SHORT_DURATION_MS else AnimatedSeekBar.LONG_DURATION_MS
        seekBar.animateProgress(p.position.toInt(), p.duration.toInt(), animated, duration)
    }

    /**
     * Both tests must pass: more than 5% of the duration and more than 10000 ms. In a 60000 ms
     * clip a 5000 ms change is 8.3% but under 10 s, so it is not significant.
     */
    private fun isSeekChangeSignificant(duration: Long, abs: Long) =
            abs.toFloat() / duration > 0.05f && abs > TimeUnit.SECONDS.toMillis(10L)

    /**
     * The result is an x offset in the fragment's root. It is the seek bar's window x minus the
     * root's, plus left padding to reach the track start, minus half the indicator width to centre
     * it, plus progress/max of the track width. Root at 0, bar at 40, padding 16, indicator 80
     * wide, track 1000 and progress 250/1000 give 40+16-40+250 = 266.
     */
    private fun computeSeekIndicatorX(seekBar: AnimatedSeekBar,
                                      seekIndicator: TextView,
                                      pass: SeekBarState): Float {
        val parentLocation = IntArray(2)
        // With no fragment view, parentLocation stays 0,0 and the offset is measured from the
        // window.
        view?.getLocationInWindow(parentLocation)

        val seekBarLocation = IntArray(2)
        seekBar.getLocationInWindow(seekBarLocation)

        val offset = (seekBarLocation[0] - parentLocation[0]
                + seekBar.paddingLeft
                - seekIndicator.width / 2)
        val width = seekBar.width - seekBar.paddingStart - seekBar.paddingEnd
        return offset + pass.progress * 1f / pass.max * width
    }

    private fun updateSeekIndicatorDrag(
            seekIndicator: TextView,
            fromScale: Float,
            toAlpha: Float,
            dragged: Boolean) {
        // The parameters are passed on in a new order: fromScale becomes the offset factor and
        // toAlpha becomes the hidden scale.
        animateViewVisibility(dragged, seekIndicator, fromScale, toAlpha)
    }

    protected open fun bindSponsoredIndicator(rootView: View) {
        val sponsored = rootView.findViewById<TextView>(R.id.sponsoredIndicator)
        // The sponsored label shows only while an ad is visible and playing.
        bindViewVisibility(viewModel.adVisibleAndPlaying(), sponsored)
    }

    /**
     * The toggle's checked state follows nextAvailableSubject, and each click goes to
     * sequenceSubject; the click also flips the button locally until the next emission sets it.
     */
    protected open fun bindToggleStateButton(rootView: View) {
        val toggle = rootView.findViewById<ToggleButton>(R.id.sequenceToggle)
        bindUntilDestroyView(viewModel.nextAvailableSubject()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    toggle.isChecked = it
                })

        bindUntilDestroyView(RxView.clicks(toggle)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(viewModel.sequenceSubject()::onNext))
    }

    protected fun bindNextInSequenceViews(rootView: View) {
        val sequenceControls = rootView.findViewById<RelativeLayout>(R.id.nextInSequence)
        val thumbnail = rootView.findViewById<ImageView>(R.id.nextInSequenceThumbnail)
        val title = rootView.findViewById<TextView>(R.id.nextInSequenceTitle)
        // The item is loaded on the io scheduler. An error goes to logNextInSequenceError and, as
        // with any Rx onError, ends this subscription for the rest of the view's life.
        bindUntilDestroyView(viewModel.nextInSequence()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ updateNextInSequence(sequenceControls, thumbnail, title, it) },
                        this@PlayerControlsFragment::logNextInSequenceError))
    }

    /**
     * The thumbnail and title are updated even when the flag hides the panel, so the content is
     * ready when it appears.
     */
    private fun updateNextInSequence(
            sequenceControls: RelativeLayout,
            thumbnail: ImageView,
            title: TextView,
            pass: p_2<Boolean, MediaConfiguration>) {
        val show = pass.first
        val item = pass.second
        sequenceControls.visibility = if (show) VISIBLE else GONE
        thumbnail.loadImage(item.thumbnailUrl)
        title.text = item.title
    }

    private fun logNextInSequenceError(throwable: Throwable) {
        ErrorReporter.info("error when showing next in sequence indicator", throwable)
    }

    protected open fun bindNormalControls(rootView: View) {
        val normalControls = rootView.findViewById<View>(R.id.normalControls)
        // The normal controls show only while no VPAID ad is playing.
        bindViewVisibility(viewModel.notVpaidAd().subscribeOn(Schedulers.computation()), normalControls)
    }

    /**
     * Used for both play toggles. Clicks feed pauseTriggerSubject and checked changes feed
     * controlsSubject. isTryingToPlay drives setChecked, and because setChecked fires the change
     * listener when the state really changes, presenter state echoes into controlsSubject, so
     * distinctUntilChanged keeps this to real changes.
     */
    protected open fun bindToggleButton(toggleButton: ToggleButton) {
        bindUntilDestroyView(RxView.clicks(toggleButton)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(viewModel.pauseTriggerSubject()::onNext))
        toggleButton.setOnCheckedChangeListener(this@PlayerControlsFragment::onAutoPlayToggled)
        bindUntilDestroyView(viewModel.isTryingToPlay()
                .subscribeOn(Schedulers.computation())
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(toggleButton::setChecked))
    }

    private fun onAutoPlayToggled(toggle: CompoundButton?, checked: Boolean) {
        viewModel.controlsSubject().onNext(checked)
    }

    protected open fun bindVpaidControls(rootView: View) {
        val vpaidControls = rootView.findViewById<View>(R.id.vpaidPlayButton)
        // The VPAID play button shows only while isVideoAndAdLoaded emits true.
        bindViewVisibility(viewModel.isVideoAndAdLoaded().subscribeOn(Schedulers.computation()), vpaidControls)
    }

    /**
     * The host activity must implement PlayerEnvironmentProvider; a failed cast is rethrown as an
     * Error naming that interface.
     */
    protected open fun initViewModel() {
        try {
            val provider = activity as PlayerEnvironmentProvider
            viewModel = PlaybackControlsPresenter(
                    provider.getPlayerHandleHolder(),
                    provider.environment.pridarelEnv,
                    provider.environment.opalApiRepository,
                    provider.environment.mccRepository)
        } catch (ignored: ClassCastException) {
            throw Error("Please implement PlayerEnvironmentProvider interface in your Activity")
        }
    }

    /**
     * Each Boolean runs the slide and fade with scale kept at 1; the subscription handle from
     * bindUntilDestroyView is returned.
     */
    protected fun bindMaskedVisibility(observable: Observable<Boolean>, view: View, translateY: Float): b_2 =
            bindUntilDestroyView(observable.observeOn(AndroidSchedulers.mainThread()).subscribe { animateControlsVisibility(view, translateY, it) })

    /**
     * Switches between VISIBLE and GONE at once, with no animation.
     */
    protected fun bindViewVisibility(observable: Observable<Boolean>, view: View) {
        bindUntilDestroyView(observable.observeOn(AndroidSchedulers.mainThread()).subscribe { setViewVisibility(view, it) })
    }

    private fun setViewVisibility(view: View, show: Boolean) {
        view.visibility = if (show) VISIBLE else GONE
    }

    private fun animateControlsVisibility(
            view: View,
            leaveSize: Float,
            show: Boolean) {
        animateViewVisibility(show, view, leaveSize, 1.0f)
    }

    /**
     * Hidden pose is translationY = leaveSize × height, alpha 0 and scale newScale; shown pose is
     * translation 0, alpha 1 and scale 1. Before layout the height is 0, so there is no slide.
     */
    protected fun animateViewVisibility(
            show: Boolean,
            view: View,
            leaveSize: Float,
            newScale: Float
    ) {
        // Any running show or hide stops first, so the new one starts from the view's current
        // pose.
        view.animate().cancel()
        if (show && !suppressAutoHide) {
            // A GONE view is first moved to the hidden pose, so it animates in from there; a
            // bottom bar 120 px tall with factor 1 starts at translationY 120. A view still
            // visible mid-hide reverses from where it is.
            if (view.visibility == GONE) {
                view.visibility = VISIBLE
                view.translationY = leaveSize * view.height
                view.alpha = 0f
                view.scaleX = newScale
                view.scaleY = newScale
            }

            view.animate()
                    .translationY(0f)
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setListener(null)
        } else {
            view.animate()
                    .translationY(leaveSize * view.height)
                    .alpha(0f)
                    .scaleX(newScale)
                    .scaleY(newScale)
                    .setListener(HideOnEndListener(view))
        }
    }

    /**
     * Order matters: bindGestures runs after bindControlToggler and sets a new touch listener on
     * the same controlToggler, which replaces the earlier one because a view holds only one.
     */
    protected open fun bindAllViews(rootView: View) {
        val toggleButton = rootView.findViewById<ToggleButton>(R.id.playButton)
        val vpaidToggleButton = rootView.findViewById<ToggleButton>(R.id.vpaidPlayButton)

        bindToggleButton(toggleButton)
        bindToggleButton(vpaidToggleButton)

        bindProgressBar(rootView)
        bindPlayButton(rootView)
        bindToggleStateButton(rootView)
        bindSeekBar(rootView)
        bindSeekIndicator(rootView)
        bindTitleLabel(rootView)
        bindProgressLabel(rootView)
        bindLengthLabel(rootView)
        bindLiveLabel(rootView)
        bindSponsoredIndicator(rootView)
        bindAdProgressBars(rootView)
        bindNextInSequenceViews(rootView)
        bindImagePressEvents(rootView)
        bindLayoutPressEvents(rootView)
        bindControlToggler(rootView)
        bindBottomControls(rootView)
        bindTopControls(rootView)
        bindNormalControls(rootView)
        bindControlsBackground(rootView)
        bindVpaidControls(rootView)
        bindGestures(rootView)
    }

    // Rewind taps are collected until the double-tap stream has been quiet for a second
    private fun observeRewindTouches(pressCount: AtomicInteger) {
        bindUntilDestroyView(viewModel.rewinds()
                .subscribeOn(Schedulers.newThread())
                .map { buildRewindWrapper(it, pressCount) }
                .buffer(viewModel.seekRewindSubject().debounce(1000L, TimeUnit.MILLISECONDS))
                .filter { it.any() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { performRewind(it, pressCount) })
    }

    /**
     * Direction and wrapper come from the first entry, but the count comes from the shared
     * counter, not the list size. Three BACK taps give 3 × -15000 = -45000, passed to seekTo. The
     * counter is then reset so the next burst starts at 1.
     */
    private fun performRewind(pairs: List<Pair<SeekDirection, ViewGroup>>, pressCount: AtomicInteger) {
        val direction = pairs[0].first
        val rewindWrapper = pairs[0].second
        val count = pressCount.get()
        val delta = count * TimeUnit.SECONDS.toMillis(15L).let {
            if (direction == BACK) -it else it
        }
        viewModel.seekTo(delta)
        pressCount.set(0)
        fadeOutRewindWrapper(rewindWrapper)
    }

    /**
     * The counter goes up, the wrapper is picked by direction and clipped, its label shows the
     * running total and it becomes visible. The icon animates at the tap point, and the direction
     * is paired with the wrapper for performRewind.
     */
    private fun buildRewindWrapper(rewindTouches: SeekEvent,
                                   atomicInteger: AtomicInteger): Pair<SeekDirection, ViewGroup> {
        val pressCount = atomicInteger.incrementAndGet()

        val activityId: Int = if (rewindTouches.rewind == BACK) R.id.rewindBackWrapper else R.id.rewindForwardWrapper
        val rewindWrapper = activity?.findViewById<ViewGroup>(activityId)
                .apply { clipViewToOutline(this) }
                .also { setRewindLabel(rewindTouches, pressCount, it) }
        val rewindIcon = rewindWrapper?.getChildAt(0)
        rewindWrapper?.visibility = VISIBLE
        animateRewindIndicator(rewindIcon, rewindTouches)

        return Pair.create(rewindTouches.rewind, rewindWrapper)
    }

    /**
     * A 200 ms linear fade; RewindWrapperHideListener then makes both wrappers INVISIBLE and
     * restores alpha for the next burst.
     */
    private fun fadeOutRewindWrapper(rewindWrapper: ViewGroup) {
        rewindWrapper.animate()
                .alpha(0.0f)
                .setDuration(200L)
                .setInterpolator(LinearInterpolator())
                .setListener(RewindWrapperHideListener(rewindWrapper, this))
                .start()
    }

    /**
     * Child 1 of the wrapper must be a TextView, while child 0 is the icon. The seconds are the
     * tap count times 15, so a third tap shows 45.
     */
    private fun setRewindLabel(rewindTouches: SeekEvent, pressCount: Int, rewindWrapper: ViewGroup?) {
        val rewindText = rewindWrapper?.getChildAt(1) as TextView
        val seconds = pressCount * 15
        rewindText.text = if (rewindTouches.rewind == BACK)
            getString(R.string.rewind_back, seconds)
        else
            getString(R.string.rewind_forward, seconds)
    }

    /**
     * The icon is placed at the tap using the parent's position, grown 500 times over 500 ms, and
     * ScaleResetListener sets it back to scale 0 when done.
     */
    private fun animateRewindIndicator(rewindIcon: View?, rewindTouches: SeekEvent) {
        val parent = rewindIcon?.parent as ViewGroup
        rewindIcon.x = rewindTouches.positionX - parent.x
        rewindIcon.y = rewindTouches.positionY - parent.y / 2

        rewindIcon.animate()
                .scaleX(500f)
                .scaleY(500f)
                .setDuration(500L)
                .setInterpolator(LinearInterpolator())
                .setListener(ScaleResetListener(rewindIcon))
                .start()
    }

    /**
     * clipToOutline clips the children to the wrapper's outline, so the greatly enlarged icon
     * stays inside the wrapper's shape.
     */
    private fun clipViewToOutline(view: View?) {
        view?.apply {
            clipToOutline = true
        }
    }

    private fun setLiveLabelBackground(atEnd: Boolean, liveLabel: TextView) {
        liveLabel.setBackgroundResource(if (atEnd) R.drawable.liveLabelActiveBackground else R.drawable.liveLabelBackground)
    }

    /**
     * A null view counts as width 0, so no x qualifies as left.
     */
    private fun isLeftEdgeTouch(event: MotionEvent, rootView: View?) =
            event.x < (rootView?.width ?: 0) * 0.3

    /**
     * A null view counts as width 0, so any x above 0 qualifies as right.
     */
    private fun isRightEdgeTouch(event: MotionEvent, rootView: View?) =
            event.x > (rootView?.width ?: 0) * 0.7

    /**
     * This applies only when the progress drawable is a LayerDrawable with a seekBarProgress
     * layer. That layer is wrapped in a FixedProgressDrawable, given an 8 dp size in pixels (22 px
     * at density 2.75) and updated from adBreakRatios; otherwise the bar is left as it is.
     */
    private fun styleSeekBarProgress(seekBar: AnimatedSeekBar) {
        seekBar.progressDrawable.also { drawable ->
            if (drawable is LayerDrawable) {
                val id = R.id.seekBarProgress
                val progressLayer = drawable.findDrawableByLayerId(id)
                progressLayer?.let {
                    val fixedProgress = FixedProgressDrawable(progressLayer).also { f ->
                        drawable.setDrawableByLayerId(id, f)
                    }
                    fixedProgress.setDimension(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f,
                            resources.displayMetrics).roundToInt())
                    bindUntilDestroyView(viewModel.adBreakRatios()
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(fixedProgress::update))
                }
            }
        }
    }

    protected open fun bindTitleLabel(rootView: View) {
        val titleLabel = rootView.findViewById<TextView>(R.id.titleLabel)
        // The title follows programNameStream.
        bindUntilDestroyView(viewModel.programNameStream()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    titleLabel.text = it
                })
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.player_controls, container, false)

    /**
     * The presenter must exist before any binding reads it, subscribeAll runs only after every
     * view binding is in place, and controls start hidden. Clearing stateListAnimator drops the
     * button's default press animation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.apply {
            initViewModel()
            bindAllViews(this)
            viewModel.apply {
                subscribeAll()
                setControlsVisible(false)
            }
            findViewById<ToggleButton>(R.id.playButton)?.apply {
                stateListAnimator = null
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super so the presenter's view-scoped state is cleared once the view is gone.
        viewModel.clearOnDestroyView()
    }

    /**
     * Lets show requests animate controls in again after onPlayerFinished.
     */
    fun resetFinishedFlag() {
        suppressAutoHide = false
    }

    /**
     * Hides the controls and calls the presenter's clearOnPause; suppressAutoHide is left
     * unchanged.
     */
    open fun onPlaybackStopped() {
        viewModel.apply {
            setControlsVisible(false)
            clearOnPause()
        }
    }

    /**
     * The flag is set before hiding, so later show emissions also hide until resetFinishedFlag is
     * called.
     */
    fun onPlayerFinished() {
        suppressAutoHide = true
        viewModel.setControlsVisible(false)
    }

    /**
     * Sets the view to GONE at the end of a hide; the show path removes it with setListener(null).
     */
    private class HideOnEndListener(private val view: View) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            view.visibility = GONE
        }
    }

    /**
     * After the grow animation the icon drops back to scale 0, so it stays invisible until the
     * next tap, and the listener detaches itself.
     */
    private class ScaleResetListener(private val view: View) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            view.scaleX = 0f
            view.scaleY = 0f
            animation.removeListener(this)
        }
    }

    /**
     * After the fade, alpha goes back to 0.8 so the next burst shows at that level. Both wrappers
     * are looked up through the fragment's activity and set INVISIBLE, not GONE, and with no
     * activity nothing is hidden.
     */
    private class RewindWrapperHideListener(
            private val wrapper: ViewGroup,
            private val fragment: PlayerControlsFragment
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            animation.removeListener(this)
            wrapper.alpha = 0.8f
            val activityId = fragment.activity?.findViewById<View?>(R.id.rewindBackWrapper)
            activityId?.visibility = View.INVISIBLE
            val activityId1 = fragment.activity?.findViewById<View?>(R.id.rewindForwardWrapper)
            activityId1?.visibility = View.INVISIBLE
            animation.removeListener(this)
        }
    }
}
