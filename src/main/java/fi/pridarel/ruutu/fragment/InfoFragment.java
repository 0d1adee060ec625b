/*
 * Shows a details screen for the playable passed in the "playable" argument: titles, date,
 * duration, free and paid rights text, description, and age-limit and warning icons. onCreateView
 * stores the argument in a BehaviorSubject, wires the close button to pop the back stack, and
 * calls bindPlayableDetails once with that value. Each optional section is hidden when its value
 * is absent: text sections when b_2.a returns true for the text, duration when it is 0 or less,
 * and the warnings block when there is no age icon and no warning symbol.
 */
package fi.pridarel.ruutu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.thirdpresence.ruutu.R;

import fi.pridarel.lib.core.base.BaseFragment;
import fi.pridarel.ruutu.model.MovieInfo;
import fi.pridarel.ruutu2.views.player.PlayerActivity;

import org.b.a.b_2;

import rx.subjects.BehaviorSubject;

public class InfoFragment extends BaseFragment {

    private final BehaviorSubject<MovieInfo> playableSubject = BehaviorSubject.create();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) inflater
                .inflate(R.layout.fragment_info, container, false);

        // getArguments() must hold a non-null "playable", because bindPlayableDetails dereferences
        // it at once.
        playableSubject.onNext((MovieInfo) getArguments().getSerializable("playable"));
        view.findViewById(R.id.fragment_info_close).setOnClickListener(v -> onCloseClicked(v));
        bindPlayableDetails(playableSubject.getValue(), view);
        return view;
    }

    private void onCloseClicked(View v) {
        closeScreen();
    }

    private void closeScreen() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void bindPlayableDetails(MovieInfo m, ViewGroup view) {
        // Series and episode titles are filled by the player screen's shared bindTitles helper.
        PlayerActivity.Companion.bindTitles(m, (TextView) view.findViewById(R.id.fragment_info_series_name),
                (TextView) view.findViewById(R.id.fragment_info_episode_name));

        final View datesSection = view.findViewById(R.id.date_container);
        final String nfoDate = m.getDateText();
        // Visibility and text use the same b_2.a test, so the date view is set only when its
        // section is shown.
        datesSection.setVisibility(b_2.a(nfoDate) ? View.GONE : View.VISIBLE);
        if (! b_2.a(nfoDate)) {
            ((TextView) view.findViewById(R.id.date)).setText(nfoDate);
        }

        final View durationSection = view.findViewById(R.id.duration_container);
        final long duration = m.getDurationMinutes();
        // For example, 45 shows the section with "45 min", while 0 or a negative value hides it.
        durationSection.setVisibility(duration <= 0 ? View.GONE : View.VISIBLE);
        if (duration > 0) {
            ((TextView) view.findViewById(R.id.duration)).setText("" + duration + " min");
        }

        // The free-rights text is requested with a prefix argument, and the paid-rights text below
        // with an empty one.
        final String onlineRightsFree = m.getFreeRightsText("Ilmaisena ");
        final View onlineRightsFreeSection = view.findViewById(R.id.online_rights_free_container);
        onlineRightsFreeSection.setVisibility(b_2.a(onlineRightsFree) ? View.GONE : View.VISIBLE);
        if (! b_2.a(onlineRightsFree)) {
            ((TextView) view.findViewById(R.id.online_rights_free)).setText(onlineRightsFree);
        }

        final String onlineRightsPaid = m.getPaidRightsText("");
        final View onlineRightsPaidSection = view.findViewById(R.id.online_rights_paid_container);
        onlineRightsPaidSection.setVisibility(b_2.a(onlineRightsPaid) ? View.GONE : View.VISIBLE);
        if (! b_2.a(onlineRightsPaid)) {
            final ImageView image = (ImageView) view.findViewById(R.id.online_rights_paid_image);
            // Paid rights show the sports logo when the playable is sports and the entertainment
            // logo otherwise.
            image.setImageResource(m.isSports() ?
                    R.drawable.logo_ruutu_sports : R.drawable.logo_ruutu_entertainment);
            ((TextView) view.findViewById(R.id.online_rights_paid)).setText(onlineRightsPaid);
        }

        ((TextView) view.findViewById(R.id.description)).setText(m.getDescription());

        // The age limit value is used directly as a drawable resource id; a value above 0 counts
        // as having an icon.
        final int ageLimit = m.getAgeLimitIcon();
        final boolean symbol1 = m.hasWarningSymbol1();
        final boolean symbol2 = m.hasWarningSymbol2();
        final boolean symbol3 = m.hasWarningSymbol3();
        final boolean symbol4 = m.hasWarningSymbol4();

        // The whole warnings row is shown when at least one of the five indicators is present, and
        // each icon inside it is then shown or hidden on its own.
        final boolean hasWarnings = ageLimit > 0 || symbol1 || symbol2 || symbol3 || symbol4;
        view.findViewById(R.id.warnings).setVisibility(hasWarnings ? View.VISIBLE : View.GONE);
        if (hasWarnings) {
            final ImageView agelimitView = (ImageView) view.findViewById(R.id.agelimit);
            agelimitView.setVisibility(ageLimit > 0 ? View.VISIBLE : View.GONE);
            agelimitView.setImageResource(ageLimit);

            final int GONE = View.GONE;
            final int VISIBLE = View.VISIBLE;
            view.findViewById(R.id.warning_symbol_1).setVisibility(symbol1 ? VISIBLE : GONE);
            view.findViewById(R.id.warning_symbol_2).setVisibility(symbol2 ? VISIBLE : GONE);
            view.findViewById(R.id.warning_symbol_3).setVisibility(symbol3 ? VISIBLE : GONE);
            view.findViewById(R.id.warning_symbol_4).setVisibility(symbol4 ? VISIBLE : GONE);
        }
    }
}
