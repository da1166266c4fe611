/*
 * Shows an agreement screen with two tappable text links, which only pop a short toast, and an
 * agree button. The host activity's result starts as cancelled when the view is built. It turns OK
 * only when the agree button is pressed, after which the fragment triggers back navigation so the
 * caller receives that result.
 */
package com.jaltaLor.exercices.recomendation;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltaLor.exercices.R;

public class RecommendFragment extends Fragment {

    private TextView refOne, refTwo;
    private Button iAgreeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.fragment_doctor, container, false);

            // Runs on every view creation, so recreating the view resets an earlier OK back to
            // cancelled.
            getActivity().setResult(Activity.RESULT_CANCELED);

            refOne = (TextView) v.findViewById(R.id.text_view_ref_one);
            refOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), "Ссылка 1 открывается", Toast.LENGTH_SHORT).show();
                }
            });

            refTwo = (TextView) v.findViewById(R.id.text_view_ref_two);
            refTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), "Ссылка 2 открывается", Toast.LENGTH_SHORT).show();
                }
            });

            iAgreeButton = (Button) v.findViewById(R.id.button_i_agree);
            iAgreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result has to be set before the back press, since the result is
                    // delivered when the activity finishes.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().onBackPressed();
                }
            });

        return v;
    }
}
