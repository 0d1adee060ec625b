/*
 * Collects the extra registration details (phone, gender, birth year, postal code) and connects
 * them to a view model chosen by registration type. onCreate picks the view model from the
 * session's registration type, so it must run before onViewCreated uses it. onViewCreated then
 * starts the view model and wires each input's events into the view model's sinks. It also wires
 * the view model's visibility and enabled streams back onto views. Subscriptions go through
 * addDisposable, and onDestroyView clears the view model, pairing with the start call.
 */
package fi.pridarel.ruutu2.views.auth.additionalinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.thirdpresence.ruutu.R
import fi.pridarel.presentation.views.BaseFragment
import fi.pridarel.presentation.views.auth.AdditionalInfoViewModel
import fi.pridarel.presentation.views.auth.SocialAdditionalInfoViewModel
import fi.pridarel.presentation.views.auth.StandardAdditionalInfoViewModel
import fi.pridarel.domain.model.user.Gender
import fi.pridarel.domain.model.user.RegistrationType
import fi.pridarel.ruutu.view.PoppinsButton
import fi.pridarel.ruutu2.RuutuApplication
import fi.pridarel.ruutu2.ui.dialog.PhoneInfoDialog

class AdditionalInfoFragment : BaseFragment() {

    private lateinit var viewModel: AdditionalInfoViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val registrationType = dependencies().session().registration().type()
        // Only the three types listed in isStandardRegistration get the standard view model; every
        // other type, including any added later to RegistrationType, falls to the social one. Both
        // receive the same session, repository and scheduler.
        viewModel = when {
            isStandardRegistration(registrationType) -> StandardAdditionalInfoViewModel(
                dependencies().session(),
                dependencies().repository(),
                RuutuApplication.scheduler()
            )
            else -> SocialAdditionalInfoViewModel(
                dependencies().session(),
                dependencies().repository(),
                RuutuApplication.scheduler())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_register_additional_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // start runs on every view creation and is balanced by clear in onDestroyView, so a
        // recreated view starts the view model again before any stream is bound.
        viewModel.start()
        bindFields()
        bindPhoneInput()
        bindGenderSelection()
        bindBirthInput()
        bindPostalInput()
        bindReadyClick()
        bindReadyButtonEnabled()
        bindPhoneInfo()
        bindHintTexts()
        bindTitles()
    }

    /**
     * Plain membership test: F_REGISTRATION_GOOGLE gives true and selects
     * StandardAdditionalInfoViewModel, while a type outside the list gives false.
     */
    private fun isStandardRegistration(type: RegistrationType): Boolean {
        return listOf(
            RegistrationType.F_REGISTRATION_NORMAL,
            RegistrationType.F_REGISTRATION_FACEBOOK,
            RegistrationType.F_REGISTRATION_GOOGLE)
            .contains(type)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.clear()
    }

    private fun bindPhoneInfo() {
        // The icon follows phoneInfoVisible, the same stream as the phone container in bindFields,
        // so icon and field show and hide together.
        bindVisibility(viewModel.phoneInfoVisible(), requireView()
            .findViewById(R.id.phone_info_icon))
        // The listener is a stateless singleton that keeps no reference to the fragment; the
        // dialog takes its context from the clicked view.
        requireView().findViewById<ImageView>(R.id.phone_info_icon)
            .setOnClickListener(PhoneInfoClickListener)
    }

    private fun bindTitles() {
        // Titles are read once when the view is created, not subscribed, so later changes in the
        // view model do not update them until the view is recreated.
        requireView().findViewById<TextView>(R.id.additional_info_title).text =
                getString(if (viewModel.isTitleVariantOne()) {
                    R.string.register_title_1
                } else {
                    R.string.register_title_2
                })
        requireView().findViewById<TextView>(R.id.additional_info_subtitle).text =
                getString(if (viewModel.isSubtitleVariantOne()) {
                    R.string.register_subtitle_1
                } else {
                    R.string.register_subtitle_2
                })
    }

    private fun bindFields() {
        bindVisibility(viewModel.genderVisible(), requireView()
            .findViewById(R.id.gender_selection))
        bindVisibility(viewModel.phoneInfoVisible(), requireView()
            .findViewById(R.id.fragment_register_additional_info_phone_container))
        bindVisibility(viewModel.birthVisible(), requireView()
            .findViewById(R.id.fragment_register_additional_info_birth_container))
        bindVisibility(viewModel.postalVisible(), requireView()
            .findViewById(R.id.fragment_register_additional_info_postal_container))

        // The hasFocus argument is ignored, so the sink receives true on every focus change,
        // whether the field gains or loses focus.
        requireView().findViewById<EditText>(R.id.fragment_register_additional_info_phone)
            .setOnFocusChangeListener { _, _ ->
                viewModel.phoneFocusSink().onNext(true)
            }

        requireView().findViewById<EditText>(R.id.fragment_register_additional_info_birth)
            .setOnFocusChangeListener { _, _ ->
                viewModel.birthFocusSink().onNext(true)
            }

        requireView().findViewById<EditText>(R.id.fragment_register_additional_info_postal)
            .setOnFocusChangeListener { _, _ ->
                viewModel.postalFocusSink().onNext(true)
            }
    }

    private fun bindReadyButtonEnabled() {
        val readyButton = requireView()
            .findViewById<PoppinsButton>(R.id.fragment_register_additional_info_ready_button)
        // The enabled state set here is what the keyboard Done handler in bindReadyClick checks
        // before submitting.
        addDisposable(viewModel.readyEnabled().subscribe(readyButton::setEnabled))
    }

    private fun bindReadyClick() {
        addDisposable(
                RxView.clicks(requireView().findViewById<PoppinsButton>(
                        R.id.fragment_register_additional_info_ready_button))
                        .subscribe {
                            // onReadyClicked is called and navigation follows right away; nothing
                            // here waits for a result or checks one.
                            viewModel.onReadyClicked()
                            navigateNext()
                        }
        )

        // The keyboard's Done action submits the form when the ready button is enabled
        requireView().findViewById<EditText>(R.id.fragment_register_additional_info_postal)
            .setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val readyButton = requireView().findViewById<PoppinsButton>(
                        R.id.fragment_register_additional_info_ready_button)
                    if (readyButton.isEnabled) {
                        // callOnClick invokes the listener installed by RxView.clicks above, so
                        // Done goes through the same onReadyClicked and navigateNext path as a
                        // tap.
                        readyButton.callOnClick()
                    }
                }
                // Returns true for every action, not only Done, so the postal field consumes all
                // editor actions, and a Done pressed while the button is disabled does nothing.
                true
            }
    }

    private fun bindPostalInput() {
        // textChanges emits the field's current text as soon as it is subscribed, then the whole
        // string after each edit, so the sink starts with the initial or restored value rather
        // than waiting for typing.
        addDisposable(
            RxTextView.textChanges(
                requireView().findViewById<EditText>(R.id.fragment_register_additional_info_postal))
                .map { it.toString() }
                .subscribe(viewModel.postalSink()::onNext)
        )
    }

    private fun bindPhoneInput() {
        addDisposable(
                RxTextView.textChanges(
                        requireView().findViewById<EditText>(R.id.fragment_register_additional_info_phone))
                        .map { it.toString() }
                        .subscribe(viewModel.phoneSink()::onNext)
        )
    }

    private fun bindBirthInput() {
        addDisposable(
            RxTextView.textChanges(
                requireView().findViewById<EditText>(R.id.fragment_register_additional_info_birth))
                .map { it.toString() }
                .subscribe(viewModel.birthSink()::onNext)
        )
    }

    private fun bindGenderSelection() {
        val femaleRadioButton = requireView()
            .findViewById<RadioButton>(R.id.fragment_register_additional_info_gender_female)
        val maleRadioButton = requireView()
            .findViewById<RadioButton>(R.id.fragment_register_additional_info_gender_male)
        // Each radio click becomes a Gender.Sex value; nothing is emitted until the first click,
        // since no initial selection is read.
        val femaleSelected = RxView.clicks(femaleRadioButton).map { Gender.Sex.FEMALE }
        // distinctUntilChanged drops repeat clicks on the same button: clicks FEMALE, FEMALE, MALE
        // reach the sink as FEMALE, MALE.
        val genderUpdated = femaleSelected
            .mergeWith(RxView.clicks(maleRadioButton).map { Gender.Sex.MALE })
            .distinctUntilChanged()

        addDisposable(genderUpdated.subscribe(viewModel.genderSink()::onNext))
    }

    private fun bindHintTexts() {
        // Each hint has its own visibility stream, separate from the container visibility set in
        // bindFields.
        bindVisibility(viewModel.phoneHintVisible(),
            requireView().findViewById(R.id.phone_hint_text))
        bindVisibility(viewModel.birthHintVisible(),
            requireView().findViewById(R.id.birthyear_hint_text))
        bindVisibility(viewModel.zipcodeHintVisible(),
            requireView().findViewById(R.id.zipcode_hint_text))
    }

    /**
     * Declared as an object so a single shared instance serves every fragment instance.
     */
    private object PhoneInfoClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            PhoneInfoDialog.show(view.context)
        }
    }

}
