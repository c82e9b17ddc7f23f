/*
 * Builds the end-of-game dialog that MainActivity shows when a game finishes, reading the move
 * count and the win flag from the fragment arguments. The host activity is captured as the
 * listener in onAttach, and each of the two buttons reports its choice to that listener and then
 * dismisses the dialog. A win shows the medal and hides the replay button; a loss shows replay and
 * hides the medal.
 */
package com.brasavo.colorunity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class EndDialogFragment extends DialogFragment {
    public interface EndDialogFragmentListener {
        void onReplayClick();

        void onNewGameClick();
    }

    /**
     * Set in onAttach, which runs before onCreateDialog; the button handlers call it without a
     * null check.
     */
    EndDialogFragmentListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must set arguments with these two keys, as showEndGameDialog does; without
        // them getArguments returns null and this line throws.
        int steps = getArguments().getInt("steps");
        boolean isWin = getArguments().getBoolean("isWin");

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_endgame,
                null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // Tapping outside does not close the dialog, so the player picks one of the buttons.
        dialog.setCanceledOnTouchOutside(false);

        TextView txtTitle = view.findViewById(R.id.txtTitle);
        TextView txtNote = view.findViewById(R.id.txtNote);
        ImageView imgMedal = view.findViewById(R.id.imgMedal);
        TextView btnRelay = view.findViewById(R.id.btnRelay);
        TextView btnNew = view.findViewById(R.id.btnNew);

        BoldFont.setTypeface(getContext(), new TextView[]{txtTitle},
                BoldFont.Font.FONT);
        LightFont.setTypeface(getContext(), new TextView[]{txtNote, btnRelay, btnNew},
                LightFont.Font.FONT);

        if (isWin) {
            txtTitle.setText("Excellent");
            txtNote.setText(String.format(getResources().getString(R.string.success_note),
                    steps));
            imgMedal.setVisibility(View.VISIBLE);
            btnRelay.setVisibility(View.GONE);
        } else {
            txtTitle.setText("Game Over");
            txtNote.setText(getResources().getString(R.string.fail_note));
            imgMedal.setVisibility(View.GONE);
            btnRelay.setVisibility(View.VISIBLE);
        }

        btnRelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onReplayClick();
                EndDialogFragment.this.dismiss();
            }
        });

        btnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNewGameClick();
                EndDialogFragment.this.dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast ties this fragment to hosts that implement the listener; a mismatch is
            // rethrown with the activity's name in the message.
            listener = (EndDialogFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement EndDialogFragmentListener");
        }
    }
}
