/*
 * Holds the answer page's text field. When the view is built, the host AnswerActivity's answer
 * text is copied into the field if an answer exists. getContent() reads the field back.
 */
package com.bradetia.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bradetia.app.R;
import com.bradetia.app.activity.AnswerActivity;
import com.bradetia.app.entities.Answer;
import com.umeng.analytics.MobclickAgent;

/**
 * Answer text page hosted by AnswerActivity; when the activity carries an answer, its text is
 * prefilled for editing.
 */
public class AnswerFragment extends Fragment {
    private EditText editText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_answer, container, false);
        editText = (EditText) view.findViewById(R.id.editText);
        // The host must be an AnswerActivity or this cast throws; its answer field is read only
        // once, when the view is built.
        Answer answer = ((AnswerActivity) getActivity()).answer;
        if (answer != null) {
            editText.setText(answer.answercontent);
        }
        return view;
    }

    /**
     * Trimmed, so whitespace-only input reads as an empty string.
     */
    public String getContent() {
        // Valid only after onCreateView has set editText; for example, "  ok  " gives "ok".
        return editText.getText().toString().trim();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AnswerFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AnswerFragment");
    }
}
